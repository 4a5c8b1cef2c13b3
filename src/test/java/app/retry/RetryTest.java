package app.retry;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class RetryTest {
  @Test
  public void retriesWithNextInputUntilCountRunsOut() {
    List<Integer> inputs = new ArrayList<>();
    String result = Retry.retry(3, 1, (Integer in) -> {
      inputs.add(in);
      return "fail" + in;
    }, (in, res) -> in * 2);
    assertEquals("fail4", result);
    assertEquals(List.of(1, 2, 4), inputs);
  }
}
