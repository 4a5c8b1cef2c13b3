/*
 * Acts as the hook that Analytics calls for sessions, activity lifecycle, flushing and plain
 * logging, while forwardEvent passes each reported event back to Analytics.sendFirebaseEvent for
 * delivery to Firebase.
 */
package analytics;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public class ActivityTracker {


  static public void onStartSession(Context context) {
  }

  static public void onEndSession(Context context) {
  }

  public static void onResume(Activity activity) {

  }

  public static void onPause(Activity activity) {

  }

  public static void onFlush() {

  }

  public static void onLogEvent(String event) {
  }

  public static void forwardEvent(String event, Map<String, String> params, boolean returnIfFilteredOrDebug) {
    Analytics.sendFirebaseEvent(event, params);
  }
}
