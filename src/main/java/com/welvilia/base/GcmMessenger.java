/*
 * Builds FCM send payloads and hands them to RequestSender, and manages a per-account topic
 * subscription. subscribeToTopic derives the topic from the last signed-in email and keeps it in a
 * static field, which every topic send uses as its "to" target. Until that runs, the topic is
 * null. The authorization headers are also static but are filled only by the constructor, so
 * getHeaders returns null until an instance exists, and each new instance replaces the shared map.
 */
package com.welvilia.base;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.network.RequestSender;
import app.welvilia.util.AppLog;
import app.welvilia.util.ErrorReporter;
import app.welvilia.util.XorCipher;

import org.apache.commons.lang3.StringUtils;

public class GcmMessenger {
	private static String topic;
	private static Map<String, String> headers;
	public final static String apiKey = XorCipher.decrypt("6czfwdXu8FknRix+UCVIA+IubJq62cQ5yfDe0Ef6MhCKH/MGSVFc2C7w1L0a1fpk0gNkVC5aIxtTG9c39Xkxj2+n5Is8kJLLLt0cOChhBxes8zxD+UO7wCrF75ICY2JmNeXOXUVH7ohUmp7c9rSUu1qBVGNXGuGgF2s9vkz18u233zy87E/DRL9wB9q6sbS8sVm+14TEvD7=", XorCipher.deriveKey());
	public GcmMessenger() {
		headers = new HashMap<>();
		headers.put("Authorization", "key=" + apiKey);
		headers.put("Content-Type", "application/json");
	}

	public static Map<String, String> getHeaders() {
		return headers;
	}

	public static String getEndpointUrl() {
		return "https://fcm.googleapis.com/fcm/send";
	}

	public static String getTopic() {
		return topic;
	}

	public static void sendEmptyMessage() {
		sendMessageToTopic("", "", false);
	}

	public static boolean sendMessage(String deviceKey, String msg) {
		return sendMessageWithTtl(deviceKey, msg, 0, false);
	}

	/**
	 * Returns true as soon as the payload is handed to RequestSender.sendGcm, and false only when
	 * building or handing it off throws. ttl is sent unchanged, so the 0 passed by sendMessage and
	 * sendMessageToTopic goes out as time_to_live 0.
	 */
	public static boolean sendMessageWithTtl(String deviceKey, String msg, int ttl, boolean canResend) {
		try {
			AppLog.info("send gcm message size %d", StringUtils.isEmpty(msg) ? 0 : msg.length());
			JSONObject jObject = new JSONObject();
			JSONObject jData = new JSONObject();
			jData.put("message", msg);
			jObject.put("to", deviceKey);
			jObject.put("data", jData);
			jObject.put("priority", "high");
			jObject.put("time_to_live", ttl);
			RequestSender.sendGcm(jObject, canResend);
			return true;
		}
		catch (Exception e) {
			ErrorReporter.report(e);
		}
		return false;
	}

	/**
	 * This sends to the subscribed topic, not to deviceKey: deviceKey becomes the start of the
	 * message text, and resending is allowed.
	 */
	public static boolean sendMessageToDevice(String deviceKey, String msg) {
		return sendMessageToTopic(deviceKey, msg, true);
	}

	/**
	 * prefix is put before the message text, and the topic becomes the FCM "to" field.
	 */
	public static boolean sendMessageToTopic(String prefix, String msg, boolean canResend) {
		return sendMessageWithTtl(getTopic(), prefix + msg, 0, canResend);
	}

	public static void subscribeToTopic() {
		if (!DeviceCapabilities.hasPlayServices()) {
			return;
		}
		String email = AppPreferences.getLastEmail();
		if (StringUtils.isEmpty(email)) {
			return;
		}
		topic = "/topics/" + email.replace("@", "%");
		FirebaseMessaging fm = FirebaseMessaging.getInstance();
		fm.subscribeToTopic(topic);
		AppLog.info("FCM subscribe to topic %s", topic);
	}

	public static void unsubscribeFromTopic() {
		// Does nothing when subscribeToTopic has not set a topic in this process.
		if (!DeviceCapabilities.hasPlayServices() || StringUtils.isEmpty(topic)) {
			return;
		}
		FirebaseMessaging fm = FirebaseMessaging.getInstance();
		fm.unsubscribeFromTopic(topic);
		AppLog.info("GCM unsubscribe to topic %s", topic);
	}

	public void start() {
		subscribeToTopic();
	}
}
