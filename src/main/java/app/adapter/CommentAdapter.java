/*
 * Shows a list of Comment messages in a RecyclerView, one item_comments row each.
 * onCreateViewHolder inflates the row and CommentHolder caches its views. onBindViewHolder fills
 * in the title and message, then places the row by role: "admin" goes to the start side and every
 * other role to the end side.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.odia.djremix.R;

import java.util.ArrayList;

import app.model.Comment;

/**
 * The type Comment adapter.
 */

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentHolder> {

    /**
     * Holds the four views, looked up once per inflated row, so binding does no view lookups.
     */
    class CommentHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView notificationText;
        RelativeLayout startLayout;
        RelativeLayout endLayout;

        CommentHolder(View v) {
            super(v);
            this.titleText = v.findViewById(R.id.text_title);
            this.notificationText = v.findViewById(R.id.notification);
            this.startLayout = v.findViewById(R.id.start_a);
            this.endLayout = v.findViewById(R.id.end_a);
        }
    }

    /**
     * The caller's list is kept by reference, so later changes by the caller appear only after a
     * notify call.
     */
    private ArrayList<Comment> comments;

    /**
     * context is accepted but not stored; rows inflate from the parent's context.
     */
    public CommentAdapter(Context context, ArrayList<Comment> comments) {
        this.comments = comments;
    }

    @Override
    public int getItemCount() {
        return this.comments.size();
    }

    @Override
    public long getItemId(int commentIndex) {
        // The id is the position itself, so an item's id changes when it moves.
        return commentIndex;
    }

    @Override
    public void onBindViewHolder(CommentHolder helper, int commentIndex) {

        helper.titleText.setText(comments.get(commentIndex).getTitle());
        helper.notificationText.setText(comments.get(commentIndex).getMessage());

        // Both branches set all four properties because rows are recycled, and a row reused for
        // another role must lose the previous layout and alignment. The role is matched exactly,
        // so "Admin" goes to the end side.
        if (comments.get(commentIndex).getRole().equals("admin")) {
            helper.startLayout.setVisibility(View.VISIBLE);
            helper.endLayout.setVisibility(View.INVISIBLE);
            helper.titleText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            helper.notificationText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        } else {
            helper.startLayout.setVisibility(View.INVISIBLE);
            helper.endLayout.setVisibility(View.VISIBLE);
            helper.titleText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
            helper.notificationText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
        }

    }

    @Override
    public CommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommentHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comments, parent, false));
    }

}
