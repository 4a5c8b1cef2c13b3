/*
 * Supplies Crashlytics with a version string read from a string resource, cached in static fields
 * for the whole process.
 */
package app.unity;

import android.content.Context;

import com.google.firebase.crashlytics.internal.Logger;

import com.google.firebase.crashlytics.internal.common.CommonUtils;

public class UnityVersionProvider implements com.google.firebase.crashlytics.internal.unity.UnityVersionProvider {
    private static String unityVersion;
    private static boolean versionLoaded;
    private final Context context;

    public UnityVersionProvider(Context ctx) {
        this.context = ctx;
    }

    @Override
    public String getUnityVersion() {
        return readUnityVersion(this.context);
    }

    /**
     * Synchronized so that one thread fills the cache; when the resource is missing, its id is 0,
     * null is returned and the lookup repeats on the next call.
     */
    public static synchronized String readUnityVersion(Context context) {
        if (versionLoaded) {
            return unityVersion;
        }
        int resourceId = CommonUtils.getResourcesIdentifier(context, "com.google.firebase.crashlytics.unity_version", "string");
        if (resourceId != 0) {
            unityVersion = context.getResources().getString(resourceId);
            versionLoaded = true;
            Logger.getLogger().i("Unity Editor version is: " + unityVersion);
        }
        return unityVersion;
    }
}
