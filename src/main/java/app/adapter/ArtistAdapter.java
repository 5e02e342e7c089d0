/*
 * Shows each Artist as a row with a name and a thumbnail loaded through Picasso, with no footer
 * row, so the item count equals the list size. onCreateViewHolder inflates the artist layout into
 * an ArtistHolder, and onBindViewHolder fills it in.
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
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

import app.model.Artist;
import fenvazo.tamilaudiopro.views.CircularImageView;

public class ArtistAdapter extends RecyclerView.Adapter<ArtistAdapter.ArtistHolder> {
    /**
     * The caller's list, stored by reference without copying.
     */
    private ArrayList<Artist> artists;

    public ArtistAdapter(Context context, ArrayList<Artist> artists2) {
        this.artists = artists2;
    }

    @Override
    public int getItemCount() {
        return this.artists.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they move when the list changes.
        return (long) position;
    }

    @Override
    public void onBindViewHolder(ArtistHolder holder, int i) {
        // The overlay is set GONE on every bind, so a recycled row never shows it.
        holder.overlay.setVisibility(View.GONE);
        holder.nameText.setText(artists.get(i).getName());

        // Loads the thumbnail URL rather than the full image; the placeholder shows until the load
        // completes.
        RequestCreator art = Picasso.get().load(artists.get(i).getThumb());
        art.placeholder(R.drawable.music_directors);
        art.into(holder.artistImage);
    }

    @Override
    public ArtistHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.artist, viewGroup, false);
        return new ArtistHolder(layoutView);
    }

    class ArtistHolder extends RecyclerView.ViewHolder {
        CircularImageView artistImage;
        TextView nameText;
        ImageView overlay;

        ArtistHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.textView_latest_list);
            artistImage = (CircularImageView) view.findViewById(R.id.imageView_latest_list);
            overlay = (ImageView) view.findViewById(R.id.imageView);
        }
    }
}
