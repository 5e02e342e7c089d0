package app.adapter;

import android.content.res.ColorStateList;

import b.r.a.b_2;

class HomeSongPaletteListener implements b_2.d_2 {
    final HomeSongImageCallback imageCallback;

    HomeSongPaletteListener(HomeSongImageCallback imageCallback) {
        this.imageCallback = imageCallback;
    }

    @Override
    public void a(b_2 palette) {
        b_2.e_2 swatch = palette.j();
        // With no swatch, the row keeps its current colors.
        if (swatch == null) return;
        // Title and category share one text color from the swatch. The background is tinted with a
        // second swatch color.
        imageCallback.holder.titleView.setTextColor(swatch.f());
        imageCallback.holder.categoryView.setTextColor(swatch.f());
        imageCallback.holder.backgroundView.setBackgroundTintList(ColorStateList.valueOf(swatch.e()));
    }
}
