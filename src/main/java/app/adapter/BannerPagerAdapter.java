/*
 * Builds one page per banner for an enchanted view pager, filling in title, description, song
 * count and a Picasso background, and tints each page's overlay from the image's colors. For each
 * page, a BannerLoadTask fetches the same image URL as a bitmap in the background. Palette then
 * picks a vibrant color, which the helper turns into a gradient fading to transparent. Page taps
 * go to the helper, which is built with bannerClickListener; that listener starts
 * SongByCatActivity for the banner at the given position.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.odia.djremix.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.tiagosantos.enchantedviewpager.EnchantedViewPagerAdapter;

import java.util.ArrayList;

import androidx.palette.graphics.Palette;
import app.callback.ErrorListener;
import app.model.Banner;
import app.helper.ActivityHelper;
import fenvazo.tamilaudiopro.Activity.SongByCatActivity;

public class BannerPagerAdapter extends EnchantedViewPagerAdapter {
    private ActivityHelper songHelper;
    private Context context;
    private ArrayList<Banner> banners;
    private LayoutInflater inflater;
    /**
     * Opens the banner's songs. pos must be a valid index into banners; that banner's id, name,
     * songs and image become extras next to a banner type string.
     */
    ErrorListener bannerClickListener = new ErrorListener() {
        @Override
        public void onError(int pos, String name) {
            Intent intent = new Intent(context, SongByCatActivity.class);
            intent.putExtra("type", context.getString(R.string.banner));
            intent.putExtra("id", banners.get(pos).getId());
            intent.putExtra("name", banners.get(pos).getName());
            intent.putExtra("songs", banners.get(pos).getSongs());
            intent.putExtra("img", banners.get(pos).getImage());
            context.startActivity(intent);
        }
    };

    public BannerPagerAdapter(Context context, ArrayList<Banner> banners) {
        super(banners);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.banners = banners;
        // Built last; the listener reads context and banners only when it fires.
        this.songHelper = new ActivityHelper(context, bannerClickListener);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View layout = inflater.inflate(R.layout.layout_home_banner, container, false);
        TextView title = layout.findViewById(R.id.tv_home_banner);
        TextView desc = layout.findViewById(R.id.tv_home_banner_desc);
        TextView total = layout.findViewById(R.id.tv_home_banner_total);
        ImageView bg = layout.findViewById(R.id.iv_home_banner);
        ImageView icon = layout.findViewById(R.id.iv3);
        View view = layout.findViewById(R.id.view_home_banner);
        icon.setColorFilter(Color.WHITE);
        title.setText(banners.get(position).getName());
        desc.setText(banners.get(position).getDescription());
        // For example, a banner with 12 songs shows "12 " followed by the songs string.
        total.setText(banners.get(position).getTotalSongs() + " " + context.getString(R.string.songs));

        RequestCreator request = Picasso.get()
                .load(banners.get(position).getImage());
        request.placeholder(R.drawable.songs);
        request.into(bg);

        // A separate bitmap fetch of the same URL feeds color extraction; Picasso's load above
        // only fills the background image.
        new BannerLoadTask(view, title).execute(banners.get(position).getImage());


        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v7) {
                songHelper.handleItemClick(position, "");
            }
        });
        // Tag is the prefix plus the position, for example ENCHANTED_VIEWPAGER_POSITION2 for the
        // third page.
        layout.setTag("ENCHANTED_VIEWPAGER_POSITION" + position);
        // The pager keys the page by the returned view, which isViewFromObject compares by
        // identity.
        container.addView(layout);
        return layout;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the root view that instantiateItem added to the container.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes notifyDataSetChanged rebuild all pages instead of
        // reusing them.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    public class BannerLoadTask extends AsyncTask<String, String, String> {
        View view;
        TextView titleView;
        /**
         * Written on the background thread and read in onPostExecute; stays null when the fetch
         * throws.
         */
        Bitmap bitmap;

        BannerLoadTask(View view, TextView title) {
            this.view = view;
            this.titleView = title;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                bitmap = songHelper.getBitmapFromUrl(strings[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // Runs on the UI thread. With a null bitmap, Palette.from throws, and the catch
                // leaves the overlay unchanged.
                Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                    @Override
                    public void onGenerated(Palette palette) {
                        // 0 is the fallback when the image has no vibrant swatch.
                        int color = palette.getVibrantColor(0);
                        view.setBackground(BannerLoadTask.this.getOuter().songHelper.getGradientDrawable(color, Color.parseColor("#00000000")));
                    }
                });
                super.onPostExecute(s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        final BannerPagerAdapter getOuter() {
            return BannerPagerAdapter.this;
        }
    }
}
