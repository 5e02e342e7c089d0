/*
 * Reports single taps on a RecyclerView's item views to an ItemClickListener, with the tapped view
 * and its adapter position. A GestureDetector sees each intercepted event and answers true only
 * for a single tap's up event, which is when the callback fires. The listener never claims the
 * touch stream, so scrolling and child clicks go on as usual.
 */
package fenvazo.tamilaudiopro.Utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private ItemClickListener listener;
    GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, ItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new
                GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        return true;
                    }
                });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        // getChildAdapterPosition can give -1 for a view no longer bound to the adapter, and that
        // value is passed on as is.
        if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
            // the following line will call @link onItemClick
            listener.onItemClick(child, rv.getChildAdapterPosition(child));
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
