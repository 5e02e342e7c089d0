/*
 * Reads the installed app's label and version name from the package manager once, when the object
 * is constructed. Either value stays an empty string when the package lookup fails or the manager
 * reports null, so the getters never return null.
 */
package fenvazo.tamilaudiopro.Receiver;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Describes the installed app as the package manager reports it: its label and its version name.
 * The screens compare these with AppState.appName and AppState.appVersion.
 */
public class MediaReceiver {

    /**
     * Empty defaults, so a failed lookup still leaves a comparable value.
     */
    private String name = "";
    private String version = "";

    public MediaReceiver(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            CharSequence label = packageManager.getApplicationLabel(applicationInfo);
            if (label != null) {
                name = label.toString();
            }
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // versionName can be null, for example when the package declares none.
            if (packageInfo.versionName != null) {
                version = packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    // The app's label, e.g. "Music"
    public String getName() {
        return name;
    }

    // The app's version name, e.g. "1.0"
    public String getVersion() {
        return version;
    }
}
