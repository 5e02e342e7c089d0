// Stands in for androidx.core.app.NotificationCompat (AndroidX Core library): its Builder wraps the platform
// android.app.Notification.Builder (API 26+, with a channel id; the caller creates the channel).
package androidx.core.app;

import android.app.Notification;
import android.content.Context;
import android.widget.RemoteViews;

public class NotificationCompat {

    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context, String channelId) {
            // Needs API 26 or higher, unlike the AndroidX builder, which also runs on older
            // releases and ignores the channel id there.
            builder = new Notification.Builder(context, channelId);
        }

        public Builder setChannelId(String channelId) {
            builder.setChannelId(channelId);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setTicker(CharSequence tickerText) {
            builder.setTicker(tickerText);
            return this;
        }

        public Builder setWhen(long when) {
            builder.setWhen(when);
            return this;
        }

        public Builder setOngoing(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        public Builder setCustomContentView(RemoteViews contentView) {
            builder.setCustomContentView(contentView);
            return this;
        }

        public Notification build() {
            return builder.build();
        }
    }
}
