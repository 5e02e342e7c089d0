/*
 * Shows albums in a RecyclerView with one extra progress footer row after the last album, and
 * filters them by name. The albums list drives the item count, the view type of each position and
 * the binding. The filter searches allAlbums, which keeps the full set. Album rows get a square
 * cover sized once from the column width, a bold title and a Picasso image. The footer holder is
 * kept so hideProgress can hide its bar later.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.odia.djremix.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

import app.model.Album;
import app.helper.ActivityHelper;
import fenvazo.tamilaudiopro.views.Roundedimageview.RoundedImageView;

public class AlbumAdapter4 extends RecyclerView.Adapter {
    /**
     * Rows shown now. publishResults swaps in the filter's result, so every position, including
     * getAlbum's, indexes this list.
     */
    private ArrayList<Album> albums;
    private AlbumFilter albumFilter;
    /**
     * Full list searched by the filter. The constructor points it at the same list object as
     * albums.
     */
    private ArrayList<Album> allAlbums;
    /**
     * Cover side in pixels, set once in the constructor and used as both width and height.
     */
    private int imageSize = 0;
    /**
     * Last footer holder built by onCreateViewHolder; null until a footer row has been created.
     */
    private ProgressViewHolder progressHolder;

    public AlbumAdapter4(Context context, ArrayList<Album> albums) {
        this.albums = albums;
        this.allAlbums = albums;
        imageSize = new ActivityHelper(context).getColumnWidth(2, 5);
    }

    public void hideProgress() {
        // This adapter's footer holder must exist before this is called.
        progressHolder.progressBar.setVisibility(View.GONE);
    }

    // the position after the last album holds the progress footer
    public boolean isFooter(int i) {
        // With 3 albums getItemCount is 4 and position 3 is the footer; with no albums, position 0
        // is.
        return i == albums.size();
    }

    @Override
    public int getItemViewType(int i) {
        if (!isFooter(i)) {
            // Type 1 marks an album row and 0 the footer; onCreateViewHolder branches on the same
            // values.
            return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof AlbumViewHolder) {
            AlbumViewHolder holder = (AlbumViewHolder) viewHolder;
            // New params on every bind force the cover to an imageSize square, whatever the
            // inflated layout sets.
            holder.coverView.setLayoutParams(new RelativeLayout.LayoutParams(imageSize, imageSize));
            holder.titleView.setText(albums.get(i).getName());
            holder.coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            RequestCreator request = Picasso.get()
                    .load(albums.get(i).getImage());
            request.placeholder(R.drawable.songs);
            request.into(holder.coverView);
            holder.titleView.setTypeface(holder.titleView.getTypeface(), Typeface.BOLD);
        } else if (getItemCount() == 1) {
            ((ProgressViewHolder) viewHolder).progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_albums, parent, false);
            AlbumViewHolder albumViewHolder = new AlbumViewHolder(view);
            return albumViewHolder;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_progressbar, parent, false);
        // Stored so hideProgress can reach the bar; a later footer replaces the earlier reference.
        progressHolder = new ProgressViewHolder(view);
        return progressHolder;
    }

    @Override
    public int getItemCount() {
        // One more than the albums, for the footer, so the count is never below 1. A count of 1
        // means an empty list, and the bind then hides the bar.
        return albums.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public Filter getFilter() {
        if (albumFilter == null) {
            albumFilter = new AlbumFilter();
        }
        return albumFilter;
    }

    public Album getAlbum(int pos) {
        return albums.get(pos);
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        RoundedImageView coverView;

        AlbumViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_album_name);
            coverView = itemView.findViewById(R.id.iv_albums);
        }
    }

    private static class ProgressViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        private ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

    private class AlbumFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // Query and names are both lowercased, so matching ignores case; for example "rock"
            // matches "Classic Rock Hits".
            String filterString = charSequence.toString().toLowerCase();
            FilterResults results = new FilterResults();
            if (charSequence.toString().length() > 0) {

                ArrayList<Album> filterList = new ArrayList<Album>();
                for (int i = 0, l = allAlbums.size(); i < l; i++) {
                    String nameList = allAlbums.get(i).getName();
                    if (nameList.toLowerCase().contains(filterString))
                        filterList.add(allAlbums.get(i));
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                // An empty query publishes allAlbums itself, not a copy, so albums and allAlbums
                // become one list again.
                synchronized (this) {
                    results.values = allAlbums;
                    results.count = allAlbums.size();
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Filter runs this on the UI thread. The new list sets the item count (its size plus
            // the footer) before every row is rebound.
            albums = (ArrayList<Album>) filterResults.values;
            notifyDataSetChanged();
        }
    }
}
