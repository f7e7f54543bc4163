/*
 * Static helpers that Unity game code calls to reach Android: store a Context, register a
 * GameObject for event messages, show toasts and dialogs, resolve storage paths, and post,
 * schedule or cancel notifications. Init must run first, because most helpers read mContext
 * without a null check, and the Unity activity must be current for those using
 * UnityPlayer.currentActivity. A scheduled notification is built by getNotification, placed in an
 * Intent for NotificationPublisher and handed to AlarmManager; cancelNotification builds a
 * PendingIntent with the same id and target class to remove that alarm.
 */
package gardelix.tinyplug;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class TinyPlug extends UnityPlayerActivity{

    /**
     * Receiver for SendCallBackEvent; while it is empty, events are dropped rather than sent.
     */
    public static String unityGameObject = "";
    public static String unityCallbackFunction = "";

    /**
     * Set only by Init and shared by toasts, dialogs, path lookups and notification scheduling.
     */
    public static Context mContext = null;

    public enum EventCode{SUCCESSFULLYCONNECTEDTOUNITY}

    public static void Init(Context context)
    {
       mContext = context;
    }

    public static void SetEventCallbackObject(String gameObjectName, String callbackFunctionName)
    {
        unityGameObject = gameObjectName;
        unityCallbackFunction = callbackFunctionName;

    }

    public static void SendCallBackEvent(EventCode code)
    {
        // Only the object name is checked, so a registered object with an empty function name
        // still gets a message.
        if(!"".equals(unityGameObject))
        {
            // The event travels as its enum name, for example "SUCCESSFULLYCONNECTEDTOUNITY",
            // which the Unity side must compare as a string.
            UnityPlayer.UnitySendMessage(unityGameObject, unityCallbackFunction,code.toString());
        }
    }

    public static void ShowToast(String message, int duration )
    {
        Toast toast =  Toast.makeText(mContext, message, duration);
        toast.show();
    }

    public static String GetExternalPath()
    {
        String sdDir = "";

        try
        {
            String extStorageState = Environment.getExternalStorageState();

            // A read-only mount still yields a path, so callers may get a directory they cannot
            // write to.
            if (extStorageState.equals(Environment.MEDIA_MOUNTED)
                    || extStorageState.equals(Environment.MEDIA_MOUNTED_READ_ONLY))
            {
                sdDir = Environment.getExternalStorageDirectory().getAbsolutePath();
                if (sdDir.length() > 0)
                {
                    // For example "/storage/emulated/0" with package "com.example.game" becomes
                    // "/storage/emulated/0/Android/data/com.example.game/files"; when storage is
                    // not mounted or an exception occurs, the empty string is returned and callers
                    // must treat it as unavailable.
                    sdDir = sdDir + "/Android/data/" + mContext.getPackageName() + "/files";
                }
            }
        }
        catch(Exception ex)
        {
            Log.i("[TINYTITAN]"," Get External Path Fail" + ex.toString());
        }

        return sdDir;
    }

    public static String GetInternalPath()
    {
        String sdDir = "";

        try
        {
            // Returns the empty string if mContext is null or the lookup throws, since the
            // exception is only logged.
            sdDir = mContext.getFilesDir().getAbsolutePath();
        }
        catch(Exception ex)
        {
            Log.i("[TINYTITAN]"," Get Internal Path Fail" + ex.toString());
        }

        return sdDir;
    }

    public static void cancelNotification(int notificationId)
    {
        AlarmManager am = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);

        Intent notificationIntent = new Intent(UnityPlayer.currentActivity, NotificationPublisher.class);
        // Extras are not part of PendingIntent matching, so a bare Intent with the same request
        // code and target class finds the alarm set by scheduleNotification.
        PendingIntent alarmIntent =PendingIntent.getBroadcast(UnityPlayer.currentActivity, notificationId, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);

        am.cancel(alarmIntent);

        NotificationManager notificationManager = (NotificationManager) UnityPlayer.currentActivity.getSystemService(UnityPlayer.currentActivity.NOTIFICATION_SERVICE);
        // Also removes the notification if the alarm has already fired and it is showing.
        notificationManager.cancel(notificationId);
    }

    public static void clearAll()
    {
        NotificationManager notificationManager = (NotificationManager) UnityPlayer.currentActivity.getSystemService(UnityPlayer.currentActivity.NOTIFICATION_SERVICE);

        notificationManager.cancelAll();
    }

    public static void scheduleNotification(int notificationId, long delayInMillis, String title,String message,boolean vibrate,boolean lights,boolean sound,String icon, String smallIcon)
    {
        Notification notification = getNotification(title, message,vibrate, lights, sound, icon, smallIcon);

        Intent notificationIntent = new Intent(mContext, NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, notificationId);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);

        // The notification id doubles as the request code, so scheduling the same id again updates
        // the existing PendingIntent and replaces the earlier alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        // Elapsed realtime keeps counting during sleep and ignores wall-clock changes; a delay of
        // 60000 fires about one minute after this call.
        long alarmTime = SystemClock.elapsedRealtime() + delayInMillis;

        AlarmManager alarmManager = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);

        // The WAKEUP type wakes the device to deliver the broadcast.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarmTime, pendingIntent);
    }

    public static void scheduleNotificationNow(int notificationId, String title,String message,boolean vibrate,boolean lights,boolean sound,String icon, String smallIcon)
    {
        Notification notification = getNotification(title, message, vibrate, lights, sound, icon, smallIcon);
        NotificationManager mNotificationManager = (NotificationManager)UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.notify(notificationId, notification);
    }

    private static Notification getNotification(String title,String message,boolean vibrate,boolean lights,boolean sound,String icon, String smallIcon)
    {
        Notification.Builder builder = new Notification.Builder(UnityPlayer.currentActivity);
        builder.setContentTitle(title);
        builder.setContentText(message);
        if (vibrate) {
            // Pattern pairs are off then on: wait 1000 ms, then vibrate 1000 ms.
            builder.setVibrate(new long[] {1000, 1000});

        }
        if (lights) {
            // Green light, 3000 ms on and 3000 ms off.
            builder.setLights(Color.GREEN, 3000, 3000);
        }
        if (sound) {
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }
        builder.setAutoCancel(true);

        Resources res = UnityPlayer.currentActivity.getResources();

        // The drawable is looked up by name at run time; an unknown name yields 0.
        int resourceIdentifier = res.getIdentifier(smallIcon, "drawable", UnityPlayer.currentActivity.getPackageName());
        builder.setSmallIcon(resourceIdentifier);

        // The large icon is optional; null or empty skips it.
        if (icon != null && icon.length() > 0) {
            resourceIdentifier = res.getIdentifier(icon, "drawable", UnityPlayer.currentActivity.getPackageName());
            Bitmap iconBitmap = BitmapFactory.decodeResource(res, resourceIdentifier);
            builder.setLargeIcon(iconBitmap);
        }

        // Tapping the notification brings the existing game activity to the front
        Intent notificationIntent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 is shared with FLAG_UPDATE_CURRENT, so every notification reuses one
        // content PendingIntent that opens the launch activity.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(contentIntent);

        return builder.build();
    }

    public static void showAlert(final String title, final String message,final String icon, final String positiveButton, final String negativeButton,final Runnable onClickPositive,final Runnable onClickNegative)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setTitle(title);
        builder.setMessage(message);
        if (icon != null && icon.length() > 0) {
            Resources res = UnityPlayer.currentActivity.getResources();
            // An unknown drawable name yields 0 here as well.
            int resourceIdentifier = res.getIdentifier(icon, "drawable", UnityPlayer.currentActivity.getPackageName());


            builder.setIcon(resourceIdentifier);
        }

        // Both Runnables must be non-null, since each listener calls run() without a check.
        builder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onClickPositive.run();
            }
        });
        builder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                onClickNegative.run();
            }
        });

        builder.show();

    }

}
