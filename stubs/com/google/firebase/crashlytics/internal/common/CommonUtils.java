// Stands in for Firebase Crashlytics' com.google.firebase.crashlytics.internal.common.CommonUtils
// (not served): the resource-id lookup by name that app.unity.UnityVersionProvider uses.
package com.google.firebase.crashlytics.internal.common;

import android.content.Context;

public class CommonUtils {
    /** Id of the app's resource with this name and type, or 0 if there is none. */
    public static int getResourcesIdentifier(Context context, String key, String resourceType) {
        return context.getResources().getIdentifier(key, resourceType, context.getPackageName());
    }
}
