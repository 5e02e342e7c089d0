/*
 * Receives a home song row's full image from Picasso, puts it in the row's cover view and starts
 * asynchronous Palette generation, whose listener then recolors the same row. Failed or pending
 * loads do nothing.
 */
package app.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import androidx.palette.graphics.Palette;

class HomeSongImageCallback implements Target {
    /**
     * Row to fill; HomeSongPaletteListener reaches it through this field.
     */
    final HomeSongAdapter.HomeSongViewHolder holder;

    HomeSongImageCallback(HomeSongAdapter adapter, HomeSongAdapter.HomeSongViewHolder homeSongViewHolder) {
        holder = homeSongViewHolder;
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable drawable) {
    }

    @Override
    public void onPrepareLoad(Drawable drawable) {
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
        holder.coverView.setImageBitmap(bitmap);
        Palette.from(bitmap).generate(new HomeSongPaletteListener(this));
    }
}
