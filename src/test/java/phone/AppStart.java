/*
 * Boots the app, builds MainActivity and prints every visible text of its screen once Home has
 * loaded, toolbar titles in brackets.
 */
package phone;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fenvazo.tamilaudiopro.Activity.MainActivity;

/**
 * The app's start (README): the backend stand-in on a free 127.0.0.1 port, the launcher activity under
 * Robolectric, and what its screen shows once Home has loaded. Not a test: surefire runs it only when named
 * with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Phone.boot();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Neither wait's result is checked: each gives up after 15 seconds, and the print shows
        // whatever has loaded by then.
        Phone.idleUntil(() -> Phone.findText(activity.getWindow().getDecorView(), "Trending songs") != null);
        Phone.idleUntil(() -> false == Phone.visibleTexts(activity).isEmpty());
        System.out.println("=== The screen of " + activity.getClass().getSimpleName() + " ===");
        for (String text : Phone.visibleTexts(activity)) {
            System.out.println(text);
        }
    }
}
