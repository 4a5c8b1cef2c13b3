package com.welvilia.login;

import app.welvilia.util.AppLog;
import app.welvilia.util.ErrorReporter;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The MQTT side of the QR login: connects to the broker, listens on a reply topic of its own (the
 * one the QR code names), hands each message there to the callback and publishes the replies.
 */
public class QrLoginManager {
    public interface QrLoginCallback {
        /** Connected and listening on the reply topic. */
        void onSuccess();

        void onFailure();

        /** A message arrived on the reply topic. */
        void onTokenReceived(String msg);
    }

    private QrLoginCallback callback;
    private MqttAsyncClient client;
    private String replyTopic;

    public QrLoginManager() {
    }

    public void setCallback(QrLoginCallback callback) {
        this.callback = callback;
    }

    public String getReplyTopic() {
        return replyTopic;
    }

    public synchronized void connect() {
        replyTopic = "qrlogin/" + UUID.randomUUID();
        try {
            client = new MqttAsyncClient(QrMsgCodec.getBrokerUri(), MqttAsyncClient.generateClientId(),
                    new MemoryPersistence());
            client.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                    AppLog.info("qr login mqtt connection lost: %s", cause);
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    callback.onTokenReceived(new String(message.getPayload(), StandardCharsets.UTF_8));
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
            MqttConnectOptions options = new MqttConnectOptions();
            options.setCleanSession(true);
            final MqttAsyncClient connecting = client;
            client.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    try {
                        connecting.subscribe(replyTopic, 1, null, subscribeListener);
                    } catch (MqttException e) {
                        onFailure(token, e);
                    }
                }

                @Override
                public void onFailure(IMqttToken token, Throwable e) {
                    AppLog.error("qr login mqtt connect failed: " + e);
                    callback.onFailure();
                }
            });
        } catch (MqttException e) {
            ErrorReporter.report(e);
            callback.onFailure();
        }
    }

    private final IMqttActionListener subscribeListener = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken token) {
            callback.onSuccess();
        }

        @Override
        public void onFailure(IMqttToken token, Throwable e) {
            AppLog.error("qr login mqtt subscribe failed: " + e);
            callback.onFailure();
        }
    };

    public synchronized void publish(String topic, String msg) {
        try {
            client.publish(topic, msg.getBytes(StandardCharsets.UTF_8), 1, false);
        } catch (MqttException e) {
            ErrorReporter.report(e);
        }
    }

    public synchronized void disconnect() {
        if (client == null) {
            return;
        }
        try {
            if (client.isConnected()) {
                client.disconnect();
            }
        } catch (MqttException e) {
            AppLog.info("qr login mqtt disconnect: %s", e);
        }
        client = null;
    }
}
