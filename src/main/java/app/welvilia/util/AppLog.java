package app.welvilia.util;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.Locale;

/**
 * The app's log: each line goes to logcat and into a bounded buffer of recent lines, which
 * buildReport hands to the support e-mail.
 */
public class AppLog {
    private static final String TAG = "WelviLia";
    private static final int MAX_LINES = 500;
    private static final ArrayDeque<String> recent = new ArrayDeque<>();

    public static void info(String format, Object... args) {
        write(Log.INFO, TAG, format, args);
    }

    public static void analytics(String format, Object... args) {
        write(Log.DEBUG, TAG, format, args);
    }

    public static void error(String format, Object... args) {
        write(Log.ERROR, TAG, format, args);
    }

    public static void warn(String message) {
        write(Log.WARN, TAG, message);
    }

    public static void logWithTag(String tag, String format, Object... args) {
        write(Log.INFO, tag, format, args);
    }

    public static StringBuffer buildReport() {
        StringBuffer report = new StringBuffer();
        synchronized (recent) {
            for (String line : recent) {
                report.append(line).append('\n');
            }
        }
        return report;
    }

    private static void write(int priority, String tag, String format, Object... args) {
        String message = args.length == 0 ? format : String.format(Locale.US, format, args);
        Log.println(priority, tag, message);
        synchronized (recent) {
            if (recent.size() == MAX_LINES) {
                recent.removeFirst();
            }
            recent.addLast(tag + ": " + message);
        }
    }
}
