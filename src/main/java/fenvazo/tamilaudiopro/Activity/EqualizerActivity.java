/*
 * Hosts an EqualizerFragment bound to the audio session of PlayerService's player, themed and made
 * fullscreen from AppState like the other screens.
 */
package fenvazo.tamilaudiopro.Activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.odia.djremix.R;

import fenvazo.tamilaudiopro.views.Equalizer.EqualizerFragment;

public class EqualizerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setTheme(app.security.AppState.isExpanded?R.style.AppTheme3:R.style.AppTheme);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);

        // fullscreen mode
        if(app.security.AppState.isFullScreen) getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        new app.helper.ActivityHelper(this);

        // show the equalizer for the player's audio session
        int audioSessionId = PlayerService.player.getAudioSessionId();
        EqualizerFragment.Builder b = EqualizerFragment.newBuilder();
        b.setColor(Color.parseColor("#E62E2F"));
        b.setSessionId(audioSessionId);
        EqualizerFragment equalizerFragment = b.build();
        FragmentTransaction fragmentTransaction =
                getSupportFragmentManager().beginTransaction();
        // replace puts the fragment into eqFrame, removing any fragment already there.
        fragmentTransaction.replace(R.id.eqFrame, equalizerFragment);
        fragmentTransaction.commit();


    }
}
