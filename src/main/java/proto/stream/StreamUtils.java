package proto.stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class StreamUtils {
  /** Copies all of {@code in} to {@code out}; returns the number of bytes copied. */
  static long copy(InputStream in, OutputStream out) throws IOException {
    byte[] buf = new byte[8192];
    long total = 0;
    for (int n; (n = in.read(buf)) != -1; total += n) {
      out.write(buf, 0, n);
    }
    return total;
  }
}
