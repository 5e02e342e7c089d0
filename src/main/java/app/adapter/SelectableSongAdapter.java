/*
 * Lists songs with checkboxes for picking several at once, keeping the choice as song ids in
 * selectedIds with a running count in selectedCount. Tapping a row or its checkbox toggles the
 * song's id and then calls the listener with 0; the owner can then read getSelectedCount or
 * getSelectedSongs. selectAll selects or clears every song in one step.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.odia.djremix.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

import app.callback.ProgressListener;
import app.model.Song;
import app.helper.ActivityHelper;

public class SelectableSongAdapter extends RecyclerView.Adapter<SelectableSongAdapter.SelectableViewHolder> {
    private ArrayList<Song> songs;
    private ProgressListener selectionListener;
    /**
     * Ids rather than positions, so the choice is tied to songs, not to rows.
     */
    private ArrayList<String> selectedIds = new ArrayList<>();
    /**
     * Each path that changes selectedIds adjusts this with it, so it equals that list's size.
     */
    private int selectedCount = 0;
    private ActivityHelper songHelper;

    public SelectableSongAdapter(Context context, ArrayList<Song> songs, ProgressListener selectionListener) {
        this.songs = songs;
        this.selectionListener = selectionListener;
        songHelper = new ActivityHelper(context);
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public ArrayList<Song> getSelectedSongs() {
        ArrayList<Song> songObjs = new ArrayList<>();
        // Maps ids back to songs in selection order. For example, picking ids b then a returns
        // song b first, and a song id listed twice in songs is added twice.
        for (int i = 0; i < selectedIds.size(); i++) {
            for (int j = 0; j < songs.size(); j++) {
                if (selectedIds.get(i).equals(songs.get(j).getId())) {
                    songObjs.add(songs.get(j));
                }
            }
        }
        return songObjs;
    }

    @Override
    public void onBindViewHolder(SelectableViewHolder holder, int position) {
        holder.nameView.setText(songs.get(position).getTitle());
        holder.durationView.setText(songs.get(position).getDuration());

        RequestCreator request = Picasso.get()
                .load(songHelper.getImageUrl(Integer.parseInt(songs.get(position).getImage())));
        request.placeholder(R.drawable.songs);
        request.into(holder.thumbnail);

        holder.categoryView.setText(songs.get(position).getCategoryName());
        // Set on every bind because holders are reused, so a recycled checkbox shows this song's
        // state.
        holder.checkBox.setChecked(selectedIds.contains(songs.get(holder.getAdapterPosition()).getId()));


        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle: a selected id is removed and the count drops; otherwise it is added and
                // the count rises. Two taps return to the start.
                if (selectedIds.contains(songs.get(holder.getAdapterPosition()).getId())) {
                    selectedCount--;
                    selectedIds.remove(songs.get(holder.getAdapterPosition()).getId());
                } else {
                    selectedCount++;
                    selectedIds.add(songs.get(holder.getAdapterPosition()).getId());
                }
                // A row tap changes no checkbox directly, so the row is redrawn to let the bind
                // set its check state.
                notifyItemChanged(holder.getAdapterPosition());
                // The same 0 is sent on every change, so the owner has to ask for the count
                // itself.
                selectionListener.onProgress(0);
            }
        });

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedIds.contains(songs.get(holder.getAdapterPosition()).getId())) {
                    selectedCount--;
                    selectedIds.remove(songs.get(holder.getAdapterPosition()).getId());
                } else {
                    selectedCount++;
                    selectedIds.add(songs.get(holder.getAdapterPosition()).getId());
                }
                // No redraw here: the CheckBox has already flipped its own checked state on the
                // tap.
                selectionListener.onProgress(0);
            }
        });

    }

    @Override
    public SelectableViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_selectable_songs, viewGroup, false);
        return new SelectableViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    public void selectAll(Boolean b) {
        if (b) {
            // For example, 5 songs give a count of 5 and 5 ids in list order.
            selectedCount = songs.size();
            selectedIds.clear();
            for (int i = 0; i < songs.size(); i++) {
                selectedIds.add(songs.get(i).getId());
            }
        } else {
            selectedIds.clear();
            selectedCount = 0;
        }
        // Every row is rebound so all checkboxes match the new selection.
        notifyDataSetChanged();
    }

    class SelectableViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView durationView;
        TextView categoryView;
        CheckBox checkBox;
        ImageView thumbnail;
        RelativeLayout container;

        SelectableViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.ll_select);
            nameView = itemView.findViewById(R.id.tv_songlist_name);
            durationView = itemView.findViewById(R.id.tv_songlist_duration);
            categoryView = itemView.findViewById(R.id.tv_songlist_cat);
            checkBox = itemView.findViewById(R.id.cb_select);
            thumbnail = itemView.findViewById(R.id.iv_songlist);
        }
    }
}
