/*
 * Feeds a RecyclerView a three-column grid of artists, each a round image with a name, followed by
 * one footer row. The row count is artists.size()+1, and getItemViewType gives the last row type
 * 0. onCreateViewHolder inflates type 0 as a progress holder whose bar starts hidden; artist rows
 * are type 1. getFilter narrows artists to those whose name contains the query, searching
 * allArtists, and an empty query restores the full list.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.odia.djremix.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

import app.helper.ActivityHelper;
import app.model.Artist;
import fenvazo.tamilaudiopro.views.CircularImageView;
import fenvazo.tamilaudiopro.views.WidthFitSquareLayout;

public class ArtistAdapter2 extends RecyclerView.Adapter {

    private int imageSize = 0;
    /**
     * artists is what is displayed, and allArtists is the caller's list that the filter searches.
     * Both reference the same list after construction.
     */
    private ArrayList<Artist> artists, allArtists;
    private ArtistFilter filter;

    public ArtistAdapter2(Context context, ArrayList<Artist> artists) {
        this.artists = artists;
        this.allArtists = artists;

        //init image size
        ActivityHelper activityHelper = new ActivityHelper(context);
        // The image width comes from ActivityHelper for three columns with a block value of 20. It
        // is applied as both width and height.
        int block = 20;
        int columns = 3;
        imageSize = activityHelper.getColumnWidth(columns, block);
    }

    public boolean isFooterPosition(int position) {
        // The footer position is one past the last artist, so with 6 artists it is position 6.
        return position == artists.size();
    }

    @Override
    public int getItemCount() {
        // The extra row is the footer, which is present even when the list is empty.
        return artists.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids follow positions, not artists, so they shift after filtering.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return (position == artists.size()) ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ArtistHolder) {
            ArtistHolder h = (ArtistHolder) holder;
            // The image and its square wrapper get the same side length, so the image fills the
            // wrapper exactly.
            h.imageView.setLayoutParams(new FrameLayout.LayoutParams(imageSize, imageSize));
            h.squareLayout.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
            h.nameView.setText(artists.get(position).getName());

            h.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Picasso shows the placeholder until the image loads. It also cancels any earlier
            // request into the same recycled view.
            RequestCreator request = Picasso.get().load(artists.get(position).getImage());
            request.placeholder(R.drawable.music_directors);
            request.into(h.imageView);

        } else if (getItemCount() == 1) {
            //noinspection ConstantConditions
            ((ArtistProgressHolder) holder).progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 1) {
            View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_art, parent, false);
            holder = new ArtistHolder(v1);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_progressbar, parent, false);
            holder = new ArtistProgressHolder(v);
        }
        return holder;
    }

    public Filter getFilter() {
        if (filter == null) {
            filter = new ArtistFilter();
        }
        return filter;
    }

    public Artist getItem(int position) {
        // This is valid only below artists.size(); the footer position has no artist.
        return artists.get(position);
    }

    private static class ArtistProgressHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        private ArtistProgressHolder(View
                                             itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            // The bar is hidden as soon as a footer is created, and nothing in this adapter makes
            // it visible again.
            progressBar.setVisibility(View.GONE);
        }
    }

    class ArtistHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        WidthFitSquareLayout squareLayout;
        LinearLayout container;
        CircularImageView imageView;

        ArtistHolder(View
                             itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_cat);
            imageView = (CircularImageView) itemView.findViewById(R.id.iv_cat);
            squareLayout = (WidthFitSquareLayout) itemView.findViewById(R.id.cv_cat);
            container = (LinearLayout) itemView.findViewById(R.id.ll);
        }
    }

    private class ArtistFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The match is a case-insensitive substring test: the query "Mix" becomes "mix" and
            // matches "DJ Remix". The constraint must be non-null.
            final String filterText = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();

            if (filterText.toString().length() > 0) {
                final ArrayList<Artist> result = new ArrayList<>();
                for (int i = 0, count = allArtists.size(); i < count; i++) {
                    if (allArtists.get(i).getName().toLowerCase().contains(filterText)) {
                        result.add(allArtists.get(i));
                    }
                }
                results.count = result.size();
                results.values = result;
            } else {
                synchronized (this) {
                    // An empty query returns allArtists itself, not a copy, so both fields share
                    // one list again.
                    results.values = allArtists;
                    results.count = allArtists.size();
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // This runs on the UI thread with the performFiltering result. Swapping the list also
            // moves the footer to the new end.
            artists = (ArrayList<Artist>) results.values;
            notifyDataSetChanged();
        }
    }
}
