/*
 * Loads shared color and padding values from app resources in a static initializer. That runs when
 * the class is first used, so WelviLiaApp must have set its resources by then.
 */
package com.welvilia.base;

import android.provider.Settings;

import app.welvilia.R;

public class UiDefaults {
    public static boolean isDebug;
    public static int globalPadding;
    public static int globalPaddingPx;
    public static int textWhite;
    public static boolean defaultFlag = true;

    static {
        WelviLiaApp.getAppResources().getColor(R.color.text_dark);
        WelviLiaApp.getAppResources().getColor(R.color.text_light);
        textWhite = WelviLiaApp.getAppResources().getColor(R.color.text_white);
        // globalPadding and globalPaddingPx both hold the pixel size of global_padding, read once
        // through the WelviLiaApp helper and once directly.
        globalPadding = WelviLiaApp.getDimensionPixels(R.dimen.global_padding);
        WelviLiaApp.getDimensionPixels(R.dimen.global_padding_big);
        globalPaddingPx = WelviLiaApp.getAppResources().getDimensionPixelSize(R.dimen.global_padding);
        WelviLiaApp.getAppResources().getDimensionPixelSize(R.dimen.global_padding_small);
        WelviLiaApp.getAppResources().getDimensionPixelSize(R.dimen.global_large_padding);
    }

    public static void readAndroidId() {
        Settings.Secure.getString(WelviLiaApp.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
