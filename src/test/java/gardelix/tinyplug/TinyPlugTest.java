/*
 * Robolectric tests call TinyPlug's static methods and read the outcome from shadowed Android
 * services. launchTheGame gives each test a fresh activity passed to Init, blank callback names,
 * and the alarm and notification managers. Alarms are fired by hand and the main looper is idled,
 * so receivers and click handlers run before asserting. schedule and posted wrap the common calls.
 */
package gardelix.tinyplug;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TinyPlugTest
{
    private TinyPlug activity;
    private AlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void launchTheGame()
    {
        Context app = RuntimeEnvironment.getApplication();
        // The activity is built from the package's own launch intent and taken through setup
        // before Init receives it.
        activity = Robolectric.buildActivity(TinyPlug.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        TinyPlug.Init(activity);
        // Blank names leave no object to message. The first test relies on this to see nothing
        // logged until a real object is named.
        TinyPlug.SetEventCallbackObject("", "");
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void connectsToUnityOnceAnObjectIsNamed()
    {
        assertSame(activity, UnityPlayer.currentActivity);
        TinyPlug.SendCallBackEvent(TinyPlug.EventCode.SUCCESSFULLYCONNECTEDTOUNITY);
        assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());

        TinyPlug.SetEventCallbackObject("GameManager", "OnPluginEvent");
        TinyPlug.SendCallBackEvent(TinyPlug.EventCode.SUCCESSFULLYCONNECTEDTOUNITY);
        // The UnityPlayer here logs each message under the tag Unity, so the entry's text shows
        // what object, method and event were sent.
        assertEquals("UnitySendMessage(GameManager, OnPluginEvent, SUCCESSFULLYCONNECTEDTOUNITY)", ShadowLog.getLogsForTag("Unity").get(0).msg);
    }

    @Test
    public void showsAToast()
    {
        TinyPlug.ShowToast("Hello", Toast.LENGTH_LONG);
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void externalPathIsTheAppFolderOrEmptyWhenNotMounted()
    {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(Environment.getExternalStorageDirectory() + "/Android/data/gardelix.tinyplug/files", TinyPlug.GetExternalPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals("", TinyPlug.GetExternalPath());
    }

    @Test
    public void internalPathIsTheFilesDirOrEmptyWhenTheLookupThrows()
    {
        assertEquals(activity.getFilesDir().getAbsolutePath(), TinyPlug.GetInternalPath());
        // Clearing the static context makes the lookup throw, and GetInternalPath is expected to
        // absorb that and return an empty string.
        TinyPlug.mContext = null;
        assertEquals("", TinyPlug.GetInternalPath());
    }

    @Test
    public void scheduledNotificationIsPostedWhenItsAlarmGoesOffAndTheSameIdReplacesIt()
    {
        // Read before scheduling: the expected trigger is this reading plus the 60000 ms delay, so
        // 100 here means an alarm at 60100. No time may pass in between.
        long now = SystemClock.elapsedRealtime();
        schedule(7, "First");
        schedule(7, "Later");
        List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        // Scheduling id 7 twice must replace the first alarm, not add a second. The replacement
        // carries the later title, which is checked after firing.
        assertEquals(1, scheduled.size());
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, scheduled.get(0).type);
        assertEquals(now + 60000, scheduled.get(0).triggerAtTime);
        assertNull(posted(7));

        shadowOf(alarms).fireAlarm(scheduled.get(0));
        // Firing only delivers the broadcast; idling the main looper runs the receiver that posts
        // the notification.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Later", shadowOf(posted(7)).getContentTitle());
    }

    @Test
    public void notificationNowIsPostedAtOnceWithItsIcons()
    {
        TinyPlug.scheduleNotificationNow(2, "Now", "Message", true, true, true, "app_icon", "app_icon");
        assertEquals("Now", shadowOf(posted(2)).getContentTitle());
        assertNotEquals(0, posted(2).getSmallIcon().getResId());
        assertNotNull(posted(2).getLargeIcon());
    }

    @Test
    public void cancelRemovesTheAlarmAndTheNotificationOfItsIdOnly()
    {
        // Ids 1 and 2 each get a pending alarm and a posted notification, so cancelling one can be
        // checked against the other.
        for (int id = 1; id <= 2; id++) {
            schedule(id, "Scheduled");
            TinyPlug.scheduleNotificationNow(id, "Posted", "", false, false, false, "", "app_icon");
        }
        TinyPlug.cancelNotification(1);
        List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // The surviving alarm's PendingIntent carries request code 2, showing that alarms are
        // keyed by notification id.
        assertEquals(2, shadowOf(scheduled.get(0).operation).getRequestCode());
        assertNull(posted(1));
        assertNotNull(posted(2));
    }

    @Test
    public void clearAllRemovesPostedNotificationsButLeavesAlarms()
    {
        schedule(1, "Scheduled");
        TinyPlug.scheduleNotificationNow(2, "Posted", "", false, false, false, "", "app_icon");
        TinyPlug.clearAll();
        // clearAll empties the notification manager but leaves the alarm of id 1, which can still
        // post later.
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void alertRunsTheRunnableOfEachButton()
    {
        List<String> clicked = new ArrayList<>();
        TinyPlug.showAlert("Quit?", "Leave the game?", "app_icon", "Yes", "No", () -> clicked.add("Yes"), () -> clicked.add("No"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Leave the game?", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The button runnables may be queued on the main looper, so it is idled before checking
        // that Yes then No ran in click order.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Yes", "No"), clicked);
    }

    /**
     * Schedules id with title after 60000 ms with every other argument fixed, so tests vary only
     * these two.
     */
    private void schedule(int id, String title)
    {
        TinyPlug.scheduleNotification(id, 60000, title, "", false, false, false, "", "app_icon");
    }

    private Notification posted(int id)
    {
        return shadowOf(notifications).getNotification(id);
    }
}
