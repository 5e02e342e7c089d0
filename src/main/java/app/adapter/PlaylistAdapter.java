/*
 * Lists saved playlists in a RecyclerView, each row showing a name and a four-image cover collage,
 * and filters the rows by name. Two list fields share the state. items is what rows are bound from
 * and what the filter replaces, while filteredItems is the full list the filter searches. Both
 * start as the same list. A row tap reports the position to the ProgressListener, and the overflow
 * menu removes a playlist from DownloadTracker storage and from both lists, calling onComplete
 * once the displayed list is empty.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.odia.djremix.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

import app.callback.ProgressListener;
import app.model.PlaylistItem;
import app.helper.ActivityHelper;
import fenvazo.tamilaudiopro.Utils.DownloadTracker;

public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.PlaylistHolder> {

    /**
     * Caches the row's container, name, overflow button and four cover views.
     */
    class PlaylistHolder extends RecyclerView.ViewHolder {

        RelativeLayout itemLayout;
        TextView titleText;
        ImageView moreButton;
        ImageView cover1;
        ImageView cover2;
        ImageView cover3;
        ImageView cover4;

        PlaylistHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.rl_myplaylist);
            titleText = itemView.findViewById(R.id.tv_myplaylist);
            moreButton = itemView.findViewById(R.id.iv_more_myplaylist);
            cover1 = itemView.findViewById(R.id.iv_myplaylist1);
            cover2 = itemView.findViewById(R.id.iv_myplaylist2);
            cover3 = itemView.findViewById(R.id.iv_myplaylist3);
            cover4 = itemView.findViewById(R.id.iv_myplaylist4);
        }

    }

    private PlaylistFilter filter;
    private ActivityHelper helper;
    private ArrayList<PlaylistItem> items;
    private ArrayList<PlaylistItem> filteredItems;
    private Context context;
    private ProgressListener listener;
    /**
     * Chooses how image ids become cover requests, and is passed on when a playlist is removed.
     */
    private Boolean online;
    /**
     * The row height, computed once in the constructor from helper.getColumnWidth(2, 5) and
     * applied to every bound row.
     */
    private int itemHeight = 0;
    private DownloadTracker prefs;

    /**
     * Both list fields get the same list, so until a filter publishes, an edit made through either
     * field is seen by both.
     */
    public PlaylistAdapter(Context context, ArrayList<PlaylistItem> items, ProgressListener listener, Boolean online) {
        this.items = items;
        this.filteredItems = items;
        this.context = context;
        this.online = online;
        this.listener = listener;
        prefs = new DownloadTracker(context);
        helper = new ActivityHelper(context);
        this.itemHeight = helper.getColumnWidth(2, 5);
    }

    /**
     * position was read from the holder when the button was tapped, so it indexes items, the
     * displayed and possibly filtered list.
     */
    private void showPopupMenu(ImageView localImageView, final int position) {
        final ContextThemeWrapper localListPopupWindow = new ContextThemeWrapper(this.context, R.style.YOURSTYLE);
        PopupMenu localPopupMenu = new PopupMenu(localListPopupWindow, localImageView);
        localPopupMenu.getMenuInflater().inflate(R.menu.popup_playlist, localPopupMenu.getMenu());
        localPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Only the remove option acts, and every click returns true, so the menu treats it
                // as handled.
                if (menuItem.getItemId() == R.id.popup_option_playlist) {
                    prefs.removePlaylistItem(items.get(position).getId(), online);
                    // While filtered, the full list the filter searches must lose it too, or it
                    // comes back when the filter is cleared.
                    filteredItems.remove(items.remove(position));
                    notifyItemRemoved(position);
                    Toast.makeText(context, context.getString(R.string.remove_playlist), Toast.LENGTH_SHORT).show();
                    // The check is on items, the displayed list.
                    if (items.size()==0) {
                        listener.onComplete();
                    }
                }

                return true;
            }

        });
        localPopupMenu.show();
    }

    /**
     * The filter is created on first use and then reused, so every caller shares one
     * PlaylistFilter.
     */
    public Filter getFilter() {

        if (filter == null) {

            filter= new PlaylistFilter();

        }

        return filter;
    }

    /**
     * Indexes the displayed list, so after filtering, position refers to the filtered rows.
     */
    public PlaylistItem getItem(int position) {
        return items.get(position);
    }


    private class PlaylistFilter extends Filter {

        /**
         * Android runs this on a worker thread. Both the name and the constraint are lowercased,
         * so matching ignores case: "ROCK" becomes "rock", which keeps "Rock Hits" and drops
         * "Jazz". An empty constraint returns filteredItems itself and so restores the full list.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            constraint = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();

            if (constraint.toString().length()>0){

                ArrayList<PlaylistItem> filteredArray = new ArrayList<>();

                for(int i=0;i<filteredItems.size();i++){

                    if(filteredItems.get(i).getName().toLowerCase().contains(constraint)){
                        filteredArray.add(filteredItems.get(i));
                    }

                }

                results.count = filteredArray.size();
                results.values = filteredArray;

            }else{

                synchronized (this) {
                    results.values = filteredItems;
                    results.count = filteredItems.size();
                }

            }

            return results;

        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread. After an empty query, items and filteredItems are again the
            // same list.
            items = (ArrayList<PlaylistItem>) results.values;
            notifyDataSetChanged();
        }

    }

    @Override
    public void onBindViewHolder(final PlaylistHolder holder, int position) {

        holder.titleText.setText(items.get(position).getName());

        // Each playlist needs at least four image ids, and they fill the covers in reverse: id 3
        // goes into cover1, down to id 0 into cover4. Online, each id is loaded as given. Offline,
        // each must parse as an integer and goes through helper.getImageUrl first.
        if (online) {
            RequestCreator creator;
            creator = Picasso.get().load(items.get(position).getImageIds().get(3));
            creator.placeholder(R.drawable.songs);
            creator.into(holder.cover1);

            creator = Picasso.get().load(items.get(position).getImageIds().get(2));
            creator.placeholder(R.drawable.songs);
            creator.into(holder.cover2);

            creator = Picasso.get().load(items.get(position).getImageIds().get(1));
            creator.placeholder(R.drawable.songs);
            creator.into(holder.cover3);

            creator = Picasso.get().load(items.get(position).getImageIds().get(0));
            creator.placeholder(R.drawable.songs);
            creator.into(holder.cover4);
        } else {
            RequestCreator creator;
            creator = Picasso.get().load(helper.getImageUrl(Integer.parseInt(items.get(position).getImageIds().get(3))));
            creator.placeholder(R.drawable.songs);
            creator.into(holder.cover1);

            creator = Picasso.get().load(helper.getImageUrl(Integer.parseInt(items.get(position).getImageIds().get(2))));
            creator.placeholder(R.drawable.songs);
            creator.into(holder.cover2);

            creator = Picasso.get().load(helper.getImageUrl(Integer.parseInt(items.get(position).getImageIds().get(1))));
            creator.placeholder(R.drawable.songs);
            creator.into(holder.cover3);

            creator = Picasso.get().load(helper.getImageUrl(Integer.parseInt(items.get(position).getImageIds().get(0))));
            creator.placeholder(R.drawable.songs);
            creator.into(holder.cover4);
        }

        // The layout params are replaced on every bind, so the row takes the full width and
        // itemHeight.
        holder.itemLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, this.itemHeight));

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The position is read at tap time rather than at bind time, because removals
                // shift rows. A negative value means the row no longer stands for an item.
                if (holder.getAdapterPosition() >= 0) {
                    listener.onProgress(holder.getAdapterPosition());
                }
            }

        });

        holder.moreButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (holder.getAdapterPosition() >= 0) {
                    showPopupMenu(holder.moreButton, holder.getAdapterPosition());
                }
            }
        });

    }

    public PlaylistHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlaylistHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_my_playlist, parent, false));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int playlistId) {
        // The id is the position, not the playlist's own id.
        return playlistId;
    }

}
