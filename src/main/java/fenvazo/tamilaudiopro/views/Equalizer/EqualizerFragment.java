/*
 * Builds in code a scrolling column with one label and one SeekBar for each band of an Equalizer
 * on the session given through the Builder's arguments. The equalizer and its session id are
 * static, so every instance of the fragment shares one effect. onCreateView makes a new, enabled,
 * flat effect only when none exists or the session changed. Each bar's progress is the band level
 * minus the range minimum, and moving the bar writes the level straight back.
 */
package fenvazo.tamilaudiopro.views.Equalizer;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * An equalizer on one audio session: one SeekBar a band of an android.media.audiofx.Equalizer attached to that
 * session; moving a bar sets its band's level (in millibels, across the equalizer's level range). The equalizer
 * outlives the screen, so the levels set stay in force, and the bars show them when the screen opens again.
 */
public class EqualizerFragment extends Fragment {

    private static final String ARG_SESSION_ID = "session_id";
    private static final String ARG_COLOR = "color";
    private static final short DEFAULT_MIN_LEVEL = -1500;
    private static final short DEFAULT_MAX_LEVEL = 1500;

    /**
     * Shared by all instances and kept after the view is gone; only onCreateView replaces it, and
     * only for a different session id.
     */
    private static Equalizer equalizer;
    private static int equalizerSessionId;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private int color = Color.BLACK;
        private int sessionId;

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public Builder setSessionId(int sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        /**
         * The choices are stored in the arguments Bundle, which onCreateView reads back; unset
         * values give black and session 0.
         */
        public EqualizerFragment build() {
            EqualizerFragment fragment = new EqualizerFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SESSION_ID, sessionId);
            args.putInt(ARG_COLOR, color);
            fragment.setArguments(args);
            return fragment;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int color = getArguments().getInt(ARG_COLOR);
        int sessionId = getArguments().getInt(ARG_SESSION_ID);
        if (equalizer == null || equalizerSessionId != sessionId) {
            if (equalizer != null) {
                equalizer.release();
            }
            // 0 is passed as the effect's priority, and the session id binds the effect to that
            // audio output.
            equalizer = new Equalizer(0, sessionId);
            equalizerSessionId = sessionId;
            equalizer.setEnabled(true);
            // A new equalizer starts flat (0 mB a band).
            for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
                equalizer.setBandLevel(band, (short) 0);
            }
        }
        short[] range = equalizer.getBandLevelRange();
        // An equalizer that reports no level range gets the usual one, -15 dB to +15 dB.
        final short minLevel = range[0] < range[1] ? range[0] : DEFAULT_MIN_LEVEL;
        short maxLevel = range[0] < range[1] ? range[1] : DEFAULT_MAX_LEVEL;

        ScrollView root = new ScrollView(getActivity());
        LinearLayout bands = new LinearLayout(getActivity());
        bands.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        bands.setPadding(padding, padding, padding, padding);
        root.addView(bands);

        for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
            // A final copy of the band, so each listener captures its own band and not the loop
            // variable.
            final short current = band;
            TextView label = new TextView(getActivity());
            label.setText(formatFrequency(equalizer.getCenterFreq(band)));
            label.setTextColor(color);
            bands.addView(label);

            SeekBar seekBar = new SeekBar(getActivity());
            // Progress runs from 0 to max - min; with -1500..1500 mB the bar has 3000 steps, and a
            // band at 0 mB sits at progress 1500, the middle.
            seekBar.setMax(maxLevel - minLevel);
            // Set before the listener is attached, so showing the stored level does not write it
            // back.
            seekBar.setProgress(equalizer.getBandLevel(band) - minLevel);
            seekBar.setProgressTintList(ColorStateList.valueOf(color));
            seekBar.setThumbTintList(ColorStateList.valueOf(color));
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                    // fromUser is not checked, so every progress change is applied; progress 0
                    // maps to 0 + (-1500) = -1500 mB.
                    equalizer.setBandLevel(current, (short) (progress + minLevel));
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                }
            });
            bands.addView(seekBar);
        }
        return root;
    }

    /** A band's centre frequency (given in milliHertz) as "60 Hz" or "14 kHz". */
    private static String formatFrequency(int milliHertz) {
        // Both divisions truncate: 12,500,000 mHz becomes 12500 Hz and shows as "12 kHz".
        int hertz = milliHertz / 1000;
        return hertz < 1000 ? hertz + " Hz" : (hertz / 1000) + " kHz";
    }
}
