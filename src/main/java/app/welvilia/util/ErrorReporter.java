package app.welvilia.util;

import android.app.Application;
import android.util.Log;

/**
 * Writes caught and uncaught exceptions to the app's log, so they reach the support report.
 */
public class ErrorReporter {

    public static void report(Throwable t) {
        AppLog.error("%s", Log.getStackTraceString(t));
    }

    public static void init(Application application) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, t) -> {
            report(t);
            if (previous != null) {
                previous.uncaughtException(thread, t);
            }
        });
    }
}
