/*
 * Shows a full-screen QR scanner and returns the decoded text through the activity result.
 * onCreate configures the scanner view. Its completion listener writes the text into the launching
 * intent under "result" and finishes with RESULT_OK, while the close button finishes with cancel.
 * The scanner is paused and resumed along with the activity.
 */
package com.welvilia.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import app.welvilia.R;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.mylhyl.zxing.scanner.OnScannerCompletionListener;
import com.mylhyl.zxing.scanner.ScannerOptions;
import com.mylhyl.zxing.scanner.ScannerView;
import com.welvilia.base.VFragmentActivity;

/**
 * Scanner screen that finishes with the decoded text, or with RESULT_CANCELED when closed by the button.
 */
public class TVCaptureActivity extends VFragmentActivity {
    @BindView(R.id.scanner_view)
    ScannerView _scannerView;

    public TVCaptureActivity() {
    }

    @Override
    protected void onViewsBound() {
        ScannerOptions.Builder scannerOptions = new ScannerOptions.Builder();
        // Only QR codes are decoded, with a 256 by 256 frame drawn but scanning over the full
        // screen; no thumbnail is made, and the sound comes from the raw resource.
        scannerOptions.setFrameSize(256, 256).setMediaResId(R.raw.qr_beep).setFrameCornerLength(22).setFrameCornerWidth(2).setFrameCornerInside(true).setScanFullScreen(true).setCreateQrThumbnail(false).setScanMode(BarcodeFormat.QR_CODE).setTipText(this.getResources().getString(R.string.qr_scan_prompt)).setTipTextSize(16);
        this._scannerView.setScannerOptions(scannerOptions.build());
        this._scannerView.setOnScannerCompletionListener(new OnScannerCompletionListener() {
            @Override
            public void onScannerCompletion(Result result, ParsedResult parsedResult, Bitmap barcode) {
                // Reuses the launching intent, so the caller gets its own extras back along with
                // "result".
                Intent intent = TVCaptureActivity.this.getIntent();
                intent.putExtra("result", result.getText());
                TVCaptureActivity.this.setResult(RESULT_OK, intent);
                TVCaptureActivity.this.finish();
            }
        });
    }

    @OnClick({R.id.bt_close})
    void close() {
        this.setResult(RESULT_CANCELED, this.getIntent());
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.onViewsBound();
    }

    @Override
    protected void onPause() {
        // Forwarded so the scanner stops and restarts with the activity's visible lifetime.
        this._scannerView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        this._scannerView.onResume();
        super.onResume();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_custom_capture;
    }
}
