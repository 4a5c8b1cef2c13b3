/*
 * Posts and clears the app's notifications: incoming alarms, the ongoing status and
 * detection-still-on entries, contact messages and an alarm group summary. Each kind uses a fixed
 * id or the 13000–13579 alarm range, and the cancel and count helpers tell alarms apart by that
 * range. On Nougat and later each alarm gets its own rotating id in one group, and a summary with
 * id 13583 is added once more than one alarm is showing. Before Nougat every alarm reuses id
 * 13579, so only the latest shows. All posts go through show or the lazily fetched
 * NotificationManager, and on Oreo and later they rely on the channels that createChannels
 * registers.
 */
package alarm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;

import app.welvilia.R;

import com.welvilia.base.DeviceCapabilities;
import com.welvilia.base.LocalStorageManager;
import com.welvilia.base.WelviLiaApp;
import com.welvilia.main.devices.Device;
import com.welvilia.main.message.MessageRow;
import com.welvilia.model.Message;

import java.util.Date;
import java.util.Locale;

import analytics.Analytics;

import app.welvilia.util.AppLog;
import app.welvilia.util.AppNavigator;
import app.welvilia.util.DateFormats;
import app.welvilia.util.ErrorReporter;

public class AlarmNotifier {

    /**
     * Shared group key that binds alarm notifications to the summary posted by showGroupSummary.
     */
    static String groupKey = "app.welvilia.alert";

    public static void cancelAll() {
        try {
            getManager().cancelAll();
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * With more than one alarm showing, only the summary is removed and the single alarms remain.
     * Otherwise each active notification in the alarm range is cancelled, and then the summary.
     */
    private static void cancelStale() {
        if(countAlerts() > 1) {
            cancelNotification(13583);
        } else {
            StatusBarNotification[] activeNotifications = getManager().getActiveNotifications();
            if(activeNotifications == null || activeNotifications.length == 0) return;

            for(StatusBarNotification notification : activeNotifications) {
                if(notification.getId() >= 13000 && notification.getId() <= 13579) {
                    cancelNotification(notification.getId());
                }
            }
            cancelNotification(13583);
        }
    }

    public static void clearAlerts() {
        // Before Nougat all alarms share id 13579, so cancelling that one id clears them.
        if(beforeNougat) {
            cancelNotification(13579);
        } else {
            cancelStale();
        }
    }

    public static final boolean beforeNougat = DeviceCapabilities.isBeforeNougat;

    /**
     * Captured once when the class loads, so the application instance must exist by then.
     */
    private static Context context = WelviLiaApp.getInstance();

    private static NotificationManager notificationManager;

    private static int nextId = 13000;

    public static void cancelNotification(int id) {
        getManager().cancel(id);
    }

    /**
     * Cycles through 13001..13579 and then wraps to 13000; for example, after 13579 the next id is
     * 13000 and then 13001. Once the cycle wraps, a new alarm replaces an old one with the same
     * id.
     */
    public static int nextNotificationId() {
        if(nextId < 13579) ++nextId;
        else nextId = 13000;
        return nextId;
    }

    /**
     * Ongoing, non-cancelable entry on the low-importance channel; the EXTRA_NOTIF value 0 tells
     * the switcher activity where the tap came from.
     */
    public static NotificationCompat.Builder buildStatusNotification(int textRes) {
        Intent intent = AppNavigator.createSwitcherIntent(context);
        intent.putExtra("com.welvilia.EXTRA_NOTIF", 0);

        final int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // Each notification kind uses its own request code (0, 1, 3), because FLAG_UPDATE_CURRENT
        // would otherwise overwrite the extras of a matching PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, flags);

        String title = WelviLiaApp.getStringOrNull(R.string.app_name);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, "channel1")
                .setContentText(WelviLiaApp.getFormattedString(textRes, title))
                .setSmallIcon(R.drawable.ic_home)
                .setContentIntent(pendingIntent)
                .setAutoCancel(false)
                .setOngoing(true)
                .setVibrate(null);
        if (!DeviceCapabilities.isBeforeOreo) {
            notification.setChannelId("channel1");
        }

        return notification;
    }

    /**
     * Tapping this entry opens the system settings page for the app's package.
     */
    public static NotificationCompat.Builder buildInUseNotification(Context context) {
        NotificationCompat.Builder  builder = new NotificationCompat.Builder(context);

        final int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent intent = PendingIntent.getActivity(context, 0, AppNavigator.createAppSettingsIntent(DeviceCapabilities.getAppPackageName()), flags);
        builder
                .setSmallIcon(R.drawable.ic_home)
                .setContentText(WelviLiaApp.getFormattedString(R.string.app_in_use, WelviLiaApp.getStringOrNull(R.string.app_name)))
                .setContentIntent(intent);
        if (!DeviceCapabilities.isBeforeOreo) {
            builder.setChannelId("channel1");
        }
        return builder;

    }

    /**
     * Fetched on first use and reused afterwards.
     */
    private static NotificationManager getManager() {
        if(notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * Counts only ids in the alarm range, so the status, contact and summary ids are never
     * included.
     */
    private static int countAlerts() {
        StatusBarNotification[] activeNotifications = getManager().getActiveNotifications();
        if(activeNotifications == null || activeNotifications.length == 0) return 0;

        int count = 0;
        for(StatusBarNotification notification : activeNotifications) {
            if(notification.getId() >= 13000 && notification.getId() <= 13579) {
                ++count;
            }
        }

        AppLog.analytics("Number Of Alert Notifications --->" + count);

        return count;
    }

    /**
     * "default" is used for alarms, contact messages and the summary; "channel1" at minimum
     * importance is used for ongoing status entries. Both are created only on Oreo and later,
     * where channels exist.
     */
    public static void createChannels() {
        if (DeviceCapabilities.isBeforeOreo) {
            return;
        }
        NotificationChannel notificationChannel = new NotificationChannel("default", "default", NotificationManager.IMPORTANCE_DEFAULT);
        getManager().createNotificationChannel(notificationChannel);
        NotificationChannel notificationChannel1 = new NotificationChannel("channel1", "channel1", NotificationManager.IMPORTANCE_MIN);
        getManager().createNotificationChannel(notificationChannel1);

    }

    public static void notifyAlarm(Message alarm) {

        // isSuppressed currently always returns false, so this never returns early.
        if(isSuppressed()) return;

        final String sender = alarm.getNickname();
        String title = String.format(Locale.US, MessageRow.getTitleFormat(), sender);
        // If the stored time does not parse, the when-field falls back to the current time below.
        Date date = DateFormats.parseStamp(alarm.getTime());
        String text = AlarmController.describeAlarm(alarm.getType(), alarm.getText());


        Intent intent;
        // Types 7..13 open the sender's recording list when local storage has a key for that
        // sender, and main tab 1 otherwise; every other type opens tab 2.
        if(alarm.getType() >= 7 && alarm.getType() <= 13) {
            intent = LocalStorageManager.getInstance().getSortedKeys().contains(sender) ?
                    AppNavigator.createRecordingListIntent(context, sender) :
                    AppNavigator.createMainTabIntent(context, 1);
        } else {
            intent = AppNavigator.createMainTabIntent(context, 2);
        }
        final int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, flags);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.drawable.ic_home)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setWhen(date != null ? date.getTime() : System.currentTimeMillis())
                .setVibrate(new long[] {500, 500});

        if(alarm.getType() >= 7 && alarm.getType() <= 13) {
            // Types 7..13 alert only the first time a given id is posted; other types alert on
            // every update.
            builder.setOnlyAlertOnce(true);
        } else {
            builder.setOnlyAlertOnce(false);
        }


        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (!DeviceCapabilities.isBeforeOreo) {
            builder.setChannelId("default");
        }

        if(beforeNougat) {
            show(builder, 4, 13579);
        } else {
            builder.setGroup(groupKey);
            // The single alarm is posted before the summary, so countAlerts already includes it
            // when it decides whether a summary is needed.
            show(builder, 4, nextNotificationId());
            showGroupSummary();
        }
    }

    public static void notifyDetectionStillOn() {
        if(isSuppressed()) return;
        final String msg = WelviLiaApp.getStringOrNull(R.string.detection_still_on);
        Intent intent = AppNavigator.createSwitcherIntent(context);
        intent.putExtra("com.welvilia.EXTRA_NOTIF", 1);
        final int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pintent = PendingIntent.getActivity(context, 1, intent, flags);

        NotificationCompat.Builder  builder = new NotificationCompat.Builder(context)
                .setContentText(msg)
                .setSmallIcon(R.drawable.ic_home)
                .setContentIntent(pintent)
                .setAutoCancel(false)
                .setOngoing(true)
                .setVibrate(null);
        if (!DeviceCapabilities.isBeforeOreo) {
            builder.setChannelId("channel1");
        }

        // Fixed id 13580, so repeated calls replace the same entry rather than stacking.
        show(builder, 1, 13580);
    }

    public static void notifyContact(String title, String text, Device contact) {

        if(isSuppressed()) return;

        Intent intent = AppNavigator.createSwitcherIntent(context);
        intent.putExtra("com.welvilia.EXTRA_NOTIF", 3);
        // The Device goes into the intent as an extra, so Device must be Parcelable or
        // Serializable for putExtra to accept it.
        intent.putExtra("com.welvilia.EXTRA_CONTACT", contact);
        final int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 3, intent, flags);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.drawable.ic_home)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        if (!DeviceCapabilities.isBeforeOreo) {
            builder.setChannelId("default");
        }
        // Fixed id 13582 keeps a single contact notification, and each call replaces the previous
        // one.
        show(builder, 3, 13582);
    }

    /**
     * The origin code goes only to analytics: 4 for alarms, 1 for detection-still-on and 3 for
     * contact messages.
     */
    public static void show(NotificationCompat.Builder notification, int origin, int id) {
        final Notification n = notification.build();

        Analytics.reportEventCode("NOTIF_SHOWN", origin);

        getManager().notify(id, n);
    }

    protected static void showGroupSummary() {

        // No summary is posted for zero or one alarm, which leaves a single alarm ungrouped in
        // appearance.
        if(countAlerts() <= 1) return;

        final int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, AppNavigator.createMainTabIntent(context, 2), flags);

        NotificationCompat.Builder  builder = new NotificationCompat.Builder(context)

                .setSmallIcon(R.drawable.ic_home)
                .setStyle(new NotificationCompat.BigTextStyle())
                .setGroup(groupKey)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setGroupSummary(true);
        if (!DeviceCapabilities.isBeforeOreo) {
            builder.setChannelId("default");
        }
        Notification summaryNotification = builder.build();
        // Id 13583 is the one that cancelStale removes.
        getManager().notify(13583, summaryNotification);
    }

    public static boolean isSuppressed() {
        return false;
    }
}
