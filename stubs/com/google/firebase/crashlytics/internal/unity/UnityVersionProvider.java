// Stands in for Firebase Crashlytics' com.google.firebase.crashlytics.internal.unity.UnityVersionProvider
// (not served): the interface app.unity.UnityVersionProvider implements.
package com.google.firebase.crashlytics.internal.unity;

public interface UnityVersionProvider {
    String getUnityVersion();
}
