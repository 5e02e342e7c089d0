// Stands in for androidx.palette.graphics.Palette (AndroidX Palette library): picks the vibrant colour of a bitmap.
// The bitmap's pixels are sampled (at most about 112 x 112 of them), near-black and near-white pixels are left out,
// the rest are put in 5-bit-per-channel buckets and cut into at most 16 colour boxes (median cut, largest box
// first); the vibrant swatch is the box colour with saturation >= 0.35 and lightness 0.3..0.7 that scores best on
// saturation near 1, lightness near 0.5 and population. Its text colours are white or black, with the least
// alpha that still gives a contrast ratio of 4.5 (body) and 3.0 (title) on the swatch. generate(listener) works
// out the palette at once and hands it to the listener through the main looper.
package androidx.palette.graphics;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.PriorityQueue;

public final class Palette {
    private static final int MAX_COLORS = 16;
    private static final int SAMPLE_AREA = 112 * 112;

    /**
     * Only the vibrant swatch is kept; AndroidX Palette also finds the light and dark vibrant and
     * the three muted swatches, and keeps every swatch for getSwatches.
     */
    private final Swatch vibrant;

    private Palette(Swatch vibrant) {
        this.vibrant = vibrant;
    }

    public static Builder from(Bitmap bitmap) {
        return new Builder(bitmap);
    }

    public Swatch getVibrantSwatch() {
        return vibrant;
    }

    public int getVibrantColor(int defaultColor) {
        return vibrant != null ? vibrant.getRgb() : defaultColor;
    }

    public interface PaletteAsyncListener {
        void onGenerated(Palette palette);
    }

    public static final class Builder {
        private final Bitmap bitmap;

        Builder(Bitmap bitmap) {
            if (bitmap == null || bitmap.isRecycled()) {
                throw new IllegalArgumentException("Bitmap is not valid");
            }
            this.bitmap = bitmap;
        }

        public void generate(final PaletteAsyncListener listener) {
            // AndroidX's generate(listener) does this work in a background AsyncTask and returns
            // that task; here the work runs on the calling thread and nothing is returned.
            final Palette palette = new Palette(findVibrant(quantize(samplePixels(bitmap))));
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onGenerated(palette);
                }
            });
        }
    }

    public static final class Swatch {
        private final int rgb;
        private final int population;
        private final float[] hsl;
        private int titleTextColor;
        private int bodyTextColor;

        Swatch(int rgb, int population) {
            this.rgb = rgb;
            this.population = population;
            this.hsl = rgbToHsl(rgb);
            chooseTextColors();
        }

        public int getRgb() {
            return rgb;
        }

        public int getBodyTextColor() {
            return bodyTextColor;
        }

        public int getTitleTextColor() {
            return titleTextColor;
        }

        private void chooseTextColors() {
            int lightBody = minimumAlpha(Color.WHITE, rgb, 4.5);
            int lightTitle = minimumAlpha(Color.WHITE, rgb, 3.0);
            if (lightBody != -1 && lightTitle != -1) {
                bodyTextColor = withAlpha(Color.WHITE, lightBody);
                titleTextColor = withAlpha(Color.WHITE, lightTitle);
                return;
            }
            int darkBody = minimumAlpha(Color.BLACK, rgb, 4.5);
            int darkTitle = minimumAlpha(Color.BLACK, rgb, 3.0);
            if (darkBody != -1 && darkTitle != -1) {
                bodyTextColor = withAlpha(Color.BLACK, darkBody);
                titleTextColor = withAlpha(Color.BLACK, darkTitle);
                return;
            }
            bodyTextColor = lightBody != -1 ? withAlpha(Color.WHITE, lightBody) : withAlpha(Color.BLACK, darkBody);
            titleTextColor = lightTitle != -1 ? withAlpha(Color.WHITE, lightTitle) : withAlpha(Color.BLACK, darkTitle);
        }
    }

    /** Opaque-enough pixels of the bitmap, taking every n-th pixel of every n-th row for big bitmaps. */
    static int[] samplePixels(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int step = 1;
        // AndroidX scales the whole bitmap down with createScaledBitmap; here every step-th pixel
        // of every step-th row is read instead. For example, 400 x 400 gives step 4, because 133 x
        // 133 = 17689 is over 12544 but 100 x 100 = 10000 is not.
        while ((long) (width / step) * (height / step) > SAMPLE_AREA) {
            step++;
        }
        int[] row = new int[width];
        int[] out = new int[((width + step - 1) / step) * ((height + step - 1) / step)];
        int count = 0;
        for (int y = 0; y < height; y += step) {
            try {
                bitmap.getPixels(row, 0, width, 0, y, width, 1);
            } catch (RuntimeException unreadable) {
                // Robolectric's legacy bitmaps made by a matrix transform keep no pixels: no swatches then
                break;
            }
            for (int x = 0; x < width; x += step) {
                if (Color.alpha(row[x]) >= 128) {
                    out[count++] = row[x];
                }
            }
        }
        return Arrays.copyOf(out, count);
    }

    /** Median cut of the 5-bit colour histogram into at most MAX_COLORS swatches. */
    static ArrayList<Swatch> quantize(int[] pixels) {
        int[] histogram = new int[1 << 15];
        for (int pixel : pixels) {
            int r = Color.red(pixel) >> 3;
            int g = Color.green(pixel) >> 3;
            int b = Color.blue(pixel) >> 3;
            int colour = (r << 10) | (g << 5) | b;
            float lightness = rgbToHsl(Color.rgb(r << 3 | r >> 2, g << 3 | g >> 2, b << 3 | b >> 2))[2];
            // AndroidX's default filter also drops pixels near the red I-line (hue 10..37 with
            // saturation <= 0.82), which this stub keeps. It also widens 5-bit channels by
            // shifting alone, where this stub repeats the top bits.
            if (lightness > 0.05f && lightness < 0.95f) {
                histogram[colour]++;
            }
        }
        int distinct = 0;
        for (int n : histogram) {
            if (n > 0) {
                distinct++;
            }
        }
        int[] colours = new int[distinct];
        int k = 0;
        for (int c = 0; c < histogram.length; c++) {
            if (histogram[c] > 0) {
                colours[k++] = c;
            }
        }
        ArrayList<Swatch> swatches = new ArrayList<>();
        if (distinct == 0) {
            return swatches;
        }
        PriorityQueue<Box> boxes = new PriorityQueue<>(MAX_COLORS, new Comparator<Box>() {
            @Override
            public int compare(Box a, Box b) {
                return Long.compare(b.volume(), a.volume());
            }
        });
        boxes.add(new Box(colours, histogram, 0, distinct - 1));
        ArrayList<Box> done = new ArrayList<>();
        // AndroidX makes one swatch per colour when there are no more distinct colours than the
        // maximum, and stops all splitting at the first box it cannot split; here every image is
        // cut, and boxes that cannot be split are set aside while splitting goes on.
        while (!boxes.isEmpty() && boxes.size() + done.size() < MAX_COLORS) {
            Box box = boxes.poll();
            if (box.upper == box.lower) {
                done.add(box);
                continue;
            }
            Box other = box.split();
            boxes.add(box);
            boxes.add(other);
        }
        done.addAll(boxes);
        for (Box box : done) {
            swatches.add(box.average());
        }
        return swatches;
    }

    static Swatch findVibrant(ArrayList<Swatch> swatches) {
        int maxPopulation = 1;
        for (Swatch swatch : swatches) {
            maxPopulation = Math.max(maxPopulation, swatch.population);
        }
        Swatch best = null;
        double bestScore = -1;
        for (Swatch swatch : swatches) {
            float saturation = swatch.hsl[1];
            float lightness = swatch.hsl[2];
            if (saturation < 0.35f || lightness < 0.3f || lightness > 0.7f) {
                continue;
            }
            double score = 0.24 * (1 - Math.abs(saturation - 1.0))
                    + 0.52 * (1 - Math.abs(lightness - 0.5))
                    + 0.24 * swatch.population / (double) maxPopulation;
            if (score > bestScore) {
                bestScore = score;
                best = swatch;
            }
        }
        return best;
    }

    /** A box of the 5-bit colour space holding colours[lower..upper]. */
    private static final class Box {
        private final int[] colours;
        private final int[] histogram;
        private final int lower;
        private int upper;
        private int minR, maxR, minG, maxG, minB, maxB;

        Box(int[] colours, int[] histogram, int lower, int upper) {
            this.colours = colours;
            this.histogram = histogram;
            this.lower = lower;
            this.upper = upper;
            fit();
        }

        private void fit() {
            minR = minG = minB = 31;
            maxR = maxG = maxB = 0;
            for (int i = lower; i <= upper; i++) {
                int c = colours[i];
                int r = c >> 10, g = (c >> 5) & 31, b = c & 31;
                minR = Math.min(minR, r);
                maxR = Math.max(maxR, r);
                minG = Math.min(minG, g);
                maxG = Math.max(maxG, g);
                minB = Math.min(minB, b);
                maxB = Math.max(maxB, b);
            }
        }

        long volume() {
            return (long) (maxR - minR + 1) * (maxG - minG + 1) * (maxB - minB + 1);
        }

        /** Sorts along the longest side, keeps the lower half and returns the upper half as a new box. */
        Box split() {
            final int shift;
            int r = maxR - minR, g = maxG - minG, b = maxB - minB;
            if (r >= g && r >= b) {
                shift = 10;
            } else if (g >= b) {
                shift = 5;
            } else {
                shift = 0;
            }
            Integer[] part = new Integer[upper - lower + 1];
            for (int i = lower; i <= upper; i++) {
                part[i - lower] = colours[i];
            }
            Arrays.sort(part, new Comparator<Integer>() {
                @Override
                public int compare(Integer x, Integer y) {
                    return Integer.compare((x >> shift) & 31, (y >> shift) & 31);
                }
            });
            int total = 0;
            for (int i = 0; i < part.length; i++) {
                colours[lower + i] = part[i];
                total += histogram[part[i]];
            }
            int running = 0;
            int splitAt = lower;
            for (int i = lower; i < upper; i++) {
                running += histogram[colours[i]];
                splitAt = i;
                if (running >= total / 2) {
                    break;
                }
            }
            Box other = new Box(colours, histogram, splitAt + 1, upper);
            upper = splitAt;
            fit();
            return other;
        }

        Swatch average() {
            long r = 0, g = 0, b = 0, population = 0;
            for (int i = lower; i <= upper; i++) {
                int c = colours[i];
                int n = histogram[c];
                r += (long) (c >> 10) * n;
                g += (long) ((c >> 5) & 31) * n;
                b += (long) (c & 31) * n;
                population += n;
            }
            int ar = Math.round(r / (float) population);
            int ag = Math.round(g / (float) population);
            int ab = Math.round(b / (float) population);
            // Widening repeats the top bits, so channel 31 becomes 255; AndroidX's shift alone
            // gives 248, so swatch colours can differ slightly.
            return new Swatch(Color.rgb(ar << 3 | ar >> 2, ag << 3 | ag >> 2, ab << 3 | ab >> 2), (int) population);
        }
    }

    static float[] rgbToHsl(int rgb) {
        float r = Color.red(rgb) / 255f, g = Color.green(rgb) / 255f, b = Color.blue(rgb) / 255f;
        float max = Math.max(r, Math.max(g, b));
        float min = Math.min(r, Math.min(g, b));
        float delta = max - min;
        float l = (max + min) / 2f;
        float h;
        float s;
        if (delta == 0) {
            h = s = 0f;
        } else {
            if (max == r) {
                h = ((g - b) / delta) % 6f;
            } else if (max == g) {
                h = ((b - r) / delta) + 2f;
            } else {
                h = ((r - g) / delta) + 4f;
            }
            s = delta / (1f - Math.abs(2f * l - 1f));
        }
        h = (h * 60f) % 360f;
        if (h < 0) {
            h += 360f;
        }
        return new float[] {h, Math.max(0f, Math.min(1f, s)), Math.max(0f, Math.min(1f, l))};
    }

    private static int withAlpha(int colour, int alpha) {
        return (colour & 0x00FFFFFF) | (alpha << 24);
    }

    /** The least alpha of foreground over background that reaches the contrast ratio, or -1 if none does. */
    static int minimumAlpha(int foreground, int background, double ratio) {
        if (contrast(withAlpha(foreground, 255), background) < ratio) {
            return -1;
        }
        int low = 0, high = 255;
        for (int i = 0; i < 10 && high - low > 1; i++) {
            int mid = (low + high) / 2;
            if (contrast(composite(withAlpha(foreground, mid), background), background) < ratio) {
                low = mid;
            } else {
                high = mid;
            }
        }
        return high;
    }

    private static int composite(int foreground, int background) {
        float a = Color.alpha(foreground) / 255f;
        return Color.rgb(
                Math.round(Color.red(foreground) * a + Color.red(background) * (1 - a)),
                Math.round(Color.green(foreground) * a + Color.green(background) * (1 - a)),
                Math.round(Color.blue(foreground) * a + Color.blue(background) * (1 - a)));
    }

    private static double contrast(int a, int b) {
        double la = luminance(a) + 0.05, lb = luminance(b) + 0.05;
        return Math.max(la, lb) / Math.min(la, lb);
    }

    private static double luminance(int colour) {
        return 0.2126 * channel(Color.red(colour)) + 0.7152 * channel(Color.green(colour))
                + 0.0722 * channel(Color.blue(colour));
    }

    private static double channel(int value) {
        double c = value / 255.0;
        return c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4);
    }
}
