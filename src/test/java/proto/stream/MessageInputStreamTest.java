package proto.stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.protobuf.StringValue;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class MessageInputStreamTest {
  @Test
  public void drainAndReadGiveSerializedBytes() throws Exception {
    StringValue message = StringValue.of("hello protobuf");
    byte[] expected = message.toByteArray();

    ByteArrayOutputStream drained = new ByteArrayOutputStream();
    MessageInputStream whole = new MessageInputStream(message, StringValue.parser());
    assertEquals(expected.length, whole.drainTo(drained));
    assertArrayEquals(expected, drained.toByteArray());
    assertEquals(-1, whole.read());

    // One byte read buffers the message; draining then copies the rest.
    MessageInputStream partly = new MessageInputStream(message, StringValue.parser());
    ByteArrayOutputStream rest = new ByteArrayOutputStream();
    rest.write(partly.read());
    assertEquals(expected.length - 1, partly.drainTo(rest));
    assertArrayEquals(expected, rest.toByteArray());
  }
}
