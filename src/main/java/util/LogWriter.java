/*
 * Writer that sends text to the Android debug log, one entry per line, building characters up
 * until a newline.
 */
package util;

import android.util.Log;

import java.io.Writer;

@Deprecated
public class LogWriter extends Writer {
	private final String tag;
	private StringBuilder buffer;

	public LogWriter(String tag) {
		buffer = new StringBuilder(128);
		this.tag = tag;
	}

	private void flushLine() {
		if (buffer.length() > 0) {
			Log.d(tag, buffer.toString());
			buffer.delete(0, buffer.length());
		}
	}

	@Override
	public void close() {
		flushLine();
	}

	@Override
	public void flush() {
		flushLine();
	}

	@Override
	public void write(char[] buffer, int offset, int count) {
		for (int i = 0; i < count; ++i) {
			char c = buffer[offset + i];
			if (c == '\n') {
				flushLine();
			} else {
				this.buffer.append(c);
			}
		}
	}
}
