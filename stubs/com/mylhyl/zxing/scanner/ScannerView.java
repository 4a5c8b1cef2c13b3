// Stands in for zxingscanner's ScannerView (com.mylhyl:zxingscanner, not served): a camera preview
// that decodes codes. The camera device is not driven here; a decoded code comes in through
// handleDecode, the way the library's decode thread reports one, and goes to the listener while
// the view is resumed.
package com.mylhyl.zxing.scanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;

public class ScannerView extends FrameLayout {
    private ScannerOptions options;
    private OnScannerCompletionListener listener;
    private boolean resumed;

    public ScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScannerOptions(ScannerOptions options) {
        this.options = options;
    }

    public void setOnScannerCompletionListener(OnScannerCompletionListener listener) {
        this.listener = listener;
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void handleDecode(Result rawResult, Bitmap barcode) {
        if (resumed && listener != null && isScanned(rawResult)) {
            listener.onScannerCompletion(rawResult, ResultParser.parseResult(rawResult), barcode);
        }
    }

    /** The decoder looks only for the formats of the scan mode, when one is set. */
    private boolean isScanned(Result rawResult) {
        if (options == null || options.scanMode == null) {
            return true;
        }
        return java.util.Arrays.asList(options.scanMode).contains(rawResult.getBarcodeFormat());
    }
}
