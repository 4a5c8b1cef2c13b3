/*
 * Decodes a MaxiCode symbol from an image in which the symbol fills the whole black area. The
 * binarized matrix is cut at the bounding box of its black pixels and resampled onto the 30 by 33
 * module grid, which goes to the ZXing MaxiCode Decoder. The result carries the decoded text and
 * raw bytes but no points, plus the error correction level as metadata when the decoder returns
 * one.
 */
package app.barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;

import java.util.Map;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;

import com.google.zxing.maxicode.decoder.Decoder;

public final class MaxiCodeReader implements Reader {
    private final Decoder decoder = new Decoder();
    /**
     * Shared empty array: the grid is sampled from a bounding box, so there are no finder points
     * to report.
     */
    private static final ResultPoint[] NO_POINTS = new ResultPoint[0];

    @Override
    public Result decode(BinaryBitmap image) throws NotFoundException, ChecksumException, FormatException {
        return decode(image, null);
    }

    @Override
    public Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints) throws NotFoundException, ChecksumException, FormatException {
        BitMatrix sampledBits = sampleBitMatrix(image.getBlackMatrix());
        DecoderResult decoderResult = this.decoder.decode(sampledBits, hints);
        Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), NO_POINTS, BarcodeFormat.MAXICODE);
        String ecLevel = decoderResult.getECLevel();
        if (ecLevel != null) {
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        return result;
    }

    @Override
    public void reset() {
    }

    private static BitMatrix sampleBitMatrix(BitMatrix image) throws NotFoundException {
        int[] rectangle = image.getEnclosingRectangle();
        // A null rectangle means the image has no black pixel at all, which is reported as not
        // found.
        if (rectangle == null) {
            throw NotFoundException.getNotFoundInstance();
        }
        int left = rectangle[0];
        int top = rectangle[1];
        int width = rectangle[2];
        int height = rectangle[3];
        BitMatrix bits = new BitMatrix(30, 33);
        for (int y = 0; y < 33; y++) {
            // Each row samples the middle of its band: with height 330 and top 0, iy is 5 for y 0
            // and 15 for y 1.
            int iy = (y * height + height / 2) / 33 + top;
            for (int x = 0; x < 30; x++) {
                // odd rows are shifted by half a module; the last one is kept inside the rectangle
                if (image.get(Math.min((x * width + width / 2 + (y & 1) * width / 2) / 30, width - 1) + left, iy)) {
                    bits.set(x, y);
                }
            }
        }
        return bits;
    }
}
