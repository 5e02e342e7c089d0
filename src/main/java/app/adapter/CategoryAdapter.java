/*
 * Binds categories to a grid of square tiles with a trailing progress footer, and filters them by
 * name. Two fields start as the same list: categories is what is shown and counted, and
 * filteredCategories keeps the full list that the filter searches. CategoryFilter builds the
 * matches in performFiltering, and publishResults swaps them into categories and refreshes every
 * row. From then on the count, the footer position, binding and getItem all follow the current
 * result. An empty query restores the full list.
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

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.odia.djremix.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

import app.model.Category;
import app.helper.ActivityHelper;

public class CategoryAdapter extends RecyclerView.Adapter {
    /**
     * The list currently displayed; each published filter result replaces it.
     */
    private ArrayList<Category> categories;
    /**
     * The full list; both branches of performFiltering read this one, so filtering never narrows
     * an earlier result further.
     */
    private ArrayList<Category> filteredCategories;
    /**
     * Used as both width and height of each tile's image and card.
     */
    private int columnCount = 0;
    private CategoryFilter categoryFilter;
    private CategoryProgressHolder progressHolder;

    public CategoryAdapter(Context context, ArrayList<Category> categories2) {
        categories = categories2;
        // Both fields point to the same list until the first non-empty filter publishes a new one.
        filteredCategories = categories2;
        columnCount = new ActivityHelper(context).getColumnWidth(3, 10);
    }

    public boolean isFooter(int position) {
        // Measured against the displayed list, so after filtering down to 2 matches the footer
        // sits at position 2.
        return position == categories.size();
    }

    // one extra row for the loading footer
    @Override
    public int getItemCount() {
        return categories.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is a category tile and 0 the footer; onCreateViewHolder branches on these same
        // values.
        return isFooter(position) ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof CategoryHolder) {
            CategoryHolder categoryHolder = (CategoryHolder) holder;
            // Image and card are forced square; with columnCount 250 both become 250 by 250.
            categoryHolder.imageView.setLayoutParams(new FrameLayout.LayoutParams(columnCount, columnCount));
            categoryHolder.cardView.setLayoutParams(new LinearLayout.LayoutParams(columnCount, columnCount));
            // Reads from the displayed list, which matches the item count, so position stays in
            // range for tile rows.
            categoryHolder.titleText.setText(this.categories.get(position).getName());
            categoryHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            RequestCreator go = Picasso.get().load(this.categories.get(position).getImage());
            go.placeholder(R.drawable.category);
            go.into(categoryHolder.imageView);

        } else if (this.getItemCount() == 1) {
            ((CategoryProgressHolder) holder).progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        RecyclerView.ViewHolder holder;
        if (type == 1) {
            // Type 1 gets a tile; every other type falls to the footer branch.
            View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_cat, viewGroup, false);
            holder = new CategoryHolder(layoutView);
        } else {
            View layoutView2 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_progressbar, viewGroup, false);
            // Stored so hideProgress can reach the footer bar later.
            holder = progressHolder = new CategoryProgressHolder(layoutView2);
        }
        return holder;
    }

    /**
     * The category shown at position (the filtered list while a filter is applied).
     */
    public Category getItem(int position) {
        return categories.get(position);
    }

    public Filter getFilter() {
        // Created lazily on first call and reused on every later call.
        if (categoryFilter == null) {
            categoryFilter = new CategoryFilter();
        }
        return categoryFilter;
    }

    /**
     * Before this adapter's footer exists, progressHolder is null and the catch absorbs the
     * exception.
     */
    public void hideProgress() {
        try {
            progressHolder.progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class CategoryFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Lower-casing both the query and the names makes matching case-insensitive, so "Folk"
            // matches "folk songs".
            constraint = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            if (constraint.toString().length() > 0) {
                ArrayList<Category> filteredItems = new ArrayList<Category>();
                // Substring match over the full list, keeping the original order of the matches.
                for (int i = 0, l = filteredCategories.size(); i < l; i++) {
                    if (filteredCategories.get(i).getName().toLowerCase().contains(constraint)) {
                        filteredItems.add(filteredCategories.get(i));
                    }
                }
                results.count = filteredItems.size();
                results.values = filteredItems;
            } else {
                synchronized (this) {
                    // The full list itself, not a copy, is returned, so clearing the query shows
                    // the original list object again.
                    results.values = filteredCategories;
                    results.count = filteredCategories.size();
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter delivers results on the UI thread; replacing categories changes the count and
            // the footer index, so the whole data set is refreshed.
            categories = (ArrayList<Category>) results.values;
            CategoryAdapter.this.notifyDataSetChanged();
        }
    }

    /**
     * Wraps the footer layout and its progress bar.
     */
    private static class CategoryProgressHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        private CategoryProgressHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }

    /**
     * Caches the views of layout_cat for one tile.
     */
    class CategoryHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        CardView cardView;
        LinearLayout itemLayout;
        TextView titleText;

        CategoryHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.tv_cat);
            imageView = (ImageView) view.findViewById(R.id.iv_cat);
            cardView = (CardView) view.findViewById(R.id.cv_cat);
            itemLayout = (LinearLayout) view.findViewById(R.id.ll);
        }
    }
}
