package app.datamatrix;

import static org.junit.Assert.assertEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.datamatrix.DataMatrixWriter;
import java.util.Collections;
import org.junit.Test;

public class DataMatrixReaderTest {

  @Test
  public void decodesWrittenSymbolByDetectorAndAsPureBarcode() throws Exception {
    BitMatrix m = new DataMatrixWriter().encode("Hello 123", BarcodeFormat.DATA_MATRIX, 120, 120);
    int[] px = new int[m.getWidth() * m.getHeight()];
    for (int i = 0; i < px.length; i++) {
      px[i] = m.get(i % m.getWidth(), i / m.getWidth()) ? 0xFF000000 : 0xFFFFFFFF;
    }
    BinaryBitmap image =
        new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(m.getWidth(), m.getHeight(), px)));

    assertEquals("Hello 123", new DataMatrixReader().decode(image).getText());
    assertEquals("Hello 123", new DataMatrixReader()
        .decode(image, Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText());
  }
}
