/*
 * Feeds a RecyclerView a list of albums followed by one footer row that holds a progress bar. The
 * row count is albums.size()+1, and getItemViewType gives the last row type 0. onCreateViewHolder
 * inflates type 0 as the progress footer and keeps it in progressHolder; type 1 rows get an album
 * layout picked from AppState.itemCount. getFilter replaces albums with a name-filtered subset of
 * allAlbums and redraws, and an empty query restores the full list. hideProgress hides the footer
 * bar at once and, through progressHidden, on any later bind.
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

import app.helper.ActivityHelper;
import app.model.Album;
import app.security.AppState;
import fenvazo.tamilaudiopro.views.Roundedimageview.RoundedImageView;

public class AlbumAdapter3 extends RecyclerView.Adapter {
    /**
     * This is unboxed in onBindViewHolder, so it must not be null.
     */
    private Boolean hideArtist;
    private int imageSize = 0;
    /**
     * albums is what is shown and may be a filtered subset. allAlbums keeps the caller's list,
     * which every filter searches. Both point at that same list after construction.
     */
    private ArrayList<Album> albums, allAlbums;
    private AlbumFilter filter;
    /**
     * This is the last footer holder created. It stays null until the footer row is first
     * inflated.
     */
    private AlbumProgressHolder progressHolder;
    // Set once no more albums come; a footer bound later stays hidden too.
    private boolean progressHidden;

    public AlbumAdapter3(Context context, ArrayList<Album> albums, Boolean hideArtist) {
        this.albums = albums;
        this.hideArtist = hideArtist;
        this.allAlbums = albums;

        //init image size
        ActivityHelper activityHelper = new ActivityHelper(context);
        // The cover width comes from ActivityHelper for two columns with a block value of 5. It is
        // used for both width and height, so covers are square.
        int block = 5;
        int columns = 2;
        imageSize = activityHelper.getColumnWidth(columns, block);
    }

    /**
     * The footer sits just past the last album. For example, with 10 albums, positions 0-9 are
     * albums and 10 is the footer.
     */
    public boolean isFooterPosition(int position) {
        return position == albums.size();
    }

    public void hideProgress() {
        progressHidden = true;
        // If no footer has been created yet, progressHolder is null and the exception is
        // swallowed. The flag set above still hides the bar when the footer is bound later.
        try {
            progressHolder.progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is the footer, so an empty list still shows a single footer row.
        return albums.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever the list is filtered.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return (position == albums.size()) ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AlbumHolder) {
            AlbumHolder h = (AlbumHolder) holder;
            // Every bind gives the cover a square size, using the width computed in the
            // constructor.
            h.coverImage.setLayoutParams(new RelativeLayout.LayoutParams(imageSize, imageSize));
            h.nameView.setText(albums.get(position).getName());

            h.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

            RequestCreator request = Picasso.get().load(albums.get(position).getImage());
            request.placeholder(R.drawable.album);
            request.into(h.coverImage);

            //make text bold
            h.nameView.setTypeface(h.nameView.getTypeface(), Typeface.BOLD);

            // The artist line is filled and made visible only when hideArtist is false. Otherwise
            // it keeps whatever visibility its layout gives it.
            if (!hideArtist) {
                h.artistView.setVisibility(View.VISIBLE);
                h.artistView.setText(albums.get(holder.getAdapterPosition()).getArtist());
            }
        } else if (getItemCount() == 1 || progressHidden)
            ((AlbumProgressHolder) holder).progressBar.setVisibility(View.GONE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 1) {
            View v1;
            //choose the item layout from the layout setting; 2 and any other value use the default layout
            switch (AppState.itemCount) {
                case 0:
                    v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_albums_normal, parent, false);
                    break;
                case 1:
                    v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_albums_card, parent, false);
                    break;
                case 3:
                    v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_albums_image, parent, false);
                    break;
                default: {
                    v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_albums, parent, false);
                }
            }
            holder = new AlbumHolder(v1);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_progressbar, parent, false);
            // The footer holder is stored so that hideProgress can reach its bar.
            holder = progressHolder = new AlbumProgressHolder(v);
        }

        return holder;
    }

    public Filter getFilter() {
        if (filter == null) {
            filter = new AlbumFilter();
        }
        return filter;
    }

    public Album getItem(int position) {
        // This is valid only for album positions; at the footer position, albums.get throws.
        return albums.get(position);
    }

    private static class AlbumProgressHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        private AlbumProgressHolder(View
                                            itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }

    class AlbumHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView artistView;
        RoundedImageView coverImage;

        AlbumHolder(View
                            itemView) {
            super(itemView);
            artistView = (TextView) itemView.findViewById(R.id.tv_album_artist);
            nameView = (TextView) itemView.findViewById(R.id.tv_album_name);
            coverImage = (RoundedImageView) itemView.findViewById(R.id.iv_albums);
        }
    }

    private class AlbumFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Lower-casing both the query and the names makes the match case-insensitive, so "rem"
            // matches "DJ Remix Vol 1". The constraint must be non-null, since toString is called
            // on it.
            final String filterText = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();

            if (filterText.toString().length() > 0) {
                final ArrayList<Album> result = new ArrayList<>();
                for (int i = 0, count = allAlbums.size(); i < count; i++) {
                    if (allAlbums.get(i).getName().toLowerCase().contains(filterText)) {
                        result.add(allAlbums.get(i));
                    }
                }
                results.count = result.size();
                results.values = result;
            } else {
                // An empty query hands back allAlbums itself rather than a copy, so albums and
                // allAlbums point at the same list again.
                synchronized (this) {
                    results.values = allAlbums;
                    results.count = allAlbums.size();
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Android runs this on the UI thread with the result of performFiltering. Replacing
            // albums also moves the footer to the end of the new list.
            albums = (ArrayList<Album>) results.values;
            notifyDataSetChanged();
        }
    }
}
