// Stands in for AwesomeQRCode (com.github.SumiMakito:AwesomeQRCode, served only from JitPack): its
// Renderer draws the QR code that zxing core encodes, dots scaled, the logo in the middle.
package com.github.sumimakito.awesomeqr;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class AwesomeQRCode {
    private static final Executor RENDER_THREAD = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "AwesomeQRCode");
            t.setDaemon(true);
            return t;
        }
    });

    public interface Callback {
        void onRendered(Renderer renderer, Bitmap bitmap);

        void onError(Renderer renderer, Exception e);
    }

    public static class Renderer {
        private String contents;
        private int size = 800;
        private int margin = 20;
        private float dotScale = 0.3f;
        private Bitmap logo;
        private int logoMargin = 10;
        private float logoScale = 0.2f;

        public Renderer contents(String contents) { this.contents = contents; return this; }
        public Renderer size(int size) { this.size = size; return this; }
        public Renderer margin(int margin) { this.margin = margin; return this; }
        public Renderer dotScale(float dotScale) { this.dotScale = dotScale; return this; }
        public Renderer logo(Bitmap logo) { this.logo = logo; return this; }
        public Renderer logoMargin(int logoMargin) { this.logoMargin = logoMargin; return this; }
        public Renderer logoScale(float logoScale) { this.logoScale = logoScale; return this; }

        public Bitmap render() throws WriterException {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.MARGIN, 0);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            BitMatrix matrix = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, 0, 0, hints);
            int modules = matrix.getWidth();
            int unit = Math.max(1, (size - 2 * margin) / modules);
            int offset = (size - unit * modules) / 2;
            int dot = Math.max(1, Math.round(unit * dotScale));
            int inset = (unit - dot) / 2;
            int[] pixels = new int[size * size];
            java.util.Arrays.fill(pixels, Color.WHITE);
            for (int my = 0; my < modules; my++) {
                for (int mx = 0; mx < modules; mx++) {
                    if (!matrix.get(mx, my)) continue;
                    int x0 = offset + mx * unit + inset, y0 = offset + my * unit + inset;
                    for (int y = y0; y < y0 + dot; y++) {
                        java.util.Arrays.fill(pixels, y * size + x0, y * size + x0 + dot, Color.BLACK);
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
            if (logo != null && logoScale > 0) {
                int side = (int) (unit * modules * logoScale);
                int left = (size - side) / 2;
                Canvas canvas = new Canvas(bitmap);
                Paint white = new Paint();
                white.setColor(Color.WHITE);
                canvas.drawRect(left - logoMargin, left - logoMargin, left + side + logoMargin,
                        left + side + logoMargin, white);
                canvas.drawBitmap(logo, null, new Rect(left, left, left + side, left + side), null);
            }
            return bitmap;
        }

        /**
         * Renders off the calling thread, one picture after another in the order asked, and hands the
         * picture, or the failure, to the callback.
         */
        public void renderAsync(final Callback callback) {
            RENDER_THREAD.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        callback.onRendered(Renderer.this, render());
                    } catch (Exception e) {
                        callback.onError(Renderer.this, e);
                    }
                }
            });
        }
    }
}
