/*
 * Recolors a home song row once Palette finishes. The vibrant swatch's title text color goes to
 * the title and category text, and its RGB tints the background. Without a vibrant swatch, the row
 * is left as it was.
 */
package app.adapter;

import android.content.res.ColorStateList;

import androidx.palette.graphics.Palette;

class HomeSongPaletteListener implements Palette.PaletteAsyncListener {
    final HomeSongImageCallback imageCallback;

    HomeSongPaletteListener(HomeSongImageCallback imageCallback) {
        this.imageCallback = imageCallback;
    }

    @Override
    public void onGenerated(Palette palette) {
        Palette.Swatch swatch = palette.getVibrantSwatch();
        if (swatch == null) return;
        imageCallback.holder.titleView.setTextColor(swatch.getTitleTextColor());
        imageCallback.holder.categoryView.setTextColor(swatch.getTitleTextColor());
        imageCallback.holder.backgroundView.setBackgroundTintList(ColorStateList.valueOf(swatch.getRgb()));
    }
}
