/*
 * Binds home-screen song rows with title, duration, subtitle or category, view and download
 * counts, a cover, and a play or pause marker for the song now playing. The source string picks
 * the image path. "offline" rows hide the counts and show the song's stored bitmap. Other rows
 * load the thumbnail into bannerImage and, when AppState.isSorted is set, load the full image
 * through HomeSongImageCallback, which sets the cover and hands off to HomeSongPaletteListener to
 * recolor the row. A tap reports the row's adapter position to the PercentListener through
 * onProgress.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.odia.djremix.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

import app.callback.PercentListener;
import app.model.Song;
import app.security.AppState;
import app.helper.ActivityHelper;
import fenvazo.tamilaudiopro.Activity.PlayerService;
import fenvazo.tamilaudiopro.views.Mini_Equalizer.EqualizerView;

public class HomeSongAdapter extends RecyclerView.Adapter<HomeSongAdapter.HomeSongViewHolder> {
    private ArrayList<Song> songs;
    private PercentListener clickListener;
    /**
     * Compared with "offline" and "fav" during binding to choose between showing counts and how
     * images load.
     */
    private String source;
    private ActivityHelper songHelper;

    public HomeSongAdapter(Context context, ArrayList<Song> songs, PercentListener clickListener, String source) {
        this.songs = songs;
        this.source = source;
        this.clickListener = clickListener;
        songHelper = new ActivityHelper(context);
    }


    @Override
    public void onBindViewHolder(HomeSongViewHolder holder, int position) {
        holder.titleView.setText(songs.get(position).getTitle());
        holder.durationView.setText(songs.get(position).getDuration());
        if (!source.equals("offline")) {
            // Views and downloads arrive as strings and go through Double.parseDouble before the
            // helper formats them. Each must hold a number, since parseDouble throws on anything
            // else.
            holder.viewsCount.setText(songHelper.formatCount(Double.valueOf(Double.parseDouble(songs.get(position).getViews()))));
            holder.downloadsCount.setText(songHelper.formatCount(Double.valueOf(Double.parseDouble(songs.get(position).getDownloads()))));
        } else {
            holder.countsContainer.setVisibility(View.GONE);
        }

        // Offline rows use the bitmap already held by the song; every other source loads images by
        // URL.
        if (source.equals("offline") && !source.equals("fav")) {
            holder.coverView.setImageBitmap(songs.get(position).getBitmap());
        } else {
            RequestCreator request = Picasso.get()
                    .load(songs.get(position).getThumbnail());
            // The thumbnail goes into bannerImage, not coverView, with a placeholder shown until
            // it loads.
            request.placeholder(R.drawable.home_songs);
            request.into(holder.bannerImage);
            // The full image loads and recolors the row only while AppState.isSorted is true.
            if (AppState.isSorted) {
                try {
                    RequestCreator load = Picasso.get().load(songs.get(position).getImage());
                    load.centerCrop();
                    // The full image is scaled to fill 280 by 175 pixels and cropped around its
                    // center before the callback gets it.
                    load.resize(280, 175);
                    load.into(new HomeSongImageCallback(this, holder));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        }

        // Both branches set the bars, the visibility and the icon, because holders are reused.
        // When isPlaying is true, AppState.currentIndex must be a valid index into playQueue.
        if (PlayerService.isPlaying() && AppState.playQueue.get(AppState.currentIndex).getId().equals(songs.get(position).getId())) {
            holder.equalizerView.animateBars();
            holder.equalizerView.setVisibility(View.VISIBLE);
            holder.playIcon.setImageResource(R.drawable.ic_pause_white_24dp);
        } else {
            holder.equalizerView.stopBars();
            holder.equalizerView.setVisibility(View.GONE);
            holder.playIcon.setImageResource(R.drawable.ic_play_arrow_white_24dp);
        }

        // A non-null subtitle takes precedence over the category name.
        if (songs.get(position).getSubtitle() != null) {
            holder.categoryView.setText(songs.get(position).getSubtitle());
        } else {
            holder.categoryView.setText(songs.get(position).getCategoryName());
        }

        holder.songContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position is read at click time, so it matches the row's current place even after
                // items move.
                clickListener.onProgress(holder.getAdapterPosition());
            }
        });

    }

    @Override
    public HomeSongViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_songlist_home, viewGroup, false);
        return new HomeSongViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so a song's id changes whenever the list order changes.
        return position;
    }


    /**
     * Holds the row views; title, category and background are recolored later by
     * HomeSongPaletteListener.
     */
    class HomeSongViewHolder extends RecyclerView.ViewHolder {
        TextView titleView, viewsCount, downloadsCount;
        TextView durationView;
        TextView categoryView;
        ImageView coverView;
        EqualizerView equalizerView;
        LinearLayout songContainer, countsContainer;
        ImageView playIcon;
        ImageView bannerImage;
        ImageView backgroundView;

        HomeSongViewHolder(View itemView) {
            super(itemView);

            songContainer = itemView.findViewById(R.id.ll_songlist);
            countsContainer = itemView.findViewById(R.id.ll_counts);
            titleView = itemView.findViewById(R.id.textView_songname);
            durationView = itemView.findViewById(R.id.textView_songduration);
            equalizerView = itemView.findViewById(R.id.equalizer_view);
            categoryView = itemView.findViewById(R.id.textView_catname);
            coverView = itemView.findViewById(R.id.imageView_songlist);
            viewsCount = itemView.findViewById(R.id.textView_views);
            downloadsCount = itemView.findViewById(R.id.textView_downloads);
            playIcon = itemView.findViewById(R.id.home_playe);
            bannerImage = itemView.findViewById(R.id.imageView_songlist2);
            backgroundView = itemView.findViewById(R.id.bg);
        }

    }
}
