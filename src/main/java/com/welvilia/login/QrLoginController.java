/*
 * Runs QR-code login. startLogin starts a local socket server when on Wi-Fi and connects an MQTT
 * client. Each channel that comes up is appended to a ConnectionMsg list, which QrMsgCodec encodes
 * and renders as a QR image. When a login message arrives over MQTT, a QrCodeLoginEvent is posted
 * and a worker thread waits on lock until the event listener records success or failure. It then
 * publishes a confirmation, disconnects and, on failure, restarts. Each public method returns at
 * once when QrMsgCodec.enabled is false.
 */
package com.welvilia.login;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import app.network.ConnectivityUtils;
import app.welvilia.R;
import app.welvilia.util.AppLog;
import app.welvilia.util.ErrorReporter;
import app.welvilia.util.ViewUtil;

import com.github.sumimakito.awesomeqr.AwesomeQRCode;
import com.welvilia.base.WelviLiaApp;
import com.welvilia.login.qrMsg.ConnectionMsg;
import com.welvilia.login.qrMsg.LoginMsg;

import java.util.ArrayList;
import java.util.List;

import app.model.EventBus;
import events.LoginFailedEvent;
import events.LoginSucceededEvent;
import events.QrCodeLoginEvent;

public class QrLoginController {
    public static class QrStartEvent {
    }

    public static class QrStopEvent {
    }

    /**
     * Null until startLogin creates it and set to null again by resetLogin, so
     * addConnectionAndShow is only valid between those calls.
     */
    private List<ConnectionMsg> connections;

    private SocketLoginServer socketServer = new SocketLoginServer();
    QrLoginManager mqttClient = new QrLoginManager();

    /**
     * Guards the answered handoff between the main-thread event handlers and the MQTT wait thread;
     * loggedIn is written before the lock is taken, and the waiter reads it only after being
     * woken.
     */
    Object lock = new Object();
    boolean loggedIn = false;
    boolean answered = false;

    /**
     * Appends the channel and re-renders the whole list, so the QR code always lists every channel
     * known so far.
     */
    final void addConnectionAndShow(ConnectionMsg connection, ImageView image) {
        if (!QrMsgCodec.enabled) {
            return;
        }
        connections.add(connection);
        String sText = QrMsgCodec.toEncodedJson(connections);
        showQrCode(sText, image);
    }

    final void postStopEvent() {
        if (!QrMsgCodec.enabled) {
            return;
        }
        EventBus.post(new QrStopEvent());
    }

    /**
     * Receives renderAsync results: a rendered bitmap is set on the image view through its
     * activity's UI thread and dropped if the view has no activity; a render error is only logged,
     * leaving the old image.
     */
    static class QrImageCallback implements AwesomeQRCode.Callback {
        final ImageView mQrImage;

        QrImageCallback(ImageView image) {
            mQrImage = image;
        }

        @Override
        public void onError(AwesomeQRCode.Renderer qrGenerator, Exception e) {
            AppLog.error("generate awesome qrcode error: " + e.getMessage());
            ErrorReporter.report(e);
        }

        @Override
        public void onRendered(AwesomeQRCode.Renderer qrGenerator, Bitmap bitmap) {
            Activity activity = ViewUtil.findActivity(mQrImage);
            if (activity != null) {
                activity.runOnUiThread(new QrImageUpdate(this, bitmap));
            }
        }

        static class QrImageUpdate implements Runnable {
            final QrImageCallback parent;
            final Bitmap bitmap;

            QrImageUpdate(QrImageCallback callback, Bitmap bmp) {
                parent = callback;
                bitmap = bmp;
            }

            @Override
            public void run() {
                parent.mQrImage.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Draws a 500-pixel code with the round launcher icon at 30% scale in its centre; the encoded
     * text is appended as the qr query value of the web URL.
     */
    public void showQrCode(String text, ImageView image) {
        if (!QrMsgCodec.enabled) {
            return;
        }
        Resources res = WelviLiaApp.getInstance().getResources();
        Bitmap logo = BitmapFactory.decodeResource(res, R.mipmap.ic_launcher_round);

        AwesomeQRCode.Renderer renderer = new AwesomeQRCode.Renderer();
        renderer.logo(logo)
                .logoMargin(0)
                .logoScale(0.30f)
                .contents("https://web.app.example/chome/chome.html?qr=" + text)
                .size(500)
                .margin(10).dotScale(1.0f)
                .renderAsync(new QrImageCallback(image));
    }

    /**
     * The handlers only wake a waiter once startListening has registered this listener; notify
     * wakes a single waiting thread.
     */
    private EventBus.EventListener eventListener = new EventBus.EventListener() {
        public void onEventMainThread(LoginSucceededEvent event) {
            loggedIn = true;
            synchronized (lock) {
                answered = true;
                lock.notify();
            }
        }

        public void onEventMainThread(LoginFailedEvent event) {
            loggedIn = false;
            synchronized (lock) {
                answered = true;
                lock.notify();
            }
        }
    };

    public void startListening() {
        if (!QrMsgCodec.enabled) {
            return;
        }
        EventBus.register(eventListener);
        socketServer.registerBus();
    }

    public void stopListening() {
        if (!QrMsgCodec.enabled) {
            return;
        }
        EventBus.unregister(eventListener);
        socketServer.unregisterBus();
    }

    /**
     * With no network, posts QrStopEvent and shows nothing. The socket channel is shown
     * immediately only on Wi-Fi and only if the server binds; the MQTT channel is added later in
     * onSuccess, so off Wi-Fi the code appears only after the broker connects.
     */
    public void startLogin(ImageView image) {
        if (!QrMsgCodec.enabled) {
            return;
        }
        if (!ConnectivityUtils.isNetworkConnected()) {
            postStopEvent();
            return;
        }

        EventBus.post(new QrStartEvent());

        connections = new ArrayList<>();

        if (ConnectivityUtils.isWifiConnected() && socketServer.startServer()) {
            ConnectionMsg cnn = QrMsgCodec.buildSocketConnection(socketServer);
            connections.add(cnn);
            String sContent = QrMsgCodec.toEncodedJson(connections);
            showQrCode(sContent, image);
        }

        mqttClient.setCallback(new MqttListener(this, image));
        mqttClient.connect();
    }

    /**
     * Drops the channel list and closes both transports; restartLogin calls this before starting
     * again.
     */
    public void resetLogin() {
        if (!QrMsgCodec.enabled) {
            return;
        }
        connections = null;
        socketServer.stopServer();
        mqttClient.disconnect();
    }

    public void restartLogin(ImageView image) {
        if (!QrMsgCodec.enabled) {
            return;
        }
        resetLogin();
        startLogin(image);
    }

    class MqttListener implements QrLoginManager.QrLoginCallback {
        final QrLoginController parent;
        final ImageView image;

        MqttListener(QrLoginController controller, ImageView image) {
            parent = controller;
            this.image = image;
        }

        @Override
        public void onSuccess() {
            // Adds the broker URI and this client's reply topic as a channel once the MQTT
            // connection succeeds.
            ConnectionMsg m = QrMsgCodec.buildMqttConnection(mqttClient);
            parent.addConnectionAndShow(m, image);
        }

        @Override
        public void onFailure() {
            postStopEvent();
        }

        @Override
        public void onTokenReceived(String msg) {
            LoginMsg lm = QrMsgCodec.parseLoginMsg(msg);
            if (lm != null) {
                AppLog.analytics("QrCodeLoginEvent mqtt");
                // answered is cleared before the event is posted so an earlier answer cannot
                // release the new wait; messages that fail to parse are ignored.
                answered = false;
                EventBus.post(new QrCodeLoginEvent(lm.c));
                Thread t = new Thread(new MqttWaitTask(this, lm), "MqttClientWaitingThread");
                t.start();
            }
        }

        class MqttWaitTask implements Runnable {
            final MqttListener parent;
            final LoginMsg message;

            MqttWaitTask(MqttListener caller, LoginMsg msg) {
                parent = caller;
                message = msg;
            }

            @Override
            public void run() {
                // parent.parent is the controller. If the wait is interrupted, the loop ends and
                // the confirmation is sent with whatever loggedIn holds.
                synchronized (parent.parent.lock) {
                    try {
                        while (!parent.parent.answered)
                            parent.parent.lock.wait();
                    } catch (InterruptedException e) {
                        AppLog.error("mqttclient wait exception: " + e.getMessage());
                        ErrorReporter.report(e);
                    }
                }
                // Non-legacy confirmation, so the reply topic is included; it is published on the
                // topic named in the login message.
                String msg = QrMsgCodec.buildConfirmMsg(parent.parent.loggedIn, false, parent.parent.mqttClient.getReplyTopic());
                parent.parent.mqttClient.publish(message.tp, msg);
                parent.parent.mqttClient.disconnect();
                // After a failure the whole cycle restarts, producing a fresh channel list and QR
                // code.
                if (!parent.parent.loggedIn) {
                    parent.parent.restartLogin(parent.image);
                }
            }
        }
    }
}
