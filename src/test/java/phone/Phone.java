/*
 * Shared helpers for the app's Robolectric tests. boot must run first in each test: it clears
 * AppState, drops the earlier Picasso, starts BackendServer once per JVM, points ApiConfig and
 * AppState at it, and registers the Picasso and media providers. The service helpers keep one
 * ServiceController per service type in the static living map, tied to the application it was
 * built for, so repeated starts reach one instance. endLivingService must follow any test that
 * starts PlayerService. idleUntil is the polling loop that every wait builds on, and the view
 * helpers search or tap the view tree as a person would.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toolbar;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.config.ApiConfig;
import app.security.AppState;
import mediastore.MediaStoreProvider;
import server.BackendServer;

/**
 * Does the phone's part that Robolectric leaves out: the backend stand-in on this machine, the
 * content providers, running started services, and idling the main looper until something shows.
 */
public final class Phone {

    /**
     * Static across tests, so the server starts only once per JVM and later boots reuse its port.
     */
    private static BackendServer server;

    private Phone() {
    }

    /** Starts the backend stand-in once and points the app at it; registers the content providers. */
    public static BackendServer boot() {
        // Animations off, as on a test phone: Robolectric runs one by moving the main looper's clock on
        android.animation.ValueAnimator.setDurationScale(0f);
        resetAppState();
        endPicasso();
        if (server == null) {
            server = BackendServer.start();
        }
        // Set on every boot, since a test may have pointed speedApiUrl at its own server, as
        // ownServer does.
        ApiConfig.baseUrl = server.baseUrl();
        AppState.speedApiUrl = ApiConfig.baseUrl + "speed_api.php";
        // MediaStoreProvider is registered under the media authority, so the app's queries for
        // device media reach it.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.odia.djremix.com.squareup.picasso");
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        return server;
    }

    /** AppState is static and outlives one test's application: each test starts from its first values. */
    private static void resetAppState() {
        // Only public fields are visited, and a Collection is emptied in place, so references the
        // app already holds stay the same objects.
        for (java.lang.reflect.Field field : AppState.class.getFields()) {
            try {
                if (field.get(null) instanceof java.util.Collection) {
                    ((java.util.Collection<?>) field.get(null)).clear();
                }
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        AppState.currentIndex = 0;
        AppState.isDark = false;
        AppState.searchQuery = "";
        // A player service left by an earlier test's application goes with that application
        if (fenvazo.tamilaudiopro.Activity.PlayerService.getInstance() != null) {
            fenvazo.tamilaudiopro.Activity.PlayerService.getInstance().onDestroy();
        }
    }

    /**
     * Picasso's instance is static too, and keeps the loads that earlier tests left. Robolectric empties its dispatcher's
     * queue between tests, so a load whose retry (500 ms on) was waiting there stays in flight for good, and each later
     * load of that image joins it and never shows. The earlier test's instance ends here, and Picasso.get() builds this
     * test's own on its application, as each start of the app does.
     */
    private static void endPicasso() {
        try {
            // singleton and HANDLER are private statics of Picasso reached by reflection; a
            // missing field fails the test with an AssertionError.
            java.lang.reflect.Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            Picasso earlier = (Picasso) singleton.get(null);
            // Nulled first, so the next Picasso.get() builds a new instance on this test's
            // application.
            singleton.set(null, null);
            if (earlier != null) {
                earlier.shutdown();
                // Its network receivers went with the earlier test's application: the unregistering it posts is dropped
                java.lang.reflect.Field mainHandler = Picasso.class.getDeclaredField("HANDLER");
                mainHandler.setAccessible(true);
                ((android.os.Handler) mainHandler.get(null)).removeCallbacksAndMessages(null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs every service the app asked to start, as the phone would. */
    public static <T extends Service> void runStartedServices(Class<T> type) {
        Intent intent;
        // Every queued start is taken off, and starts of other types are dropped.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                // Each matching start builds a new service and runs onStartCommand with flags 0
                // and startId 1.
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            }
        }
    }

    /**
     * One controller per service type, valid only while livingApp is the current application.
     */
    private static final java.util.Map<Class<?>, org.robolectric.android.controller.ServiceController<?>> living =
            new java.util.HashMap<>();
    private static Application livingApp;

    /**
     * Runs the starts of services of this type the app asked for in one living instance, as the phone does:
     * created at the first start, onStartCommand for each start, destroyed once it stopped itself (and created
     * again by the next start). Returns the living service, or null.
     */
    public static <T extends Service> T runLivingService(Class<T> type) {
        // Robolectric gives each test a new application, so controllers from an earlier one are
        // forgotten here, not destroyed.
        if (livingApp != app()) {
            living.clear();
            livingApp = app();
        }
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                // A service that called stopSelf since its last start is destroyed first, so this
                // start creates a new one.
                endIfStopped(type);
                org.robolectric.android.controller.ServiceController<?> controller = living.get(type);
                if (controller == null) {
                    controller = Robolectric.buildService(type, intent).create();
                    living.put(type, controller);
                }
                // withIntent hands the new intent to the same instance before onStartCommand, as a
                // repeated startService would.
                controller.withIntent(intent).startCommand(0, 1);
            }
        }
        // Checked again after the last start, so a service that stopped itself during it is
        // destroyed and null is returned.
        endIfStopped(type);
        return living.containsKey(type) ? type.cast(living.get(type).get()) : null;
    }

    /** Destroys the living service of this type (the end of a test: its statics must not outlive it). */
    public static void endLivingService(Class<? extends Service> type) {
        // Acts only for the current application; a map left by an earlier one is cleared by
        // runLivingService.
        if (livingApp == app() && living.containsKey(type)) {
            living.remove(type).destroy();
        }
    }

    private static void endIfStopped(Class<?> type) {
        org.robolectric.android.controller.ServiceController<?> controller = living.get(type);
        // The shadow's isStoppedBySelf tells whether the service called stopSelf.
        if (controller != null && shadowOf(controller.get()).isStoppedBySelf()) {
            living.remove(type).destroy();
        }
    }

    /** Idles the main looper, with short sleeps for background work, until the condition holds. */
    public static boolean idleUntil(BooleanSupplier condition) {
        // 15 seconds of wall time, not of looper time.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Each round runs all work already due on the main looper without moving its clock,
            // then checks.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // The 20 ms sleep gives background threads time to post their results to the main
                // looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failure.
                return false;
            }
        }
        return false;
    }

    /** The texts a person sees on the activity's screen, the toolbar title first. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not visible hides its whole subtree, so the walk stops there.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only android.widget.Toolbar is matched; its title is bracketed to set it apart from
        // ordinary texts.
        if (view instanceof Toolbar && ((Toolbar) view).getTitle() != null) {
            texts.add("[" + ((Toolbar) view).getTitle() + "]");
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // Depth first, so a parent's text comes before its children's, in child order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Taps the button that opens a popup menu and chooses the item with this id; returns the menu. */
    public static android.widget.PopupMenu choosePopupItem(View button, int itemId) {
        button.performClick();
        android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        android.view.MenuItem item = popup.getMenu().findItem(itemId);
        // A hidden item fails the test instead of being chosen, since a person could not choose
        // it.
        if (!item.isVisible()) {
            throw new AssertionError("menu item not shown: " + item.getTitle());
        }
        // The item is handed straight to the popup's registered click listener.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        idleUntil(() -> true);
        return popup;
    }

    /** A finger tap on a list's child (lists that take taps through an item touch listener). */
    public static void tap(android.view.ViewGroup list, View row) {
        // The row's centre in the list's coordinates, since getLeft and getTop are relative to the
        // parent.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // The same point lifted 50 ms after the down, so the gesture reads as a short tap, not a
        // long press.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        idleUntil(() -> true);
    }

    /**
     * Waits until an image was loaded into the view (its drawable comes from no resource, such as a placeholder).
     */
    public static boolean showsLoadedImage(android.widget.ImageView view) {
        // getCreatedFromResId is -1 for a drawable not built from a resource, which tells a loaded
        // image from a placeholder given by resource id.
        return idleWithClockUntil(() -> view.getDrawable() != null
                && shadowOf(view.getDrawable()).getCreatedFromResId() == -1);
    }

    /** As idleUntil, with the clock running on 250 ms each round: Picasso hands its results over in batches 200 ms apart. */
    public static boolean idleWithClockUntil(BooleanSupplier condition) {
        return idleUntil(() -> {
            // 250 ms per round is more than the 200 ms between batches, so each round lets at
            // least one batch through.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
            return condition.getAsBoolean();
        });
    }

    /** The view of the screen in front: the last shown child of MainActivity's fragment container. */
    public static View front(Activity activity) {
        idleUntil(() -> true);
        ViewGroup container = activity.findViewById(com.odia.djremix.R.id.fragment);
        // Later children draw on top, so the search runs from last to first.
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            if (container.getChildAt(i).getVisibility() == View.VISIBLE) {
                return container.getChildAt(i);
            }
        }
        return null;
    }

    /** The toolbar's search box (menu item menu_search) of the screen in front, opened as a person taps it. */
    public static android.widget.SearchView toolbarSearch(Activity activity) {
        idleUntil(() -> true);
        android.widget.SearchView search = (android.widget.SearchView) ((Toolbar) activity.findViewById(
                com.odia.djremix.R.id.toolbar_main)).getMenu().findItem(com.odia.djremix.R.id.menu_search).getActionView();
        // setIconified(false) expands the box, as a tap on its icon does.
        search.setIconified(false);
        return search;
    }

    /**
     * A test's own tiny backend on 127.0.0.1, which the app is pointed at: it answers each request with
     * answer(the request's JSON: method_name, page, ...) as it is, JSON or not. Stop it at the end.
     */
    public static com.sun.net.httpserver.HttpServer ownServer(java.util.function.Function<org.json.JSONObject, String> answer) {
        try {
            com.sun.net.httpserver.HttpServer own = com.sun.net.httpserver.HttpServer.create(
                    new java.net.InetSocketAddress("127.0.0.1", 0), 0);
            // One context at / answers requests to every path.
            own.createContext("/", exchange -> {
                String form = new String(exchange.getRequestBody().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
                byte[] bytes;
                try {
                    // The form's data= field is URL-decoded, MIME-base64-decoded and parsed as
                    // JSON before answer sees it.
                    String data = java.net.URLDecoder.decode(form.substring(form.indexOf("data=") + 5), "UTF-8");
                    bytes = answer.apply(new org.json.JSONObject(new String(java.util.Base64.getMimeDecoder().decode(data),
                            java.nio.charset.StandardCharsets.UTF_8))).getBytes(java.nio.charset.StandardCharsets.UTF_8);
                } catch (Exception e) {
                    // Any failure to decode or answer sends the exception's text back with status
                    // 200, so the app gets a non-JSON body instead of a hanging request.
                    bytes = String.valueOf(e).getBytes(java.nio.charset.StandardCharsets.UTF_8);
                }
                // The length given is the byte count, so multi-byte UTF-8 answers are sent whole.
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            });
            own.start();
            // Port 0 let the system choose a free port, read back here to build the URL the app
            // posts to.
            AppState.speedApiUrl = "http://127.0.0.1:" + own.getAddress().getPort() + "/speed_api.php";
            return own;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The first visible view under root showing exactly this text, or null. */
    public static View findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares the characters alone, so styled text matches too.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                // The first match in child order wins.
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
