/*
 * Binds three comments into a real RecyclerView on a bare Robolectric activity and checks each
 * row's text, its visible side marker and its alignment. The side depends on the author being
 * exactly "admin", since the "Admin" row ends up on the end side. The second part rebinds the same
 * row view with notifyItemChanged, which shows that binding sets the side in both directions.
 */
package app.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.odia.djremix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.model.Comment;

@RunWith(RobolectricTestRunner.class)
public class CommentAdapterTest {

    /**
     * A start-side row shows start_a and hides end_a as INVISIBLE, so it keeps its space, and
     * aligns both texts to the text start; an end-side row is the mirror image.
     */
    private static void assertRow(View row, String title, String message, boolean startSide) {
        assertEquals(title, ((TextView) row.findViewById(R.id.text_title)).getText().toString());
        assertEquals(message, ((TextView) row.findViewById(R.id.notification)).getText().toString());
        assertEquals(startSide ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.start_a).getVisibility());
        assertEquals(startSide ? View.INVISIBLE : View.VISIBLE, row.findViewById(R.id.end_a).getVisibility());
        int align = startSide ? View.TEXT_ALIGNMENT_TEXT_START : View.TEXT_ALIGNMENT_TEXT_END;
        assertEquals(align, row.findViewById(R.id.text_title).getTextAlignment());
        assertEquals(align, row.findViewById(R.id.notification).getTextAlignment());
    }

    @Test
    public void adminCommentsSitOnTheStartSideAndEveryOtherOnTheEndSide() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        activity.setContentView(list);
        // A RecyclerView with no layout manager lays out no children, so the child counts below
        // would be zero.
        list.setLayoutManager(new LinearLayoutManager(activity));
        ArrayList<Comment> comments = new ArrayList<>();
        comments.add(new Comment("Welcome", "Thanks for listening", "admin"));
        comments.add(new Comment("Great mix", "Please add more dance songs", "user"));
        comments.add(new Comment("Hello", "Not quite the admin", "Admin"));
        CommentAdapter adapter = new CommentAdapter(activity, comments);
        list.setAdapter(adapter);

        assertEquals(3, list.getChildCount());
        assertRow(list.getChildAt(0), "Welcome", "Thanks for listening", true);
        assertRow(list.getChildAt(1), "Great mix", "Please add more dance songs", false);
        assertRow(list.getChildAt(2), "Hello", "Not quite the admin", false);

        // a row bound again for another comment takes that comment's side
        View first = list.getChildAt(0);
        // Going from admin to user and back covers the side change in both directions.
        comments.set(0, new Comment("Reply", "From a listener", "user"));
        adapter.notifyItemChanged(0);
        assertRow(first, "Reply", "From a listener", false);
        comments.set(0, new Comment("Answer", "From the team", "admin"));
        adapter.notifyItemChanged(0);
        assertRow(first, "Answer", "From the team", true);
    }
}
