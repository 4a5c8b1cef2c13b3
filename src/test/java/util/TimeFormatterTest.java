package util;

import static org.junit.Assert.assertEquals;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

public class TimeFormatterTest {
	@Test
	public void printsUnitsAndPadsToWidth() {
		StringWriter out = new StringWriter();
		PrintWriter pw = new PrintWriter(out);
		long millis = ((((9L * 24 + 23) * 60 + 59) * 60) + 1) * 1000 + 456;
		TimeFormatter.printTime(millis, pw);
		pw.print('|');
		TimeFormatter.printPadded(-1456, pw, 10);
		pw.print('|');
		TimeFormatter.printDelta(0, 5, pw);
		pw.flush();
		assertEquals("+9d23h59m1s456ms|  -1s456ms|--", out.toString());
	}
}
