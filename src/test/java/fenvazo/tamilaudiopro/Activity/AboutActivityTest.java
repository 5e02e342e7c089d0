/*
 * Checks the About screen reached from the `MainActivity` drawer. When online, it loads the
 * details and shows them. When offline, it can only show what an online visit saved in
 * `AppState.aboutInfo`'s store, and with nothing saved it shows no details. `assertDetails` holds
 * the expected visible state, so the online and offline screens are checked against the same
 * texts. `AboutActivity` is always built from the intent the drawer started, as the app would
 * start it.
 */
package fenvazo.tamilaudiopro.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.odia.djremix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.security.AppState;
import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Before
    public void boot() {
        Phone.boot();
    }

    private static String text(AboutActivity about, int id) {
        return ((TextView) about.findViewById(id)).getText().toString();
    }

    private static void assertDetails(AboutActivity about) {
        // Details count as shown only when their layout is visible and the loading view is gone.
        assertEquals(View.VISIBLE, about.findViewById(R.id.view_Layout).getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.load).getVisibility());
        assertEquals("Example Music Works", text(about, R.id.company));
        assertEquals("support@example.com", text(about, R.id.email));
        assertEquals("www.example.com", text(about, R.id.website));
        assertEquals("+00 000 000 000", text(about, R.id.contact));
        // the HTML description is shown as text, without its tags
        assertEquals("Remixes, folk and dance music, streamed and downloaded for offline listening.",
                text(about, R.id.description).trim());
    }

    @Test
    public void drawerAboutLoadsOnlineSavesAndShowsTheSavedDetailsOffline() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.findText(main.findViewById(R.id.nav_list), main.getString(R.string.nav_about)).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());

        AboutActivity online = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        // The load finishes later than setup, so the wait needs the layout visible and the company
        // text filled.
        assertTrue(Phone.idleUntil(() -> online.findViewById(R.id.view_Layout).getVisibility() == View.VISIBLE
                && text(online, R.id.company).length() > 0));
        assertDetails(online);
        // The first visible text is the about_us string in brackets.
        assertEquals("[" + main.getString(R.string.about_us) + "]", Phone.visibleTexts(online).get(0));

        // the back arrow closes the screen
        shadowOf(online).clickMenuItem(android.R.id.home);
        // The home menu item closes the screen.
        assertTrue(online.isFinishing());

        // offline, the details come only from what the online visit saved
        ConnectivityManager connectivity = (ConnectivityManager) Phone.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the next screen sees no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppState.aboutInfo = null;
        AboutActivity offline = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        Phone.idleUntil(() -> true);
        assertNotNull(AppState.aboutInfo);
        assertDetails(offline);
    }

    @Test
    public void offlineWithNothingSavedShowsNoDetails() {
        ConnectivityManager connectivity = (ConnectivityManager) Phone.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Screen index 13 starts `AboutActivity`, which the next line builds from the started
        // intent.
        main.openScreen(13);
        AboutActivity offline = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        Phone.idleUntil(() -> true);
        // With nothing saved, the layout stays gone and the company name appears nowhere.
        assertEquals(View.GONE, offline.findViewById(R.id.view_Layout).getVisibility());
        assertFalse(Phone.visibleTexts(offline).contains("Example Music Works"));
    }
}
