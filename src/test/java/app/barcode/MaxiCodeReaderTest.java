package app.barcode;

import static org.junit.Assert.assertEquals;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonEncoder;
import java.lang.reflect.Field;
import org.junit.Test;

public class MaxiCodeReaderTest {

    @Test
    public void decodesDrawnMode4Symbol() throws Exception {
        int[] cw = new int[144];
        java.util.Arrays.fill(cw, 33); // PAD in code set A
        cw[0] = 4; // mode 4
        String text = "HELLO";
        for (int i = 0; i < text.length(); i++) {
            cw[i + 1] = text.charAt(i) - 'A' + 1;
        }
        addEc(cw, 0, 1, 20, 10);
        addEc(cw, 20, 2, 62, 20);
        addEc(cw, 21, 2, 62, 20);
        // Module-to-bit layout of the symbol, from zxing's own parser table.
        Field f = Class.forName("com.google.zxing.maxicode.decoder.BitMatrixParser").getDeclaredField("BITNR");
        f.setAccessible(true);
        int[][] layout = (int[][]) f.get(null);
        BitMatrix image = new BitMatrix(130, 142);
        for (int y = 0; y < 33; y++) {
            for (int x = 0; x < 30; x++) {
                int bit = layout[y][x];
                if (bit == -1 || (bit >= 0 && ((cw[bit / 6] >> (5 - bit % 6)) & 1) != 0)) {
                    image.setRegion(5 + 4 * x + 2 * (y & 1), 5 + 4 * y, 4, 4);
                }
            }
        }
        assertEquals("HELLO", new MaxiCodeReader().decode(bitmap(image)).getText());
    }

    @Test(expected = NotFoundException.class)
    public void blankImageIsNotFound() throws Exception {
        new MaxiCodeReader().decode(bitmap(new BitMatrix(60, 60)));
    }

    private static void addEc(int[] cw, int start, int step, int n, int ec) {
        int[] block = new int[n];
        for (int i = 0; i < n; i++) {
            block[i] = cw[start + i * step];
        }
        new ReedSolomonEncoder(GenericGF.MAXICODE_FIELD_64).encode(block, ec);
        for (int i = 0; i < n; i++) {
            cw[start + i * step] = block[i];
        }
    }

    private static BinaryBitmap bitmap(BitMatrix m) {
        int[] px = new int[m.getWidth() * m.getHeight()];
        for (int i = 0; i < px.length; i++) {
            px[i] = m.get(i % m.getWidth(), i / m.getWidth()) ? 0xFF000000 : 0xFFFFFFFF;
        }
        return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(m.getWidth(), m.getHeight(), px)));
    }
}
