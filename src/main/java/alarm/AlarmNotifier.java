package alarm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.service.notification.StatusBarNotification;

import androidx.core.app.h_2;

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

    static String groupKey = "app.welvilia.alert";

    public static void cancelAll2() {
        try {
            getManager().cancelAll();
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * With more than one alert shown, only the group summary is cancelled. Otherwise every alert
     * in 13000..13579 is cancelled along with the summary.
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

    /**
     * Before Nougat every alarm reuses the single id 13579, so only that one is cleared.
     */
    public static void clearAlerts() {
        if(debug) {
            cancelNotification(13579);
        } else {
            cancelStale();
        }
    }

    public static final boolean debug = DeviceCapabilities.isBeforeNougat;

    private static Context context = WelviLiaApp.getInstance();

    private static NotificationManager notificationManager;

    /**
     * Alarm ids cycle in 13000..13579. The first id handed out is 13001, and after 13579 it wraps
     * back to 13000. Ids 13580 to 13583 are kept for the fixed notifications below.
     */
    private static int nextId = 13000;

    public static void cancelNotification(int id) {
        getManager().cancel(id);
    }

    /**
     * When the counter wraps, a new alarm replaces the oldest notification that still has the same
     * id.
     */
    public static int nextNotificationId() {
        if(nextId < 13579) ++nextId;
        else nextId = 13000;
        return nextId;
    }

    public static h_2.e_2 buildStatusNotification(int tit) {
        Intent intent = AppNavigator.createSwitcherIntent(context);
        intent.putExtra("com.welvilia.EXTRA_NOTIF", 0);

        // Every alarm and status intent shares request code 0, so FLAG_UPDATE_CURRENT replaces the
        // extras of an earlier pending intent with the same intent.
        final int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, flags);

        String title = WelviLiaApp.getStringOrNull(R.string.app_name);
        h_2.e_2 notification = new h_2.e_2(context, "channel1")
                .j(WelviLiaApp.getFormattedString(tit, title))
                .y(R.drawable.ic_home)
                .i(pendingIntent)
                .f(false)
                .u(true)
                .C(null);
        if (!DeviceCapabilities.isBeforeOreo) {
            notification.g("channel1");
        }

        return notification;
    }

    public static h_2.e_2 buildInUseNotification(Context context) {
        h_2.e_2  builder = new h_2.e_2(context);

        final int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent intent = PendingIntent.getActivity(context, 0, AppNavigator.createAppSettingsIntent(DeviceCapabilities.getAppPackageName()), flags);
        builder
                .y(R.drawable.ic_home)
                .j(WelviLiaApp.getFormattedString(R.string.app_in_use, WelviLiaApp.getStringOrNull(R.string.app_name)))
                .i(intent);
        if (!DeviceCapabilities.isBeforeOreo) {
            builder.g("channel1");
        }
        return builder;

    }

    private static NotificationManager getManager() {
        if(notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * Counts only alarm notifications, which excludes the fixed ids 13580..13583.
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
     * Channels exist only from Oreo on. "channel1" has minimum importance and is used for ongoing
     * status; "default" is used for alerts.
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

        if(isSuppressed()) return;

        final String sender = alarm.getNickname();
        String title = String.format(Locale.US, MessageRow.getNickTemp(), sender);
        Date date = DateFormats.parseStamp(alarm.getTime());
        String text = AlarmController.describeAlarm(alarm.getType(), alarm.getText());


        Intent intent;
        // Types 7..13 open the sender's recordings if that nickname is stored locally, otherwise
        // main tab 1. All other types open main tab 2.
        if(alarm.getType() >= 7 && alarm.getType() <= 13) {
            intent = LocalStorageManager.getInstance().getStoredNicknames().contains(sender) ?
                    AppNavigator.createRecordingListIntent(context, sender) :
                    AppNavigator.createMainTabIntent(context, 1);
        } else {
            intent = AppNavigator.createMainTabIntent(context, 2);
        }
        final int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, flags);

        h_2.e_2 a = new h_2.e_2(context)
                .k(title)
                .j(text)
                .y(R.drawable.ic_home)
                .i(pendingIntent)
                .f(true)
                .E(date != null ? date.getTime() : System.currentTimeMillis())
                .C(new long[] {500, 500});

        // Types 7..13 use the same range as the intent choice above.
        if(alarm.getType() >= 7 && alarm.getType() <= 13) {
            a.v(true);
        } else {
            a.v(false);
        }


        a.z(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (!DeviceCapabilities.isBeforeOreo) {
            a.g("default");
        }

        // Before Nougat there is no grouping, so each alarm overwrites id 13579. From Nougat on
        // each alarm gets its own id plus a summary.
        if(debug) {
            show(a, 4, 13579);
        } else {
            a.o(groupKey);
            show(a, 4, nextNotificationId());
            showGroupSummary();
        }
    }

    public static void notifyDetectionStillOn() {
        if(isSuppressed()) return;
        final String msg = WelviLiaApp.getStringOrNull(R.string.detection_still_on);
        Intent intent = AppNavigator.createSwitcherIntent(context);
        intent.putExtra("com.welvilia.EXTRA_NOTIF", 1);
        final int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // Request codes 1 and 3 keep these pending intents apart from the code-0 ones.
        PendingIntent pintent = PendingIntent.getActivity(context, 1, intent, flags);

        h_2.e_2  a = new h_2.e_2(context)
                .j(msg)
                .y(R.drawable.ic_home)
                .i(pintent)
                .f(false)
                .u(true)
                .C(null);
        if (!DeviceCapabilities.isBeforeOreo) {
            a.g("channel1");
        }

        // Fixed id 13580, so repeated calls update one notification.
        show(a, 1, 13580);
    }

    public static void notifyContact(String title, String text, Device contact) {

        if(isSuppressed()) return;

        Intent intent = AppNavigator.createSwitcherIntent(context);
        intent.putExtra("com.welvilia.EXTRA_NOTIF", 3);
        intent.putExtra("com.welvilia.EXTRA_CONTACT", contact);
        final int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 3, intent, flags);

        h_2.e_2 a = new h_2.e_2(context)
                .j(text)
                .y(R.drawable.ic_home)
                .i(pendingIntent)
                .f(true);
        if (!DeviceCapabilities.isBeforeOreo) {
            a.g("default");
        }
        show(a, 3, 13582);
    }

    public static void show(h_2.e_2 notification, int origin, int id) {
        final Notification n = notification.b();

        Analytics.logValue("NOTIF_SHOWN", origin);

        getManager().notify(id, n);
    }

    protected static void showGroupSummary() {

        // A summary is posted only once two or more alerts are shown; it uses the same group key
        // and fixed id 13583 that cancelStale clears.
        if(countAlerts() <= 1) return;

        final int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, AppNavigator.createMainTabIntent(context, 2), flags);

        h_2.e_2  a = new h_2.e_2(context)

                .y(R.drawable.ic_home)
                .A(new h_2.c_2())
                .o(groupKey)
                .i(pendingIntent)
                .f(true)
                .p(true);
        if (!DeviceCapabilities.isBeforeOreo) {
            a.g("default");
        }
        Notification summaryNotification = a.b();
        getManager().notify(13583, summaryNotification);
    }

    public static boolean isSuppressed() {
        return false;
    }
}
