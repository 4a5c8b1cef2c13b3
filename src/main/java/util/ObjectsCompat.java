/*
 * Null-safe equality and hashing that use java.util.Objects from KitKat on and equivalent
 * hand-written code on older versions.
 */
package util;

import android.os.Build;

import java.util.Arrays;
import java.util.Objects;

public class ObjectsCompat {
	public static boolean equal(Object a, Object b) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			return Objects.equals(a, b);
		} else {
			return a == b || (a != null && a.equals(b));
		}
	}
	public static int hashAll(Object... objects) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			return Objects.hash(objects);
		} else {
			return Arrays.hashCode(objects);
		}
	}
	public static String toStringOr(Object o, String alternative) {
		return o != null ? o.toString() : alternative;
	}
}
