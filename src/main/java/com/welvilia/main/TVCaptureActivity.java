package com.welvilia.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import app.welvilia.R;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.mylhyl.zxing.scanner.ScannerOptions;
import com.mylhyl.zxing.scanner.ScannerView;
import com.welvilia.base.VFragmentActivity;

import k7.q_2;

/**
 * Scanner screen that finishes with the decoded text, or with code 0 when closed by the button.
 */
public class TVCaptureActivity extends VFragmentActivity {
    @BindView(R.id.scanner_view)
    ScannerView _scannerView;

    public TVCaptureActivity() {
    }

    @Override
    protected void onViewsBound() {
        ScannerOptions.Builder scannerOptions = new ScannerOptions.Builder();
        // Scanner options in this form work on QR codes only, so other barcode formats are never
        // reported.
        scannerOptions.f(256, 256).g(R.raw.qr_beep).d(22).e(2).c(true).h(true).b(false).i(BarcodeFormat.QR_CODE).j(this.getResources().getString(R.string.qr_scan_prompt)).k(16);
        this._scannerView.setScannerOptions(scannerOptions.a());
        // The first decode finishes the activity, so it reports at most one result.
        this._scannerView.h(new g8.a_2() {
            @Override
            public void a(Result result, q_2 parsedResult, Bitmap barcode) {
                Intent intent = TVCaptureActivity.this.getIntent();
                // The caller reads the decoded text from the "result" extra.
                intent.putExtra("result", result.f());
                // -1 is Activity.RESULT_OK; close() uses 0, which is RESULT_CANCELED.
                TVCaptureActivity.this.setResult(-1, intent);
                TVCaptureActivity.this.finish();
            }
        });
    }

    @OnClick({R.id.bt_close})
    void close() {
        this.setResult(0, this.getIntent());
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onViewsBound runs after super.onCreate, so _scannerView must already be bound by then.
        this.onViewsBound();
    }

    @Override
    protected void onPause() {
        // The scanner is paused before super.onPause and resumed before super.onResume, so it
        // works only while the activity is in the foreground.
        this._scannerView.f();
        super.onPause();
    }

    @Override
    protected void onResume() {
        this._scannerView.g();
        super.onResume();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_custom_capture;
    }
}
