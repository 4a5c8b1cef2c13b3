/*
 * Serves one protobuf message as a single-pass byte stream for gRPC. It holds either the
 * unserialized message or, once reading has begun, a ByteArrayInputStream of its bytes, and ends
 * when both are null. drainTo and a large enough read write the message straight out without an
 * intermediate array, while smaller reads fall back to buffered bytes. requireMessage returns the
 * message only before any reading or draining.
 */
package proto.stream;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;

import io.grpc.Drainable;
import io.grpc.KnownLength;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An {@link InputStream} that serializes a protobuf message on demand.
 */
final class MessageInputStream extends InputStream
    implements Drainable, KnownLength {

  /**
   * Set to null once the message is drained or serialized.
   */
  private MessageLite message;
  private final Parser<?> parser;
  private ByteArrayInputStream bufferedStream;

  MessageInputStream(MessageLite message, Parser<?> parser) {
    this.message = message;
    this.parser = parser;
  }

  @Override
  public int drainTo(OutputStream out) throws IOException {
    int written;
    if (message != null) {
      // Size is taken before writeTo so the full message counts as written.
      written = message.getSerializedSize();
      message.writeTo(out);
      message = null;
    } else if (bufferedStream != null) {
      // Message was already turned into bytes, copy what is left.
      written = (int) StreamUtils.copy(bufferedStream, out);
      bufferedStream = null;
    } else {
      written = 0;
    }
    return written;
  }

  @Override
  public int available() {
    if (message != null) {
      // Before serialization this is the full size, e.g. a 10-byte message reports 10.
      return message.getSerializedSize();
    } else if (bufferedStream != null) {
      return bufferedStream.available();
    } else {
      return 0;
    }
  }

  MessageLite requireMessage() {
    if (message == null) {
      throw new IllegalStateException("message not available");
    }
    return message;
  }

  Parser<?> getParser() {
    return parser;
  }

  @Override
  public int read() {
    if (message != null) {
      // The first single-byte read serializes the whole message once; later reads draw from the
      // buffer.
      byte[] bytes = message.toByteArray();
      bufferedStream = new ByteArrayInputStream(bytes);
      message = null;
    }

    if (bufferedStream != null) {
      return bufferedStream.read();
    }
    return -1; // There is no more data.
  }

  @Override
  public int read(byte[] buffer, int offset, int length) throws IOException {
    if (message != null) {
      int size = message.getSerializedSize();
      // When getSerializedSize() gives 0 the stream ends at once, returning -1 rather than 0.
      if (size == 0) {
        message = null;
        bufferedStream = null;
        return -1;
      } else if (length >= size) {
        // Example: size 20 and length 64 write 20 bytes at offset and return 20, and the next call
        // returns -1; checkNoSpaceLeft checks that exactly size bytes were written.
        CodedOutputStream output = CodedOutputStream.newInstance(buffer, offset, size);
        message.writeTo(output);
        output.flush();
        output.checkNoSpaceLeft();
        message = null;
        bufferedStream = null;
        return size;
      } else {
        // Example: size 20 and length 8 buffer all 20 bytes, return 8 now and leave 12 for later
        // reads.
        bufferedStream = new ByteArrayInputStream(message.toByteArray());
        message = null;
      }
    }

    if (bufferedStream != null) {
      return bufferedStream.read(buffer, offset, length);
    }
    return -1; // There is no more data.
  }
}
