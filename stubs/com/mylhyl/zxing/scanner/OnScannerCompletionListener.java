// Stands in for zxingscanner's OnScannerCompletionListener (com.mylhyl:zxingscanner, not served).
package com.mylhyl.zxing.scanner;

import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

public interface OnScannerCompletionListener {
    /** A code was decoded: its raw result, the result parsed by type, and its picture. */
    void onScannerCompletion(Result rawResult, ParsedResult parsedResult, Bitmap barcode);
}
