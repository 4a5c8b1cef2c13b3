package app.welvilia.util;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

/**
 * Conversions of stored and transmitted values.
 */
public class ValueUtils {

    public static String booleanToString(boolean value) {
        return value ? "1" : "0";
    }

    /**
     * True for any value other than null, "" and "0"; "1" and "2" both count as on.
     */
    public static boolean isNotZeroString(String value) {
        return value != null && !value.isEmpty() && !"0".equals(value);
    }

    /**
     * True for a one-digit flag value such as "0", "1" or "2".
     */
    public static boolean isDigitFlag(String value) {
        return value != null && value.length() == 1 && Character.isDigit(value.charAt(0));
    }

    /** No map (an event without parameters) gives no bundle. */
    public static Bundle mapToBundle(Map<String, String> map) {
        if (map == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        return bundle;
    }

    /**
     * Equality of values as stored in a JSON document: whole numbers compare by value whatever
     * their Java type (a stored int reads back as a long), lists element by element.
     */
    public static boolean jsonEquals(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).longValue() == ((Number) b).longValue()
                    && ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        if (a instanceof List && b instanceof List) {
            List<?> la = (List<?>) a;
            List<?> lb = (List<?>) b;
            if (la.size() != lb.size()) {
                return false;
            }
            for (int i = 0; i < la.size(); i++) {
                if (!jsonEquals(la.get(i), lb.get(i))) {
                    return false;
                }
            }
            return true;
        }
        return a == null ? b == null : a.equals(b);
    }
}
