/*
 * Shows songs with rating, counts, duration, category and a per-row options menu, plus a trailing
 * progress footer, and filters them by title. Rows bind to displayedSongs, while allSongs keeps
 * the full list; the filter searches allSongs and swaps its result into displayedSongs. Tapping a
 * row maps its song back to an index in allSongs and passes it to the ProgressListener. The menu
 * and the download button act on the song at the row's current adapter position. Shared AppState
 * flags decide which menu entries and download controls appear and which colour set rows use, and
 * the row whose id matches the current queue entry gets an animated equalizer while PlayerService
 * reports playback.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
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
import app.security.AppState;
import app.model.Album;
import app.model.Song;
import app.helper.ActivityHelper;
import fenvazo.tamilaudiopro.Activity.PlayerService;
import fenvazo.tamilaudiopro.Utils.DownloadTracker;
import fenvazo.tamilaudiopro.Utils.EventBusHolder;
import fenvazo.tamilaudiopro.views.Mini_Equalizer.EqualizerView;

public class SongListAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * The list rows bind to; the filter replaces it with each result.
     */
    private ArrayList<Song> displayedSongs;
    /**
     * The full list: the filter searches it, and row taps are turned into an index in it.
     */
    private ArrayList<Song> allSongs;
    /**
     * Only "playlist" changes behaviour: the add-to-playlist menu entry then removes the song
     * instead.
     */
    private String listType;
    /**
     * Gets onProgress with an index into allSongs on a row tap, and onComplete when the last song
     * is removed from a playlist.
     */
    private ProgressListener callback;
    private ActivityHelper songActions;
    private SongFilter songFilter;
    /**
     * Answers whether a song id is downloaded and removes songs from the playlist.
     */
    private DownloadTracker downloadTracker;
    private SongProgressHolder progressHolder;

    public SongListAdapter(Context context, ArrayList<Song> songs, ProgressListener callback, String type) {
        // Both lists start as the caller's list itself; the first non-empty filter gives
        // displayedSongs a separate list.
        this.displayedSongs = songs;
        this.allSongs = songs;
        this.context = context;
        this.listType = type;
        this.callback = callback;
        songActions = new ActivityHelper(context);
        downloadTracker = new DownloadTracker(context);
    }

    /**
     * Returns the first index in allSongs with a matching id, or 0 when none matches, the same as
     * a match at the first song: with ids [a, b, c], "c" gives 2 and "x" gives 0.
     */
    private int findSongPosition(String songId) {
        int position = 0;
        for (int i = 0; i < allSongs.size(); i++) {
            if (songId.equals(allSongs.get(i).getId())) {
                position = i;
                break;
            }
        }
        return position;
    }

    private void showPopupMenu(ImageView view, int position) {
        // The menu is built afresh, under a themed context, each time the options button is
        // tapped.
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.YOURSTYLE);
        PopupMenu popup = new PopupMenu(wrapper, view);
        popup.getMenuInflater().inflate(R.menu.popup_song, popup.getMenu());

        // In playlist mode the same menu id means removal; the click handler checks listType again
        // to choose the action.
        if (listType.equals("playlist")) {
            popup.getMenu().findItem(R.id.popup_add_song).setTitle(context.getString(R.string.remove));
        }
        // The queue entry is shown only while AppState.isAdsEnabled is set, and the download entry
        // only while AppState.isNotifying is set; both are read each time the menu opens.
        if (!AppState.isAdsEnabled) {
            popup.getMenu().findItem(R.id.popup_add_queue).setVisible(false);
        }
        if (!songActions.isYoutubeEnabled()) {
            popup.getMenu().findItem(R.id.popup_youtube).setVisible(false);
        }
        if (!AppState.isNotifying) {
            popup.getMenu().findItem(R.id.popup_download).setVisible(false);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.popup_add_queue:
                        // position was taken when the menu opened and indexes displayedSongs as it
                        // stood at that moment.
                        AppState.playQueue.add(displayedSongs.get(position));
                        // After the queue changes, an Album with empty fields is posted on the
                        // event bus.
                        EventBusHolder.getEventBus().post(new Album("", "", "", "", ""));
                        Toast.makeText(context, context.getString(R.string.add_to_queue), Toast.LENGTH_SHORT).show();
                        break;
                    case R.id.popup_add_song:
                        switch (listType) {
                            case "playlist":
                                // The id is read before the row leaves displayedSongs. Removing
                                // first would shift the list and drop a different song from the
                                // playlist. allSongs loses it too, or it comes back when the
                                // filter is cleared.
                                downloadTracker.removeSongFromPlaylist(displayedSongs.get(position).getId(), Boolean.TRUE);
                                allSongs.remove(displayedSongs.remove(position));
                                // Only this row is animated out; the rows below move up, and their
                                // listeners read the new positions through getAdapterPosition.
                                notifyItemRemoved(position);
                                Toast.makeText(context, context.getString(R.string.remove_from_playlist), Toast.LENGTH_SHORT).show();
                                // Once the last song is removed, only the footer is left and the
                                // callback is told the list is finished.
                                if (displayedSongs.size() == 0) {
                                    callback.onComplete();
                                }

                                break;
                            default:
                                // For any other list type the entry adds the song to a playlist.
                                songActions.addToPlaylist(displayedSongs.get(position), true);
                        }
                        break;
                    case R.id.popup_share:
                        songActions.shareSong(displayedSongs.get(position), true);
                        break;
                    case R.id.popup_download:
                        songActions.downloadSong(displayedSongs.get(position));
                        break;
                    case R.id.popup_youtube:
                        // A search intent limited to the YouTube package, with the song title as
                        // the query; FLAG_ACTIVITY_NEW_TASK allows starting it from a context that
                        // is not an activity.
                        Intent intent = new Intent(Intent.ACTION_SEARCH);
                        intent.setPackage("com.google.android.youtube");
                        intent.putExtra("query", displayedSongs.get(position).getTitle());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        break;
                }
                // Returns true for every item, so each click counts as handled, including ids no
                // case matches.
                return true;
            }
        });
        popup.show();
    }

    public Filter getFilter() {
        // Created lazily and reused on later calls.
        if (songFilter == null) {
            songFilter = new SongFilter();
        }
        return songFilter;
    }

    /**
     * Reaches the footer's bar through this adapter's progressHolder. If no footer holder has been
     * created yet, it is null and the catch absorbs the exception.
     */
    public void hideProgress() {
        try {
            progressHolder.progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isFooter(int position) {
        // With 8 displayed songs, position 8 is the footer and 0 to 7 are song rows.
        return position == displayedSongs.size();
    }

    // one extra row for the loading footer
    @Override
    public int getItemCount() {
        return displayedSongs.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list shifts.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is a song row and 0 the footer; onCreateViewHolder branches on the same values.
        return isFooter(position) ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof SongHolder) {
            final SongHolder songHolder = (SongHolder) holder;
            // Views and downloads arrive as strings and are parsed as doubles before formatting,
            // so "1500" becomes 1500.0; parseDouble throws on text that is not a number.
            songHolder.viewsText.setText(songActions.formatCount(Double.valueOf(Double.parseDouble(displayedSongs.get(position).getViews()))));
            songHolder.downloadsText.setText(songActions.formatCount(Double.valueOf(Double.parseDouble(displayedSongs.get(position).getDownloads()))));
            songHolder.nameText.setText(displayedSongs.get(position).getTitle());
            songHolder.durationText.setText(displayedSongs.get(position).getDuration());
            RequestCreator art = Picasso.get().load(displayedSongs.get(position).getImage());
            art.placeholder(R.drawable.songs);
            art.into(songHolder.thumbnail);

            // Second load of the same image. The target also sets the thumbnail and then colours
            // the duration label from the bitmap, unless the row was bound again since.
            try {
                ArtLoadCallback artLoad = new ArtLoadCallback(this, holder);
                // The tag marks this target as the row's latest; the bitmap and palette callbacks
                // compare against it. Keeping it on the view also holds a strong reference, which
                // Picasso's targets need.
                songHolder.thumbnail.setTag(artLoad);
                Picasso.get().load(displayedSongs.get(position).getImage()).into(artLoad);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The bold style is applied on top of the label's current typeface on every bind.
            songHolder.avgRateText.setTypeface(songHolder.avgRateText.getTypeface(), Typeface.BOLD);
            songHolder.avgRateText.setText(displayedSongs.get(position).getAverageRating());
            // The same rating string is shown as text and parsed as a float for the bar, so "3.5"
            // sets a rating of 3.5.
            songHolder.ratingBar.setRating(Float.parseFloat(displayedSongs.get(position).getAverageRating()));

            // isPlaying() is tested first, so playQueue is indexed only while playback runs.
            // currentIndex must then be a valid index into it.
            if (PlayerService.isPlaying() && AppState.playQueue.get(AppState.currentIndex).getId().equals(displayedSongs.get(position).getId())) {
                songHolder.equalizer.setVisibility(View.VISIBLE);
                songHolder.equalizer.animateBars();
                // AppState.isExpanded picks one of two colour sets, for playing and for idle rows
                // alike.
                if (AppState.isExpanded) {
                    songHolder.rootLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.tt_dr));
                    songHolder.nameText.setTextColor(ContextCompat.getColor(context, R.color.tt_title_dr));
                } else {
                    songHolder.rootLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.tt));
                    songHolder.nameText.setTextColor(ContextCompat.getColor(context, R.color.tt_title));
                }
            } else {
                // Idle rows stop the animation and get a transparent background, which clears the
                // colours a recycled holder may still carry from a playing row.
                songHolder.equalizer.setVisibility(View.GONE);
                songHolder.equalizer.stopBars();
                if (AppState.isExpanded) {
                    songHolder.rootLayout.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
                    songHolder.nameText.setTextColor(ContextCompat.getColor(context, R.color.tt_title_normal_dr));
                } else {
                    songHolder.rootLayout.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
                    songHolder.nameText.setTextColor(ContextCompat.getColor(context, R.color.tt_title_normal));
                }
            }
            // Falls back to getCategory() when no category name is set.
            if (displayedSongs.get(position).getCategoryName() != null) {
                songHolder.categoryText.setText(displayedSongs.get(position).getCategoryName());
            } else {
                songHolder.categoryText.setText(displayedSongs.get(position).getCategory());
            }
            // Listeners are set again on every bind and read the holder's position at click time,
            // not the bound position.
            songHolder.songLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The checks keep holder.getAdapterPosition() inside displayedSongs before it is used as an
                    // index; it is -1 while the row has no position, e.g. as it is removed.
                    if (holder.getAdapterPosition() >= 0 && displayedSongs.size() > holder.getAdapterPosition()) {
                        callback.onProgress(findSongPosition(displayedSongs.get(holder.getAdapterPosition()).getId()));
                    }
                }
            });
            songHolder.optionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only a negative position is rejected here; showPopupMenu then indexes
                    // displayedSongs with it.
                    if (holder.getAdapterPosition() >= 0) {
                        showPopupMenu(((SongHolder) holder).optionsButton, holder.getAdapterPosition());
                    }
                }
            });

            songHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like the row and menu listeners, this one reads the holder's current
                    // position, which a removal above it shifts.
                    if (AppState.isNotifying && holder.getAdapterPosition() >= 0) {
                        // The icon switches to the downloaded state at once, without waiting for
                        // DownloadTracker to record the download.
                        songActions.downloadSong(displayedSongs.get(holder.getAdapterPosition()));
                        if (AppState.isExpanded) {
                            ((SongHolder) holder).downloadButton.setImageResource(R.drawable.download_on_2);
                        } else {
                            ((SongHolder) holder).downloadButton.setImageResource(R.drawable.download_on);
                        }
                    }
                }
            });
            // The icon shows DownloadTracker's record for this song id, drawn from one of two
            // drawable sets chosen by isExpanded.
            if (!downloadTracker.isDownloaded(displayedSongs.get(position).getId())) {
                if (AppState.isExpanded) {
                    songHolder.downloadButton.setImageResource(R.drawable.download_off_2);
                } else {
                    songHolder.downloadButton.setImageResource(R.drawable.download_off);
                }
            } else {
                if (AppState.isExpanded) {
                    songHolder.downloadButton.setImageResource(R.drawable.download_on_2);
                } else {
                    songHolder.downloadButton.setImageResource(R.drawable.download_on);
                }
            }
        } else {
            // An item count of 1 means no songs, so the footer's bar is hidden; otherwise it is
            // left as it is.
            if (getItemCount() == 1) {
                ((SongProgressHolder) holder).progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 1) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_songlist, parent, false);
            holder = new SongHolder(layoutView);
        } else {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_progressbar, parent, false);
            // Stored so hideProgress can reach the footer bar later.
            holder = progressHolder = new SongProgressHolder(layoutView);
        }
        return holder;
    }

    private static class SongProgressHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        private SongProgressHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }

    class SongHolder extends RecyclerView.ViewHolder {
        RelativeLayout songLayout;
        /**
         * downloadIcon is the small icon beside the download count; downloadButton is the tappable
         * download control.
         */
        ImageView downloadIcon, optionsButton, thumbnail, downloadButton;
        TextView nameText, viewsText, downloadsText, durationText, categoryText, avgRateText;
        EqualizerView equalizer;
        RelativeLayout rootLayout;
        RatingBar ratingBar;

        SongHolder(View view) {
            super(view);
            songLayout = (RelativeLayout) view.findViewById(R.id.ll_songlist);
            rootLayout = (RelativeLayout) view.findViewById(R.id.fenvazo);
            viewsText = (TextView) view.findViewById(R.id.tv_songlist_views);
            downloadsText = (TextView) view.findViewById(R.id.tv_songlist_downloads);
            nameText = (TextView) view.findViewById(R.id.tv_songlist_name);
            durationText = (TextView) view.findViewById(R.id.tv_songlist_duration);
            avgRateText = (TextView) view.findViewById(R.id.tv_songlist_avg_rate);
            equalizer = (EqualizerView) view.findViewById(R.id.equalizer_view);
            categoryText = (TextView) view.findViewById(R.id.tv_songlist_cat);
            thumbnail = (ImageView) view.findViewById(R.id.iv_songlist);
            optionsButton = (ImageView) view.findViewById(R.id.iv_songlist_option);
            ratingBar = (RatingBar) view.findViewById(R.id.rb_songlist);
            downloadIcon = (ImageView) view.findViewById(R.id.iv_downlaod_icon);
            downloadButton = (ImageView) view.findViewById(R.id.imageView_download);
            // The flag is read when the holder is created, so holders made before it changes keep
            // their earlier visibility.
            if (!AppState.isNotifying) {
                downloadsText.setVisibility(View.GONE);
                downloadIcon.setVisibility(View.GONE);
            }
        }
    }

    private class SongFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Lower-casing the query and each title makes the search case-insensitive, so "love"
            // matches "Love Song".
            constraint = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            if (constraint.toString().length() > 0) {
                ArrayList<Song> filteredItems = new ArrayList<Song>();
                // Searches the full list, so each query starts over from every song rather than
                // from the last result.
                for (int i = 0, l = allSongs.size(); i < l; i++) {
                    if (allSongs.get(i).getTitle().toLowerCase().contains(constraint)) {
                        filteredItems.add(allSongs.get(i));
                    }
                }
                results.count = filteredItems.size();
                results.values = filteredItems;
            } else {
                synchronized (this) {
                    // The full list itself is returned, so clearing the query makes displayedSongs
                    // and allSongs the same list again.
                    results.values = allSongs;
                    results.count = allSongs.size();
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter delivers this on the UI thread; the new list changes the count and the footer
            // index, so every row is refreshed.
            displayedSongs = (ArrayList<Song>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * A Picasso target bound to one row holder; it colours the duration label once the artwork
     * loads.
     */
    static class ArtLoadCallback implements Target {
        final RecyclerView.ViewHolder holder;

        ArtLoadCallback(SongListAdapter songListAdapter, RecyclerView.ViewHolder holder2) {
            holder = holder2;
        }

        // colours the duration label from the loaded artwork
        static class PaletteCallback implements Palette.PaletteAsyncListener {
            /**
             * The target whose tag check decides whether this palette result still applies.
             */
            final ArtLoadCallback artLoadCallback;

            PaletteCallback(ArtLoadCallback artLoadCallback) {
                this.artLoadCallback = artLoadCallback;
            }

            @Override
            public void onGenerated(Palette palette) {
                // Only the vibrant swatch is used: its RGB becomes the label background and its
                // body-text colour the label's text.
                Palette.Swatch swatch = palette.getVibrantSwatch();
                // Without this swatch, or once the row is bound again, the duration label keeps its
                // current colours.
                if (swatch == null || ((SongHolder) artLoadCallback.holder).thumbnail.getTag() != artLoadCallback) {
                    return;
                }
                ((SongHolder) this.artLoadCallback.holder).durationText.setBackgroundColor(swatch.getRgb());
                ((SongHolder) this.artLoadCallback.holder).durationText.setTextColor(swatch.getBodyTextColor());
            }
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // A later bind has put a different target in the tag, so this bitmap belongs to an
            // older song and is dropped.
            if (((SongHolder) this.holder).thumbnail.getTag() != this) return;
            ((SongHolder) this.holder).thumbnail.setImageBitmap(bitmap);
            // Palette generates asynchronously and calls back later, so the listener repeats the
            // tag check before colouring.
            Palette.from(bitmap).generate(new PaletteCallback(this));
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable drawable) {
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {
        }
    }
}
