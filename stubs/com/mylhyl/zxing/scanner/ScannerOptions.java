// Stands in for zxingscanner's ScannerOptions (com.mylhyl:zxingscanner, not served): the scanner's
// settings, kept as given.
package com.mylhyl.zxing.scanner;

import com.google.zxing.BarcodeFormat;

public class ScannerOptions {
    int frameWidth, frameHeight, frameCornerLength, frameCornerWidth, mediaResId, tipTextSize;
    boolean frameCornerInside, scanFullScreen, createQrThumbnail;
    BarcodeFormat[] scanMode;
    String tipText;

    public static class Builder {
        private final ScannerOptions options = new ScannerOptions();

        public Builder setFrameSize(int width, int height) {
            options.frameWidth = width;
            options.frameHeight = height;
            return this;
        }

        public Builder setMediaResId(int resId) { options.mediaResId = resId; return this; }
        public Builder setFrameCornerLength(int dp) { options.frameCornerLength = dp; return this; }
        public Builder setFrameCornerWidth(int dp) { options.frameCornerWidth = dp; return this; }
        public Builder setFrameCornerInside(boolean inside) { options.frameCornerInside = inside; return this; }
        public Builder setScanFullScreen(boolean full) { options.scanFullScreen = full; return this; }
        public Builder setCreateQrThumbnail(boolean create) { options.createQrThumbnail = create; return this; }
        public Builder setScanMode(BarcodeFormat... formats) { options.scanMode = formats; return this; }
        public Builder setTipText(String text) { options.tipText = text; return this; }
        public Builder setTipTextSize(int sp) { options.tipTextSize = sp; return this; }

        public ScannerOptions build() {
            return options;
        }
    }
}
