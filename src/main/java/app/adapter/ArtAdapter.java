/*
 * Binds a list of Artist entries to a RecyclerView grid and adds one trailing footer row that
 * holds a progress bar. Positions below arts.size() get view type 1 and an ArtHolder, whose image
 * and container are both forced to a square side fetched once in the constructor. The position
 * equal to arts.size() gets type 0 and a progress holder. The last progress holder created is kept
 * so hideProgress can hide its bar later. Art images load through Picasso with a placeholder
 * drawable.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import app.model.Artist;
import app.helper.ActivityHelper;
import fenvazo.tamilaudiopro.views.CircularImageView;
import fenvazo.tamilaudiopro.views.WidthFitSquareLayout;

public class ArtAdapter extends RecyclerView.Adapter {
    /**
     * The caller's list, stored without a copy, so items the caller adds to it appear here once
     * the adapter is notified.
     */
    private ArrayList<Artist> arts;
    /**
     * Used as both width and height of every art tile; computed once, so later layout changes do
     * not update it.
     */
    private int columnSize = 0;
    /**
     * Most recent footer holder from onCreateViewHolder; null until the footer row is first
     * inflated.
     */
    private ArtProgressHolder progressHolder;

    public ArtAdapter(Context context, ArrayList<Artist> arts2) {
        this.arts = arts2;
        columnSize = new ActivityHelper(context).getColumnWidth(3, 20);
    }

    // one extra row for the loading footer
    @Override
    public int getItemCount() {
        return this.arts.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a row's id shifts when items before it are inserted or removed.
        return (long) position;
    }

    @Override
    public int getItemViewType(int position) {
        // These type values must match the branch in onCreateViewHolder: 1 inflates an art row,
        // anything else the footer.
        return isFooter(position) ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        if (holder instanceof ArtHolder) {
            ArtHolder artHolder = (ArtHolder) holder;
            // Image and container get the same square size; with columnSize 300 each tile becomes
            // 300 by 300 on every bind.
            artHolder.artImage.setLayoutParams(new FrameLayout.LayoutParams(columnSize, columnSize));
            artHolder.artContainer.setLayoutParams(new LinearLayout.LayoutParams(columnSize, columnSize));
            artHolder.titleText.setText(arts.get(i).getName());
            artHolder.artImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // arts.get(i) is within range here, because only positions below arts.size() are given
            // an ArtHolder.
            RequestCreator art = Picasso.get().load(arts.get(i).getImage());
            art.placeholder(R.drawable.music_directors);

            art.into(artHolder.artImage);
        } else {
            // An item count of 1 means the list is empty and the footer is the only row, so its
            // bar is hidden; with items present the bar is left as it is.
            if (getItemCount() == 1) {
                ((ArtProgressHolder) holder).progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        RecyclerView.ViewHolder holder;
        if (type == 1) {
            View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_art, viewGroup, false);
            holder = new ArtHolder(layoutView);
        } else {
            View layoutView2 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_progressbar, viewGroup, false);
            // The reference lets hideProgress reach the bar; if a second footer holder is ever
            // created, it replaces the first.
            holder = progressHolder = new ArtProgressHolder(layoutView2);
        }
        return holder;
    }

    /**
     * Before this adapter's footer holder exists, progressHolder is null and the catch absorbs
     * the exception.
     */
    public void hideProgress() {
        try {
            progressHolder.progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isFooter(int position) {
        // With 5 arts, positions 0 to 4 are art rows and position 5 is the footer.
        return position == this.arts.size();
    }

    private static class ArtProgressHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        private ArtProgressHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }

    /**
     * Caches the views of layout_art once per holder, so binding does not search the view tree
     * again.
     */
    class ArtHolder extends RecyclerView.ViewHolder {
        CircularImageView artImage;
        WidthFitSquareLayout artContainer;
        LinearLayout itemLayout;
        TextView titleText;

        ArtHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.tv_cat);
            artImage = (CircularImageView) view.findViewById(R.id.iv_cat);
            artContainer = (WidthFitSquareLayout) view.findViewById(R.id.cv_cat);
            itemLayout = (LinearLayout) view.findViewById(R.id.ll);
        }
    }
}
