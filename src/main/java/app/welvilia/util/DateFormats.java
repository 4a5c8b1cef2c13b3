package app.welvilia.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import app.welvilia.R;
import com.welvilia.base.WelviLiaApp;

/**
 * Date texts of the app. Timestamps go into file names and stored message times, so their
 * pattern has no '_' (the file-name separator), no ':' and sorts in time order.
 */
public class DateFormats {
    private static final String STAMP = "yyyy-MM-dd-HH-mm-ss";

    public static String formatTimestamp(Date date) {
        return new SimpleDateFormat(STAMP, Locale.US).format(date);
    }

    public static String currentTimestamp() {
        return formatTimestamp(new Date());
    }

    /**
     * The date of a text formatTimestamp wrote; null for any other text.
     */
    public static Date parseStamp(String stamp) {
        try {
            return new SimpleDateFormat(STAMP, Locale.US).parse(stamp);
        } catch (ParseException e) {
            return null;
        }
    }

    /** A length in seconds as minutes and seconds, e.g. "02:05". */
    public static String formatDuration(long seconds) {
        return WelviLiaApp.getFormattedString(R.string.duration_format, seconds / 60, seconds % 60);
    }

    /** A date and time as the lists show them, in the user's locale. */
    public static String formatLogDate(Date date) {
        return date == null ? "" : java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM,
                java.text.DateFormat.SHORT).format(date);
    }
}
