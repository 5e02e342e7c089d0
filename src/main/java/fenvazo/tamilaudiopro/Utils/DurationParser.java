/*
 * Converts an hours-and-minutes text into milliseconds, and holds static flags and alarm handles
 * that callers share.
 */
package fenvazo.tamilaudiopro.Utils;

import android.app.AlarmManager;
import android.app.PendingIntent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DurationParser {

    public static boolean paused;

    public static boolean enabled=true;

    public static AlarmManager alarmManager;

    public static PendingIntent pendingIntent;

    public static long parseDuration(String raw) {

        // The separator is any single non-digit, so "1:30" and "1.30" both parse as hours then
        // minutes.
        String regex = (raw.contains("\\:"))?"(\\d+):(\\d+)": "(\\d+)\\D(\\d+)";

        Pattern time = Pattern.compile(regex);
        Matcher matcher = time.matcher(raw);
        // matches() needs the whole string to fit, so text such as "90" or "1:30 " returns 0.
        if (matcher.matches()) {

            int h = Integer.parseInt(matcher.group(1));

            int m = Integer.parseInt(matcher.group(2));

            // Example: "1:30" gives 3,600,000 + 1,800,000 = 5,400,000 ms.
            return h * 60L * 60L * 1000L + m * 60 * 1000;

        }
        return 0;
    }

}
