/*
 * Static helpers shared by screens that deal with permissions or notification settings. The
 * permission checks use the application instance rather than an activity. They pick the full set
 * or just camera and audio, using the same Android 11 split as PermissionHelper. The dialog
 * helpers build a dialog through DialogFactory and show it immediately. One of them sends the user
 * to the app's system settings; the others show a single-button message. A separate pair of
 * methods recognises notification preference keys and turns one into a CallStatusEvent posted on
 * the app event bus.
 */
package com.welvilia.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import app.welvilia.R;

import com.welvilia.base.DeviceCapabilities;
import com.welvilia.base.WelviLiaApp;

import alert.DialogBuilder;

import app.model.CallStatusEvent;
import app.model.EventBus;

import java.util.ArrayList;
import java.util.List;

import app.welvilia.util.AppNavigator;
import app.welvilia.util.DialogFactory;

public class PermissionUtils
{
    /**
     * Double-brace initialisation creates an anonymous ArrayList subclass. The keys appear in the
     * same order as the numbers setNotificationType gives them, 0 to 3.
     */
    private static final List<String> NOTIFICATION_KEYS = new ArrayList<String>()
    {
        {
            add("np_d");
            add("np_md");
            add("np_sd");
            add("np_c");
        }
    };
    private static final String[] ALL_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final String[] AUDIO_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };

    public static boolean isNotificationKey(String key)
    {
        // ArrayList.contains accepts null, so a null key returns false rather than throwing.
        return NOTIFICATION_KEYS.contains(key);
    }

    /**
     * For example, the third key in the list maps to 2. A key outside the list maps to -1 and is
     * still posted. A null key throws a NullPointerException from the string switch, so check
     * isNotificationKey first.
     */
    public static void setNotificationType(String key)
    {
        int notificationType = 0;
        switch (key)
        {
            case "np_d":
                notificationType = 0;
                break;
            case "np_md":
                notificationType = 1;
                break;
            case "np_sd":
                notificationType = 2;
                break;
            case "np_c":
                notificationType = 3;
                break;
            default:
                notificationType = -1;
                break;
        }
        EventBus.post(new CallStatusEvent(notificationType));
    }

    public static boolean hasRequiredPermissions()
    {
        // Checks only the permissions requested for this Android version, so a missing storage
        // grant on Android 11 or newer does not count.
        return permissions.dispatcher.PermissionUtils.hasSelfPermissions(WelviLiaApp.getInstance(),
                DeviceCapabilities.isBeforeAndroid11 ? ALL_PERMISSIONS : AUDIO_PERMISSIONS);
    }

    public static boolean hasAudioPermission()
    {
        // Checks audio alone, without camera.
        return permissions.dispatcher.PermissionUtils.hasSelfPermissions(WelviLiaApp.getInstance(), Manifest.permission.RECORD_AUDIO);
    }

    public static boolean isAutoRevokeExempt(Context context)
    {
        // Auto-revoke of unused apps' permissions first appeared in Android 11, so older devices
        // are treated as exempt. The guard also keeps the Android 11 PackageManager call off those
        // devices.
        if (!isAndroid11OrNewer()) return true;
        return context.getPackageManager().isAutoRevokeWhitelisted();
    }

    private static final boolean isAndroid11OrNewer()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public static void showPermissionSettingsDialog(Activity activity)
    {
        showSettingsDialog(activity, R.string.permission_request_title, R.string.permission_request_message);
    }

    public static void showSettingsDialog(Activity activity, int title, int message)
    {
        DialogBuilder builder = DialogFactory.createCancelableDialog(activity);
        builder.setTitle(title);
        builder.setMessageRes(message);
        builder.setCancelable(true);
        builder.setNegativeButtonRes(R.string.cancel, null);
        // The positive button opens the app's settings page and then dismisses the dialog. The
        // cancel button has no listener.
        builder.setPositiveButtonRes(R.string.permission_request_go_set, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                AppNavigator.openAppSettings(activity);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public static void showDeniedDialog(Activity activity)
    {
        // Passes no listener, so the resulting message dialog stays cancelable.
        showDeniedDialog(activity, null);
    }

    public static void showMessageDialog(Activity context, int title, int message,
                                         DialogInterface.OnClickListener onDismiss)
    {
        DialogBuilder builder = DialogFactory.createCancelableDialog(context);
        builder.setTitle(title);
        builder.setMessageRes(message);
        // Only cancelable when there is no listener to notify
        builder.setCancelable(onDismiss == null);
        builder.setPositiveButtonRes(R.string.ok, onDismiss);
        builder.show();
    }

    public static void showDeniedDialog(Activity activity, DialogInterface.OnClickListener finishListener)
    {
        // Uses the remote-permission denial text. finishListener may be null, as it is in the
        // one-argument overload.
        PermissionUtils.showMessageDialog(activity, R.string.permission_no_title,
                R.string.permission_remote_no_message, finishListener);
    }
}
