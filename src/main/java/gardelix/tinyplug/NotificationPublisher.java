/*
 * Receives a broadcast carrying a built Notification and an int id as extras, and posts the
 * notification through the system NotificationManager under that id. The two constants are the
 * extra keys a sender must use.
 */
package gardelix.tinyplug;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationPublisher extends BroadcastReceiver {

    public static final String NOTIFICATION_ID = "notification-id";
    public static final String NOTIFICATION = "notification";

    // Reached by the alarm that TinyPlug.scheduleNotification sets: posts its notification under its id.
    @Override
    public void onReceive(Context context, Intent intent)
    {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = intent.getParcelableExtra(NOTIFICATION);
        // With no id extra, the id falls back to 0.
        int notificationId = intent.getIntExtra(NOTIFICATION_ID, 0);
        notificationManager.notify(notificationId, notification);
    }
}
