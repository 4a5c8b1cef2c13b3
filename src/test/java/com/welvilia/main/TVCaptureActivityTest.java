package com.welvilia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.mylhyl.zxing.scanner.ScannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.welvilia.R;

@RunWith(RobolectricTestRunner.class)
public class TVCaptureActivityTest {

    @Test
    public void scannedTextComesBackAsTheResult() {
        TVCaptureActivity scan = Robolectric.buildActivity(TVCaptureActivity.class).setup().get();
        ScannerView scanner = scan.findViewById(R.id.scanner_view);
        scanner.handleDecode(new Result("https://web.app.example/chome/chome.html?qr=abc", null, null,
                BarcodeFormat.QR_CODE), null);

        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals("https://web.app.example/chome/chome.html?qr=abc",
                shadowOf(scan).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void closingReturnsCanceled() {
        TVCaptureActivity scan = Robolectric.buildActivity(TVCaptureActivity.class).setup().get();
        scan.findViewById(R.id.bt_close).performClick();

        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scan).getResultCode());
    }
}
