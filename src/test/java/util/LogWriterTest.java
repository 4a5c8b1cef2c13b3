package util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LogWriterTest {
	@Test
	public void logsEachLineAndSkipsEmptyOnes() throws Exception {
		LogWriter writer = new LogWriter("W");
		writer.write("one\n\ntw".toCharArray(), 0, 7);
		writer.write("o", 0, 1);
		writer.close();
		List<String> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("W")) {
			lines.add(item.msg);
		}
		assertEquals(List.of("one", "two"), lines);
	}
}
