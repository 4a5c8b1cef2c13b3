/*
 * Encodes QR-login messages. Objects become compact Gson JSON, which is XORed with KEY and then
 * Base64-encoded with NO_WRAP; decode applies the same two steps in reverse. Builders fill
 * ConnectionMsg for a socket channel (p=0 with IP and port) or an MQTT channel (p=1 with broker
 * URI and reply topic), and ConfirmMsg replies with t=2. parseLoginMsg accepts only messages whose
 * t is 1.
 */
package com.welvilia.login;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.welvilia.base.AppPreferences;

import com.welvilia.login.qrMsg.ConfirmMsg;
import com.welvilia.login.qrMsg.ConnectionMsg;
import com.welvilia.login.qrMsg.LoginMsg;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class QrMsgCodec {
    /**
     * Checked by every entry point of QrLoginController; false turns QR login off.
     */
    public static boolean enabled = true;

    private static Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static String KEY = "XOR_KEY_PLACEHOLDER";

    /**
     * Null or empty input returns null; otherwise the XORed text is turned into bytes with the
     * platform default charset, the same one decode uses.
     */
    public static String encode(String d) {
        String result = null;

        if (!TextUtils.isEmpty(d)) {
            d = xorCipher(d, KEY.toCharArray());
            result = Base64.encodeToString(d.getBytes(), Base64.NO_WRAP);
        }

        return result;
    }

    /**
     * Returns null for empty input or for input that fails Base64 decoding, and never throws.
     */
    public static String decode(String d) {
        String result = null;

        if (!TextUtils.isEmpty(d)) {

            try {
                byte[] xd = Base64.decode(d, Base64.NO_WRAP);
                result = xorCipher(new String(xd), KEY.toCharArray());
            } catch (Exception e) {
                // do nothing
            }

        }
        return result;
    }

    /**
     * v is 0 for success and 1 for failure; a legacy (socket) confirmation leaves out the reply
     * topic.
     */
    public static String buildConfirmMsg(boolean loggedIn, boolean isLegacyVersion, String topic) {
        ConfirmMsg msg = new ConfirmMsg();
        msg.t = 2;
        msg.v = loggedIn ? 0 : 1;
        if (!isLegacyVersion) {
            msg.tp = topic;
        }
        String sMsg = gson.toJson(msg);
        return QrMsgCodec.toEncodedJson(sMsg);
    }

    public static ConnectionMsg buildMqttConnection(QrLoginManager mqttClient) {
        if (mqttClient == null) {
            return null;
        }
        ConnectionMsg cnn = new ConnectionMsg();
        cnn.t = 0;
        cnn.p = 1;
        cnn.s = getBrokerUri();
        cnn.tp = mqttClient.getReplyTopic();
        return cnn;
    }

    public static ConnectionMsg buildSocketConnection(SocketLoginServer server) {
        if (server == null) {
            return null;
        }
        ConnectionMsg cnn = new ConnectionMsg();
        cnn.t = 0;
        cnn.p = 0;
        cnn.s = server.getLocalIp();
        cnn.pt = server.getPort();
        return cnn;
    }

    public static String toEncodedJson(Object obj) {
        String str = toCompactJson(obj);
        return QrMsgCodec.encode(str);
    }

    /**
     * Strings pass through unchanged before whitespace removal; all whitespace goes, including
     * inside string values, so {"s": "a b"} becomes {"s":"ab"}.
     */
    public static String toCompactJson(Object obj) {
        if (obj == null)
            return null;

        String str;
        if (obj instanceof String)
            str = (String) obj;
        else
            str = gson.toJson(obj);

        if (TextUtils.isEmpty(str))
            return str;

        Pattern p = Pattern.compile("\\s*|\t|\r|\n");
        Matcher m = p.matcher(str);
        return m.replaceAll("");
    }

    /**
     * Input that fails decoding or JSON parsing, or whose t is not 1, yields null, and callers
     * skip it.
     */
    public static LoginMsg parseLoginMsg(String sMsg) {
        sMsg = QrMsgCodec.decode(sMsg);
        LoginMsg msg;
        try {
            msg = gson.fromJson(sMsg, LoginMsg.class);
        } catch (JsonParseException e) {
            return null;
        }
        if (msg == null || msg.t != 1)
            msg = null;
        return msg;
    }

    /**
     * The MQTT broker of the QR login: the app's setting, or the fixed broker when it is unset.
     */
    public static String getBrokerUri() {
        // An empty or unset preference falls back to the fixed broker URI.
        return StringUtils.defaultIfEmpty(AppPreferences.getQrBrokerUri(), "ssl://qrlogin.broker.example:8883");
    }

    /**
     * Each character is XORed with the key character at i modulo the key length; XOR is its own
     * inverse, so the same call encodes and decodes.
     */
    private static String xorCipher(String data, char[] key) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length(); i++) {
            char c = (char) (data.charAt(i) ^ key[i % key.length]);
            sb.append(c);
        }
        return sb.toString();
    }
}
