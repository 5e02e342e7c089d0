/*
 * Lists songs in a RecyclerView, adds one footer row holding a progress bar, and offers a
 * SongFilter that narrows the rows by title. songs is the list that rows are bound from and that
 * the filter replaces. filteredSongs is the full list the filter searches, and indexOfSong maps a
 * tapped song back to its index there before reporting it to the ProgressListener. Each row shows
 * counts, duration and rating, plus a cover whose Palette colour tints the duration label. It also
 * shows a now-playing highlight read from AppState and PlayerService, and a download state from
 * DownloadTracker. The per-song popup menu changes with source and with AppState flags.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.RecyclerView;

import com.odia.djremix.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.util.ArrayList;

import app.callback.ProgressListener;
import app.model.Album;
import app.model.Song;
import app.security.AppState;
import app.helper.ActivityHelper;
import fenvazo.tamilaudiopro.Activity.PlayerService;
import fenvazo.tamilaudiopro.Utils.DownloadTracker;
import fenvazo.tamilaudiopro.Utils.EventBusHolder;
import fenvazo.tamilaudiopro.views.Mini_Equalizer.EqualizerView;

public class SongAdapter extends RecyclerView.Adapter {

    private SongFilter songFilter;
    private ArrayList<Song> songs;
    private ArrayList<Song> filteredSongs;
    private ActivityHelper helper;
    private Context context;
    /**
     * Two values are compared in the code. "playlist" turns the menu's add item into a remove.
     * "offline" loads covers from album ids and passes false to addToPlaylist.
     */
    private String source;
    private ProgressListener listener;
    private DownloadTracker prefs;
    /**
     * The footer holder most recently created by onCreateViewHolder; it is null until a footer is
     * created.
     */
    private ProgressHolder progressHolder;

    /**
     * Caches the row's views. When AppState.isNotifying is off, the download count and its icon
     * are hidden once, when the row is created, not on each bind.
     */
    class SongHolder extends RecyclerView.ViewHolder {

        RelativeLayout songLayout;
        RelativeLayout container;
        TextView viewsText;
        TextView downloadsText;
        TextView nameText;
        TextView durationText;
        TextView avgRateText;
        EqualizerView equalizer;
        TextView categoryText;
        ImageView coverImage;
        ImageView optionButton;
        RatingBar ratingBar;
        ImageView downloadIcon;
        ImageView downloadButton;

        SongHolder(View itemView) {
            super(itemView);
            this.songLayout = itemView.findViewById(R.id.ll_songlist);
            this.container = itemView.findViewById(R.id.fenvazo);
            this.viewsText = itemView.findViewById(R.id.tv_songlist_views);
            this.downloadsText = itemView.findViewById(R.id.tv_songlist_downloads);
            this.nameText = itemView.findViewById(R.id.tv_songlist_name);
            this.durationText = itemView.findViewById(R.id.tv_songlist_duration);
            this.avgRateText = itemView.findViewById(R.id.tv_songlist_avg_rate);
            this.equalizer = itemView.findViewById(R.id.equalizer_view);
            this.categoryText = itemView.findViewById(R.id.tv_songlist_cat);
            this.coverImage = itemView.findViewById(R.id.iv_songlist);
            this.optionButton = itemView.findViewById(R.id.iv_songlist_option);
            this.ratingBar = itemView.findViewById(R.id.rb_songlist);
            this.downloadIcon = itemView.findViewById(R.id.iv_downlaod_icon);
            this.downloadButton = itemView.findViewById(R.id.imageView_download);
            if (!AppState.isNotifying) {
                downloadsText.setVisibility(View.GONE);
                downloadIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * songs and filteredSongs start as the same list instance.
     */
    public SongAdapter(Context context, ArrayList<Song> songs, ProgressListener listener, String source) {

        this.songs = songs;
        this.filteredSongs = songs;
        this.context = context;
        this.source = source;
        this.listener = listener;
        this.helper = new ActivityHelper(context);
        prefs = new DownloadTracker(context);

    }

    /**
     * A linear search of filteredSongs by id. For example, with the full list [a, b, c] filtered
     * to [c], tapping row 0 yields 2. An id that is not found yields 0, the same as a match on the
     * first song.
     */
    private int indexOfSong(String sid) {

        int songIndex=0;
        for (int j=0;j<filteredSongs.size();j++) {
            if (sid.equals(filteredSongs.get(j).getId())) {
                songIndex=j;
                break;
            }
        }
        return songIndex;

    }

    /**
     * position indexes songs, the displayed list, as read when the option button was tapped.
     */
    private void showSongMenu(ImageView localImageView, final int position) {

        final ContextThemeWrapper localListPopupWindow = new ContextThemeWrapper(this.context, R.style.YOURSTYLE);
        PopupMenu localPopupMenu = new PopupMenu(localListPopupWindow, localImageView);
        localPopupMenu.getMenuInflater().inflate(R.menu.popup_song, localPopupMenu.getMenu());

        // Menu items are adjusted before show(). The add item is retitled for playlists, and the
        // queue, YouTube and download items are hidden when their flag is off.
        if (source.equals("playlist")) {
            Menu localMenu = localPopupMenu.getMenu();
            localMenu.findItem(R.id.popup_add_song).setTitle(context.getString(R.string.remove));
        }

        if (!AppState.isAdsEnabled) {
            Menu localMenu = localPopupMenu.getMenu();
            localMenu.findItem(R.id.popup_add_queue).setVisible(false);
        }

        if (!helper.isYoutubeEnabled()) {
            Menu localMenu = localPopupMenu.getMenu();
            localMenu.findItem(R.id.popup_youtube).setVisible(false);
        }

        if (!AppState.isNotifying) {
            Menu localMenu = localPopupMenu.getMenu();
            localMenu.findItem(R.id.popup_download).setVisible(false);
        }

        localPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                // Every branch returns true, so the menu treats each click as handled.
                switch (menuItem.getItemId()) {

                    // For "playlist" the song is removed from the persisted playlist, the displayed
                    // list and the full list. Any other source adds it to a playlist instead.
                    case R.id.popup_add_song:
                        switch (source) {
                            case "playlist":
                                prefs.removeSongFromPlaylist(songs.get(position).getId(), true);
                                filteredSongs.remove(songs.remove(position));
                                notifyItemRemoved(position);
                                Toast.makeText(context, context.getString(R.string.remove_from_playlist), Toast.LENGTH_SHORT).show();
                                if (songs.size()==0) {
                                    listener.onComplete();
                                }
                                break;
                            default:
                                // The second argument is false only for the "offline" source.
                                helper.addToPlaylist(songs.get(position), !source.equals("offline"));
                                break;
                        }
                        return true;

                    case R.id.popup_download:
                        helper.downloadSong(songs.get(position));
                        return true;

                    case R.id.popup_add_queue:
                        // Appends to the shared play queue in AppState.playQueue.
                        AppState.playQueue.add(songs.get(position));
                        // The event is posted after the add, so any subscriber already finds the
                        // new entry in AppState.playQueue.
                        EventBusHolder.getEventBus().post(new Album("", "", "", "", ""));
                        Toast.makeText(context, context.getString(R.string.add_to_queue), Toast.LENGTH_SHORT).show();
                        return true;

                    case R.id.popup_share:
                        helper.shareSong(songs.get(position), true);
                        return true;

                    case R.id.popup_youtube:

                        // An implicit search intent limited to the YouTube package, with the song
                        // title as the query. FLAG_ACTIVITY_NEW_TASK lets it start from a context
                        // that may not be an Activity.
                        Intent localPopUp = new Intent("android.intent.action.SEARCH");
                        localPopUp.setPackage("com.google.android.youtube");
                        localPopUp.putExtra("query", songs.get(position).getTitle());
                        localPopUp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        context.startActivity(localPopUp);
                        return true;

                    default:
                        return true;

                }

            }

        });
        localPopupMenu.show();

    }

    public Filter getFilter() {

        if (songFilter == null) {

            songFilter= new SongFilter();

        }

        return songFilter;

    }

    private class SongFilter extends Filter {

        /**
         * Uses the same matching as the playlist filter, but on getTitle. "LOVE" becomes "love"
         * and keeps "Endless Love". An empty constraint returns filteredSongs itself.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            constraint = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();

            if (constraint.toString().length()>0){

                ArrayList<Song> filteredArray = new ArrayList<>();

                for(int i=0;i<filteredSongs.size();i++){

                    if(filteredSongs.get(i).getTitle().toLowerCase().contains(constraint)){
                        filteredArray.add(filteredSongs.get(i));
                    }

                }

                results.count = filteredArray.size();
                results.values = filteredArray;

            }else{

                synchronized (this) {
                    results.values = filteredSongs;
                    results.count = filteredSongs.size();
                }

            }

            return results;

        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The item count comes from songs.size(), so the footer moves along with the new list.
            songs = (ArrayList<Song>) results.values;
            notifyDataSetChanged();
        }

    }

    /**
     * The footer's bar. hideProgress reaches it through this adapter's progressHolder.
     */
    private static class ProgressHolder extends RecyclerView.ViewHolder {

        private ProgressBar progressBar;

        /**
         * The bar starts hidden when the footer is inflated.
         */
        private ProgressHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar);
            progressBar.setVisibility(View.GONE);
        }

    }
    //============== end footer holder =====================

    public void hideProgress() {
        // Before this adapter's footer has been created progressHolder is null. The catch absorbs
        // the resulting exception.
        try {
            progressHolder.progressBar.setVisibility(View.GONE);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The footer sits just past the last song. With 3 songs, positions 0 to 2 are songs and
     * position 3 is the footer.
     */
    public boolean isFooter(int position) {
        return position == songs.size();
    }

    @Override
    public int getItemCount() {
        // One more than the song count, for the footer, so an empty list still has one row.
        return this.songs.size() + 1;
    }

    @Override
    public long getItemId(int songId) {
        return songId;
    }

    @Override
    public int getItemViewType(int position) {
        // 0 marks the footer and 1 a song; onCreateViewHolder relies on these values.
        return isFooter(position) ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof SongHolder) {

            final SongHolder holderr = (SongHolder) holder;

            // views and downloads are strings that must parse as numbers; helper.formatCount turns
            // the resulting double into the shown text.
            holderr.viewsText.setText(helper.formatCount(Double.valueOf(Double.parseDouble(songs.get(position).getViews()))));
            holderr.downloadsText.setText(helper.formatCount(Double.valueOf(Double.parseDouble(songs.get(position).getDownloads()))));
            holderr.nameText.setText(songs.get(position).getTitle());
            holderr.durationText.setText(songs.get(position).getDuration());

            // A device song's image is its album id, whose art the media store gives.
            String cover = source.equals("offline")
                    ? helper.getImageUrl(Integer.parseInt(songs.get(position).getImage())).toString()
                    : songs.get(position).getImage();
            RequestCreator createdr = Picasso.get().load(cover);
            createdr.placeholder(R.drawable.songs);
            createdr.into(holderr.coverImage);
            // The tag records which cover this row was last bound to. The async callbacks below
            // compare against it, so a recycled row is not painted with an earlier song's image or
            // colours.
            holderr.coverImage.setTag(cover);

            // The cover is loaded a second time into a Target so its bitmap can feed Palette,
            // which colours the duration label. A null swatch leaves the label's colours
            // unchanged, and so does a late result for a row since bound to another cover.
            try {
                Picasso.get().load(cover).into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        if (!cover.equals(holderr.coverImage.getTag())) return;
                        holderr.coverImage.setImageBitmap(bitmap);
                        Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                            @Override
                            public void onGenerated(Palette p) {
                                Palette.Swatch vibrant = p.getVibrantSwatch();
                                if (vibrant == null || !cover.equals(holderr.coverImage.getTag())) {
                                    return;
                                } else {
                                    holderr.durationText.setBackgroundColor(vibrant.getRgb());
                                    holderr.durationText.setTextColor(vibrant.getBodyTextColor());
                                    return;
                                }
                            }
                        });

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }

                    // A failed second load leaves the first load's image or placeholder, and the
                    // label colours stay as they were.
                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                    }

                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Bold is applied on each bind, keeping the current typeface family.
            holderr.avgRateText.setTypeface(holderr.avgRateText.getTypeface(), Typeface.BOLD);
            holderr.avgRateText.setText(songs.get(position).getAverageRating());
            // The average rating must parse as a float for the bar, and the same string is shown
            // as text.
            holderr.ratingBar.setRating(Float.parseFloat(songs.get(position).getAverageRating()));

            // A row is highlighted when the player service is running and the play-queue song at
            // AppState.currentIndex has this row's id. Both branches set the equalizer, background
            // and title colour, because recycled rows keep the previous bind's state.
            // AppState.isExpanded picks which of the two colour sets is used.
            if (PlayerService.isRunning() && AppState.playQueue.get(AppState.currentIndex).getId().equals(songs.get(position).getId())) {

                holderr.equalizer.setVisibility(View.VISIBLE);
                holderr.equalizer.animateBars();

                if (AppState.isExpanded) {
                    holderr.container.setBackgroundColor(ContextCompat.getColor(context, R.color.tt_dr));
                    holderr.nameText.setTextColor(ContextCompat.getColor(context, R.color.tt_title_dr));
                } else {
                    holderr.container.setBackgroundColor(ContextCompat.getColor(context, R.color.tt));
                    holderr.nameText.setTextColor(ContextCompat.getColor(context, R.color.tt_title));
                }

            }  else {

                holderr.equalizer.setVisibility(View.GONE);
                holderr.equalizer.stopBars();

                if (AppState.isExpanded) {
                    holderr.container.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
                    holderr.nameText.setTextColor(ContextCompat.getColor(context, R.color.tt_title_normal_dr));
                } else {
                    holderr.container.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
                    holderr.nameText.setTextColor(ContextCompat.getColor(context, R.color.tt_title_normal));
                }

            }

            // Uses the category name, and falls back to the category field when the name is null.
            if (songs.get(position).getCategoryName() != null) {
                holderr.categoryText.setText(songs.get(position).getCategoryName());
            } else {
                holderr.categoryText.setText(songs.get(position).getCategory());
            }

            holderr.songLayout.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Bounds are checked against songs at tap time. The reported index points into
                    // filteredSongs through indexOfSong, not at the displayed position.
                    if (holder.getAdapterPosition() >= 0 && songs.size()>holder.getAdapterPosition()) {
                        listener.onProgress(indexOfSong(songs.get(holder.getAdapterPosition()).getId()));
                    }
                }

            });

            holderr.optionButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    if (holder.getAdapterPosition() >= 0) {
                        showSongMenu(((SongAdapter.SongHolder) holder).optionButton, holder.getAdapterPosition());
                    }
                }

            });

            holderr.downloadButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    // The icon switches to the on state right after the download is requested,
                    // without consulting DownloadTracker. The next bind reads the state from
                    // prefs.isDownloaded.
                    if (AppState.isNotifying && holder.getAdapterPosition() >= 0) {
                        helper.downloadSong(songs.get(holder.getAdapterPosition()));

                        int resId;
                        if (AppState.isExpanded) {
                            resId=R.drawable.download_on_2;
                        } else {
                            resId=R.drawable.download_on;
                        }
                        ((SongAdapter.SongHolder) holder).downloadButton.setImageResource(resId);
                    }

                }

            });


            // The _2 drawables are used when AppState.isExpanded, both here and in the click
            // handler above.
            if (prefs.isDownloaded(songs.get(position).getId())) {

                int resId;
                if (AppState.isExpanded) {
                    resId=R.drawable.download_on_2;
                } else {
                    resId=R.drawable.download_on;
                }
                holderr.downloadButton.setImageResource(resId);


            } else {

                int resId;
                if (AppState.isExpanded) {
                    resId=R.drawable.download_off_2;
                } else {
                    resId=R.drawable.download_off;
                }
                holderr.downloadButton.setImageResource(resId);

            }

        } else if (getItemCount()==1) {

            ((ProgressHolder) holder).progressBar.setVisibility(View.GONE);

        }

    }

    /**
     * viewType 1 builds a SongHolder. Any other value builds the footer and stores it in
     * progressHolder, so hideProgress reaches the newest footer. When the footer is bound with no
     * songs, its bar is hidden.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder superVR;

        if (viewType == 1) {
            superVR = new SongHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_songlist, parent, false));
        } else {
            superVR = progressHolder = new ProgressHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_progressbar, parent, false));
        }

        return superVR;

    }

}
