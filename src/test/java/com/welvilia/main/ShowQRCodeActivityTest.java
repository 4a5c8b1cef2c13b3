package com.welvilia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.welvilia.base.AppPreferences;
import com.welvilia.login.QrMsgCodec;
import com.welvilia.login.SocketLoginServer;
import com.welvilia.login.qrMsg.ConfirmMsg;
import com.welvilia.login.qrMsg.ConnectionMsg;
import com.welvilia.login.qrMsg.LoginMsg;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import app.model.EventBus;
import events.LoginSucceededEvent;
import app.welvilia.R;
import standin.StandInServer;

/**
 * The QR login screen against a mosquitto broker on a free loopback port; the sign-in goes to the
 * stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowQRCodeActivityTest {
    private static Process broker;
    private static String brokerUri;

    private ActivityController<ShowQRCodeActivity> controller;
    private StandInServer server;

    @BeforeClass
    public static void startBroker() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        File conf = File.createTempFile("mosquitto", ".conf");
        conf.deleteOnExit();
        Files.write(conf.toPath(), ("listener " + port + " 127.0.0.1\nallow_anonymous true\n").getBytes());
        broker = new ProcessBuilder("/usr/sbin/mosquitto", "-c", conf.getPath())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        brokerUri = "tcp://127.0.0.1:" + port;
        for (int i = 0; i < 100; i++) {
            try (Socket probe = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception notYet) {
                Thread.sleep(50);
            }
        }
        throw new IllegalStateException("mosquitto did not start");
    }

    @AfterClass
    public static void stopBroker() {
        broker.destroy();
    }

    @Before
    public void wifiBrokerAndStandInServer() throws Exception {
        AppPreferences.setQrBrokerUri(brokerUri);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        server = StandInServer.start();
        AppPreferences.setHttpServer(server.url());
    }

    @After
    public void closeScreen() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    @Test
    public void qrCodeCarriesTheSocketServerAndTheMqttTopic() throws Exception {
        ConnectionMsg[] shown = shownConnections();

        assertEquals(0, shown[0].p);
        assertEquals(new SocketLoginServer().getLocalIp(), shown[0].s);
        new Socket("127.0.0.1", shown[0].pt).close();
        assertEquals(1, shown[1].p);
        assertEquals(brokerUri, shown[1].s);
        assertTrue(shown[1].tp.startsWith("qrlogin/"));
        assertEquals(controller.get().getString(R.string.qr_login_sub_title),
                ((TextView) controller.get().findViewById(R.id.qrcode_sub_title)).getText().toString());
    }

    @Test
    public void offlineTheScreenShowsThePlaceholder() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        controller = Robolectric.buildActivity(ShowQRCodeActivity.class).setup();
        shadowOf(controller.get().getMainLooper()).idle();

        ImageView qr = controller.get().findViewById(R.id.qrcode_view);
        assertEquals(R.drawable.no_network, shadowOf(qr.getDrawable()).getCreatedFromResId());
        assertEquals(controller.get().getString(R.string.qr_no_network),
                ((TextView) controller.get().findViewById(R.id.qrcode_sub_title)).getText().toString());
    }

    /** Stands where the main screen listens for the QR login's result. */
    public static class MainScreenResult {
        final List<Object> results = new CopyOnWriteArrayList<>();

        public void onEventMainThread(LoginSucceededEvent event) {
            results.add(event);
        }
    }

    @Test
    public void socketClientSignsThePhoneInAndGetsTheConfirmation() throws Exception {
        ConnectionMsg[] shown = shownConnections();
        MainScreenResult mainScreen = new MainScreenResult();
        EventBus.register(mainScreen);
        try (Socket client = new Socket("127.0.0.1", shown[0].pt)) {
            new DataOutputStream(client.getOutputStream()).writeUTF(QrMsgCodec.toEncodedJson(login(server.authorize("qr@example.com", "Q", "R"), null)));
            waitForWaiting("SocketServerThread");
            DataInputStream in = new DataInputStream(client.getInputStream());
            idleUntil(() -> available(in));

            ConfirmMsg reply = new Gson().fromJson(QrMsgCodec.decode(in.readUTF()), ConfirmMsg.class);
            assertEquals(2, reply.t);
            assertEquals(0, reply.v);
            assertEquals("qr@example.com", AppPreferences.getLastEmail());
            assertEquals(1, mainScreen.results.size());
        } finally {
            EventBus.unregister(mainScreen);
        }
    }

    @Test
    public void socketServerRefusesAMessageThatIsNotALogin() throws Exception {
        ConnectionMsg[] shown = shownConnections();
        LoginMsg notALogin = login(server.authorize("qr@example.com", "Q", "R"), null);
        notALogin.t = 2;
        try (Socket client = new Socket("127.0.0.1", shown[0].pt)) {
            new DataOutputStream(client.getOutputStream()).writeUTF(QrMsgCodec.toEncodedJson(notALogin));
            waitForWaiting("SocketServerThread");
            shadowOf(controller.get().getMainLooper()).idle();

            assertTrue(server.received.isEmpty());
            assertEquals(0, client.getInputStream().available());
        }
    }

    @Test
    public void mqttClientSignsThePhoneInAndGetsTheConfirmation() throws Exception {
        ConnectionMsg[] shown = shownConnections();
        MqttClient client = new MqttClient(brokerUri, MqttClient.generateClientId(), new MemoryPersistence());
        client.connect();
        BlockingQueue<String> replies = new LinkedBlockingQueue<>();
        client.subscribe("client/reply", 1, (topic, message) -> replies.add(new String(message.getPayload())));
        client.publish(shown[1].tp, QrMsgCodec.toEncodedJson(login(server.authorize("qr@example.com", "Q", "R"), "client/reply")).getBytes(), 1, false);
        waitForWaiting("MqttClientWaitingThread");
        idleUntil(() -> !replies.isEmpty());

        ConfirmMsg reply = new Gson().fromJson(QrMsgCodec.decode(replies.take()), ConfirmMsg.class);
        assertEquals(0, reply.v);
        assertEquals(shown[1].tp, reply.tp);
        assertEquals("qr@example.com", AppPreferences.getLastEmail());
        client.disconnect();
        client.close();
    }

    private static LoginMsg login(String credential, String replyTopic) {
        LoginMsg msg = new LoginMsg();
        msg.t = 1;
        msg.c = credential;
        msg.tp = replyTopic;
        return msg;
    }

    /** Opens the screen and reads its QR code once it lists both ways in. */
    private ConnectionMsg[] shownConnections() throws Exception {
        controller = Robolectric.buildActivity(ShowQRCodeActivity.class).setup();
        ImageView qr = controller.get().findViewById(R.id.qrcode_view);
        ConnectionMsg[][] shown = new ConnectionMsg[1][];
        idleUntil(() -> {
            if (!(qr.getDrawable() instanceof BitmapDrawable)) return false;
            shown[0] = decode(((BitmapDrawable) qr.getDrawable()).getBitmap());
            return shown[0].length == 2;
        });
        return shown[0];
    }

    private static ConnectionMsg[] decode(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        try {
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(w, h, pixels)))).getText();
            assertTrue(text.startsWith("https://web.app.example/chome/chome.html?qr="));
            return new Gson().fromJson(QrMsgCodec.decode(text.substring(text.indexOf("?qr=") + 4)),
                    ConnectionMsg[].class);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static boolean available(DataInputStream in) {
        try {
            return in.available() > 0;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    private void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(controller.get().getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertFalse("timed out", System.currentTimeMillis() > end);
            Thread.sleep(20);
        }
    }

    /** Waits until the named thread of the app waits for the sign-in's outcome. */
    private static void waitForWaiting(String name) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (name.equals(t.getName()) && t.getState() == Thread.State.WAITING) return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError(name + " does not wait");
    }
}
