package app.welvilia.util;

import android.util.Base64;

import com.welvilia.base.WelviLiaApp;

import java.nio.charset.StandardCharsets;

import app.welvilia.R;

/**
 * The app's own text encoding: UTF-8 bytes XORed with a repeating key, then Base64.
 */
public class XorCipher {

    public static String encryptString(String plain, String key) {
        return Base64.encodeToString(xor(plain.getBytes(StandardCharsets.UTF_8), key), Base64.DEFAULT);
    }

    public static String decryptString(String encoded, String key) {
        return new String(xor(Base64.decode(encoded, Base64.DEFAULT), key), StandardCharsets.UTF_8);
    }

    public static String decrypt(String encoded, String key) {
        return decryptString(encoded, key);
    }

    /**
     * The key of the app's own resources.
     */
    public static String deriveKey() {
        return WelviLiaApp.getStringOrNull(R.string.hiding_util_encode);
    }

    private static byte[] xor(byte[] data, String key) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ k[i % k.length]);
        }
        return out;
    }
}
