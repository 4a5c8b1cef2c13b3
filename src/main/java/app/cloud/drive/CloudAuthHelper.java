/*
 * Sign-in state stubs: setSignedIn does nothing and isSignedIn always returns false.
 */
package app.cloud.drive;

import android.app.Activity;

public class CloudAuthHelper {

    public static void setSignedIn(Activity activity, boolean signedIn) {
    }

    public static boolean isSignedIn(Activity activity) {
        return false;
    }
}
