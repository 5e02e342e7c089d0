/*
 * Shows songs as cards with title, category name and a Picasso thumbnail, marking the song now
 * playing with a pause icon and moving equalizer bars. The playing state is read from
 * PlayerService and AppState on each bind, so a card changes only when it is rebound.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.odia.djremix.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import app.model.Song;
import app.security.AppState;
import fenvazo.tamilaudiopro.Activity.PlayerService;
import fenvazo.tamilaudiopro.views.Mini_Equalizer.EqualizerView;

public class LatestSongAdapter extends RecyclerView.Adapter<LatestSongAdapter.SongViewHolder> {
    /**
     * Taken from the constructor and used as given; item count and binding both index it.
     */
    private ArrayList<Song> songs;

    public LatestSongAdapter(Context context, ArrayList<Song> songs) {
        this.songs = songs;
    }


    @Override
    public void onBindViewHolder(SongViewHolder holder, int position) {
        // The category name fills the second line; unlike the home list, no subtitle is checked.
        holder.nameView.setText(songs.get(position).getTitle());
        holder.detailView.setText(songs.get(position).getCategoryName());
        Picasso.get()
                .load(songs.get(position).getThumbnail())
                .into(holder.thumbnail);

        // Holders are recycled, so both branches must set the visibility, the bar animation and
        // the icon. A reused row could otherwise keep another song's playing state. When isPlaying
        // is true, AppState.currentIndex must be a valid index into playQueue.
        if (PlayerService.isPlaying() && AppState.playQueue.get(AppState.currentIndex).getId().equals(songs.get(position).getId())) {
            holder.equalizerView.setVisibility(View.VISIBLE);
            holder.equalizerView.animateBars();
            holder.playButton.setImageResource(R.drawable.ic_pause_white_24dp);
        }else {
            holder.equalizerView.setVisibility(View.GONE);
            holder.equalizerView.stopBars();
            holder.playButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
        }

    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.pager_item, viewGroup, false);
        return new SongViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // One card per song; an empty list shows no cards.
        return songs.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so the same song gets a new id when it moves.
        return position;
    }

    /**
     * Looks up each card's views once so binding avoids repeated searches.
     */
    class SongViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView detailView;
        ImageView thumbnail;
        EqualizerView equalizerView;
        ImageView playButton;

        SongViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.textView_latest_list);
            detailView = itemView.findViewById(R.id.text);
            thumbnail = itemView.findViewById(R.id.imageView_latest_list);
            equalizerView = itemView.findViewById(R.id.equalizer_view2);
            playButton = itemView.findViewById(R.id.play_songs);

        }
    }
}
