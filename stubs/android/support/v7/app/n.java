// Stand-in for the support library's notification builder: hands on to the platform's Notification.Builder.
package android.support.v7.app;

import android.app.Notification;
import android.content.Context;
import android.widget.RemoteViews;

public class n {
    public static class b_2 {
        private final Notification.Builder builder;

        public b_2(Context context) {
            builder = new Notification.Builder(context);
        }

        /** Sets the small icon. */
        public b_2 a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** Sets the custom content view. */
        public b_2 a(RemoteViews views) {
            builder.setContent(views);
            return this;
        }

        /** Builds the notification. */
        public Notification a() {
            return builder.build();
        }
    }
}
