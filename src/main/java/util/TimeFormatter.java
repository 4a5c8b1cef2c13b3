package util;

import java.io.PrintWriter;

/**
 * Utility class for printing elapsed times.
 */
public final class TimeFormatter {
	// constants for patterns
	private static final int SECONDS_PER_MINUTE = 60;
	private static final int MINUTES_PER_HOUR = 60;
	private static final int HOURS_PER_DAY = 24;
	private static final int MILLIS_PER_SECONDS = 1000;
	/**
	 * Guards the shared buffer. formatTime may only run while holding this lock, as printPadded
	 * does.
	 */
	private static final Object lock = new Object();
	/**
	 * 24 chars fits any unpadded output. formatTime grows the buffer for wider pads.
	 */
	private static char[] buffer = new char[24];

	/**
	 * Prints the time elapsed between start and end as a compact String, or "--" if end is 0.
	 * <p/>
	 * Example: +9d23h59m1s456ms
	 *
	 * @param end
	 *            the end instant in time.
	 * @param start
	 *            the start instant in time.
	 * @param pw
	 *            the {@link PrintWriter} to print to.
	 */
	public static void printDelta(final long end, final long start, final PrintWriter pw) {
		if (end == 0)
			pw.print("--");
		else
			printPadded(end - start, pw, 0);
	}

	public static void printTime(long millis, PrintWriter pw) {
		printPadded(millis, pw, 0);
	}
	/**
	 * Print out a long of elapsed milliseconds in a human readable format
	 * [+/-][Xd][Yh][Zm][Ws]Mms
	 *
	 * @param millis
	 *            elapsed milliseconds
	 * @param pw
	 *            {@link PrintWriter}.
	 * @param pad
	 *            pad the output with leading spaces to this width and zero pad the fields.  Use 0 for no padding
	 */
	public static void printPadded(long millis, PrintWriter pw, int pad) {
		synchronized (lock) {
			int len = formatTime(millis, pad);
			pw.print(new String(buffer, 0, len));
		}
	}

	private static int formatTime(long duration, int pad) {
		if (buffer.length < pad)
			buffer = new char[pad];
		final char[] buf = buffer;
		// Zero prints a bare "0" with no sign or unit, after leading spaces up to the pad width.
		if (duration == 0) {
			int pos = pad-1;
			if (pad > 0)  {
				while (pos > 0) {
					--pos;
					buf[pos] = ' ';
				}
			}

			buf[Math.max(pad - 1, 0)] = '0';
			return Math.max(pad, 1);
		}

		long diffTime;
		char prefix;
		if (duration > 0) {
			diffTime = duration;
			prefix = '+';
		} else {
			diffTime = -duration;
			prefix = '-';
		}
		int millis = (int)(diffTime % MILLIS_PER_SECONDS);
		int seconds = (int) Math.floor(diffTime / MILLIS_PER_SECONDS);
		int minutes = 0;
		int hours = 0;
		int days = 0;

		// move the elapsed into hours, minutes
		if (seconds >= SECONDS_PER_MINUTE * MINUTES_PER_HOUR * HOURS_PER_DAY) {
			days = seconds / (SECONDS_PER_MINUTE * MINUTES_PER_HOUR * HOURS_PER_DAY);
			seconds = seconds - (days * SECONDS_PER_MINUTE * MINUTES_PER_HOUR * HOURS_PER_DAY);
		}
		if (seconds >= SECONDS_PER_MINUTE * MINUTES_PER_HOUR) {
			hours = seconds / (SECONDS_PER_MINUTE * MINUTES_PER_HOUR);
			seconds = seconds - (hours * SECONDS_PER_MINUTE * MINUTES_PER_HOUR);
		}

		if (seconds >= SECONDS_PER_MINUTE) {
			minutes = seconds / SECONDS_PER_MINUTE;
			seconds = seconds - (minutes * SECONDS_PER_MINUTE);
		}
		// pad for easy alignment of basic numbers
		int w = 0;
		int pos = 0;
		// Computes the printed width with the same rules as appendUnit and prepends spaces, so
		// values line up on the right.
		if (pad != 0) {
			w = unitWidth(days, 1, false, 0);
			w += unitWidth(hours, 1, w > 0, 2);
			w += unitWidth(minutes, 1, w > 0, 2);
			w += unitWidth(seconds, 1, w > 0, 2);
			w += unitWidth(millis, 2, true, w > 0 ? 3 : 0) + 1;
			while (w < pad) {
				buf[pos] = ' ';
				++pos;
				++w;
			}
		}
		buf[pos] = prefix;
		++pos;
		int oldpos = pos;
		// True when no padding is wanted. Fields are then not zero-filled.
		boolean unpadded = pad == 0;
		pos = appendUnit(buf, days, 'd', pos, false, 0);
		pos = appendUnit(buf, hours, 'h', pos, pos != oldpos, unpadded ? 0 : 2);
		pos = appendUnit(buf, minutes, 'm', pos, pos != oldpos, unpadded ? 0 : 2);
		pos = appendUnit(buf, seconds, 's', pos, pos != oldpos, unpadded ? 0 : 2);
		// Milliseconds are always printed. This writes the 'm' and the next line adds the 's'.
		pos = appendUnit(buf, millis, 'm', pos, true, unpadded || pos == oldpos ? 0 : 3);

		buf[pos] = 's';
		pos++;
		return pos;
	}
	// Width of a unit's digits plus its suffix, or 0 if the unit is not printed
	private static int unitWidth(int val, int suffixLen, boolean alwaysShow, int minPrecision) {
		int len = 0;
		if (val > 99 || (alwaysShow && minPrecision >= 3)) {
			len = suffixLen + 3;
		} else if (val > 9 || (alwaysShow && minPrecision >= 2)) {
			len = suffixLen + 2;
		} else if (alwaysShow || val > 0) {
			len = suffixLen + 1;
		}
		return len;
	}

	private static int appendUnit(final char[] buf, int val, final char unit, int pos,
			boolean always, int precision) {
		if (always || val > 0) {
            final int startPos = pos;
            if (val > 99 || (always && precision >= 3)) {
                int hundreds = val/100;
                buf[pos] = (char) (hundreds+'0');
                ++pos;
                val -= (hundreds*100);
            }
            // Once a hundreds digit is written, the tens digit is always written too, e.g. 105
            // gives "105", not "15".
            if (val > 9 || (always && precision >= 2) || pos != startPos) {
                int tens = val/10;
                buf[pos] = (char) (tens+'0');
                ++pos;
                val -= (tens*10);
            }
            buf[pos] = (char) (val+'0');
            ++pos;
            buf[pos] = unit;
            ++pos;
        }
        return pos;
	}
}
