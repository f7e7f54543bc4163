/*
 * Runs the plug-in's calls in the order a game would, on one Robolectric device, and prints each
 * outcome without asserting anything. The order is required: the activity launch supplies the
 * currentActivity that Init reads, and the callback object is named before the first event is
 * sent. Alarms set while auto-scheduling is on fire only when the main looper's clock is advanced.
 */
package gardelix.tinyplug;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start. Unity, TinyPlug's host, cannot run here, so this does the host's part on Robolectric's
 * device: it launches TinyPlug as the game's activity, then calls the plug-in as a game script would,
 * one call a job, printing what each returned or caused. Run: mvn -B -ntp test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
    @Test
    public void playTheGame()
    {
        // Sends Log output to standard out, so the Unity messages the plug-in sends appear among
        // the printed steps.
        ShadowLog.stream = System.out;
        Context app = RuntimeEnvironment.getApplication();
        // Mounted storage makes step 4 print a real path rather than an empty one.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Lets alarms fire by themselves once the looper's clock passes their trigger time, which
        // step 6 relies on.
        ShadowAlarmManager.setAutoSchedule(true);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        NotificationManager posted = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        Robolectric.buildActivity(TinyPlug.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        System.out.println("1 start: currentActivity " + UnityPlayer.currentActivity);

        // Init takes the activity that the launch above made current.
        TinyPlug.Init(UnityPlayer.currentActivity);
        TinyPlug.SetEventCallbackObject("GameManager", "OnPluginEvent");
        System.out.println("2 connect, Unity receives:");
        TinyPlug.SendCallBackEvent(TinyPlug.EventCode.SUCCESSFULLYCONNECTEDTOUNITY);

        TinyPlug.ShowToast("Hello from TinyPlug", Toast.LENGTH_SHORT);
        System.out.println("3 toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("4 external path: " + TinyPlug.GetExternalPath());
        System.out.println("5 internal path: " + TinyPlug.GetInternalPath());

        TinyPlug.scheduleNotification(1, 60000, "Energy full", "Come back", true, true, true, "app_icon", "app_icon");
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        System.out.println("6 schedule: alarm of type " + alarm.type + " at " + alarm.triggerAtTime);
        // Advancing one minute reaches the 60000 ms trigger, so the alarm fires and the receiver
        // posts notification 1 before it is printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        System.out.println("  a minute later, posted under 1: " + shadowOf(posted).getNotification(1));

        TinyPlug.scheduleNotificationNow(2, "Daily reward", "Your chest is ready", false, false, false, "", "app_icon");
        System.out.println("7 now, posted under 2: " + shadowOf(posted).getNotification(2));

        TinyPlug.scheduleNotification(3, 60000, "Later", "Pending", false, false, false, "", "app_icon");
        // Cancelling 2 removes a posted notification and cancelling 3 removes a pending alarm, so
        // the printed counts cover both kinds of removal.
        TinyPlug.cancelNotification(2);
        TinyPlug.cancelNotification(3);
        System.out.println("8 cancel 2 and 3: posted " + shadowOf(posted).size() + ", alarms " + shadowOf(alarms).getScheduledAlarms().size());

        // clearAll removes posted notifications only; scheduled alarms are left alone.
        TinyPlug.clearAll();
        System.out.println("9 clear all: posted " + shadowOf(posted).size());

        TinyPlug.showAlert("Quit?", "Leave the game?", "app_icon", "Yes", "No",
                () -> System.out.println("  Yes ran"), () -> System.out.println("  No ran"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("10 alert showing: " + dialog.isShowing() + ", clicking Yes");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the Yes runnable, so its line prints after step 10.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
