// Stands in for androidx.core.app.NotificationCompat (AndroidX Core library): its Builder wraps the platform
// android.app.Notification.Builder (API 26+, with a channel id; the caller creates the channel), under the short
// names the app's code uses: l setChannelId, G setSmallIcon, J setTicker, M setWhen, D setOngoing,
// s setCustomContentView, c build.
package androidx.core.app;

import android.app.Notification;
import android.content.Context;
import android.widget.RemoteViews;

public class NotificationCompat {

    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        public Builder l(String channelId) {
            builder.setChannelId(channelId);
            return this;
        }

        public Builder G(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder J(CharSequence tickerText) {
            builder.setTicker(tickerText);
            return this;
        }

        public Builder M(long when) {
            builder.setWhen(when);
            return this;
        }

        public Builder D(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        public Builder s(RemoteViews contentView) {
            builder.setCustomContentView(contentView);
            return this;
        }

        public Notification c() {
            return builder.build();
        }
    }
}
