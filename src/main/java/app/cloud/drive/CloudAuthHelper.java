package app.cloud.drive;

import android.app.Activity;

import com.welvilia.storage.CloudFileStore;

public class CloudAuthHelper extends CloudFileStore {

    public static void setSignedIn(Activity activity, boolean signedIn) {
    }

    /**
     * Returns false for every activity, whatever setSignedIn received.
     */
    public static boolean isSignedIn(Activity activity) {
        return false;
    }
}
