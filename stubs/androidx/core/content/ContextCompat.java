// Stands in for androidx.core.content.ContextCompat (AndroidX Core library): the Context calls it forwards to.
package androidx.core.content;

import android.content.Context;

public class ContextCompat {

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
