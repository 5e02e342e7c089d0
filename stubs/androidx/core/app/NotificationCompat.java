// Stands in for androidx.core.app.NotificationCompat (AndroidX Core library): its Builder wraps the platform
// android.app.Notification.Builder (API 26+, with a channel id; the caller creates the channel). Short names the
// app's code uses (l, G, J, M, D, s, c) are one-line aliases.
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

        public Builder setChannelId(String channelId) {
            builder.setChannelId(channelId);
            return this;
        }

        public Builder l(String channelId) {
            return setChannelId(channelId);
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder G(int icon) {
            return setSmallIcon(icon);
        }

        public Builder setTicker(CharSequence tickerText) {
            builder.setTicker(tickerText);
            return this;
        }

        public Builder J(CharSequence tickerText) {
            return setTicker(tickerText);
        }

        public Builder setWhen(long when) {
            builder.setWhen(when);
            return this;
        }

        public Builder M(long when) {
            return setWhen(when);
        }

        public Builder setOngoing(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        public Builder D(boolean ongoing) {
            return setOngoing(ongoing);
        }

        public Builder setCustomContentView(RemoteViews contentView) {
            builder.setCustomContentView(contentView);
            return this;
        }

        public Builder s(RemoteViews contentView) {
            return setCustomContentView(contentView);
        }

        public Notification build() {
            return builder.build();
        }

        public Notification c() {
            return build();
        }
    }
}
