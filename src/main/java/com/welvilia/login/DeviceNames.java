/*
 * Builds and adjusts nicknames. A static initializer picks one random device name of the form
 * "Dev" plus four digits. Helpers add or remove a trailing '2' marker character. sanitizeName
 * trims a name, cuts it to seven characters and turns every non-letter, non-digit into '-'.
 */
package com.welvilia.login;

import android.text.TextUtils;

import app.welvilia.util.AppLog;

import com.welvilia.base.AppPreferences;

import java.util.Random;

public class DeviceNames
{
    /**
     * Set once when the class loads; sanitizeName uses it as the fallback for blank input.
     */
    private static String deviceName;

    static {
        generateDeviceName();
    }
    /**
     * Drops the final character whatever it is, so "Dev00422" becomes "Dev0042"; null or empty
     * input gives "" instead of throwing.
     */
    static public String stripCheckDigit(String str) {
        if (TextUtils.isEmpty(str))
            return "";
        return str.substring(0, str.length() - 1);
    }

    /**
     * Concatenation turns a null argument into "null2" rather than throwing.
     */
    static public String appendCheckDigit(String str) {
        str = str + Character.toString('2');
        AppLog.analytics("encodeNickname: " + str);
        return str;
    }

    static public String getDefaultNickname() {
        return appendCheckDigit(deviceName);
    }

    static public String getStoredNickname() {
        String nickname = AppPreferences.getLastNickname();
        return stripCheckDigit(nickname);
    }

    /**
     * Returns '0' for null or empty input, so callers never need their own length check.
     */
    static public char lastChar(String nickname) {
        if ((nickname == null) || (nickname.length() < 1))
            return '0';

        return  nickname.charAt(nickname.length()-1);
    }

    /**
     * Input must be non-null because trim is called on it. Example: "  a b!cdefgh" trims to ten
     * characters, is cut to "a b!cde", then becomes "a-b-cde".
     */
    static public String sanitizeName(String str)
    {
        str = str.trim();
        int len = str.length();
        StringBuilder sb = new StringBuilder();
        if (len < 1)
            sb.append(deviceName);
        else if (len > 7)
            sb.append(str.substring(0, 7));
        else
            sb.append(str);

        len = sb.length();
        for (int i = 0; i < len; i++) {
            char c = sb.charAt(i);
            if (!Character.isLetterOrDigit(c))
                sb.setCharAt(i, '-');
        }
        return sb.toString();
    }

    private static void generateDeviceName() {
        Random rand = new Random();
        // nextInt(9999) yields 0..9998, so id is 1..9999 and never 0; 42 is padded to "0042",
        // giving "Dev0042".
        int id = rand.nextInt(9999) + 1;
        String sNum = String.valueOf(id);
        if (sNum.length() < 4) {
            StringBuilder sb = new StringBuilder();
            int len = (4 - sNum.length());
            for (int i = 0; i < len; i++) {
                sb.append("0");
            }
            sb.append(sNum);
            sNum = sb.toString();
        }
        deviceName = "Dev" + sNum;
    }

    /**
     * A last character other than '2' is replaced by '2', so "Dev00427" becomes "Dev00422"; null
     * or empty input is returned unchanged.
     */
    static public String decodeNickname(String str) {
        if (TextUtils.isEmpty(str))
            return str;
        char c = str.charAt(str.length()-1);
        if (c != '2') {
            str = appendCheckDigit(str.substring(0, str.length()-1));
        }
        return str;
    }
}
