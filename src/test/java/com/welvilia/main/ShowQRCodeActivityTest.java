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
import com.google.zxing.DecodeHintType;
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
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Collections;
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
            sendLogin(client);
            waitFor("SocketServerThread", Thread.State.WAITING);

            ConfirmMsg reply = confirmation(client);
            assertEquals(2, reply.t);
            assertEquals(0, reply.v);
            assertEquals("qr@example.com", AppPreferences.getLastEmail());
            assertEquals(1, mainScreen.results.size());
        } finally {
            EventBus.unregister(mainScreen);
        }
    }

    @Test
    public void socketServerRefusesAMessageThatIsNotALoginAndServesTheNextClients() throws Exception {
        ConnectionMsg[] shown = shownConnections();
        LoginMsg notALogin = login(server.authorize("qr@example.com", "Q", "R"), null);
        notALogin.t = 2;
        try (Socket client = new Socket("127.0.0.1", shown[0].pt)) {
            client.setSoTimeout(10000);
            new DataOutputStream(client.getOutputStream()).writeUTF(QrMsgCodec.toEncodedJson(notALogin));
            assertEquals(-1, client.getInputStream().read());
            shadowOf(controller.get().getMainLooper()).idle();

            // No sign-in began: its code went to no token request (an earlier test's sign-in may
            // still send its later requests here)
            assertFalse(server.received.toString(), server.received.contains("POST www.googleapis.com/oauth2/v4/token"));
        }
        new Socket("127.0.0.1", shown[0].pt).close();
        try (Socket client = new Socket("127.0.0.1", shown[0].pt)) {
            sendLogin(client);
            assertEquals(0, confirmation(client).v);
        }
    }

    /** The sign-in ends before the server thread waits for it: the test holds the server's lock. */
    @Test
    public void socketLoginThatEndsBeforeTheServerWaitsIsConfirmed() throws Exception {
        ConnectionMsg[] shown = shownConnections();
        MainScreenResult mainScreen = new MainScreenResult();
        EventBus.register(mainScreen);
        try (Socket client = new Socket("127.0.0.1", shown[0].pt)) {
            synchronized (field(field(controller.get().qrPresenter, "socketServer"), "lock")) {
                sendLogin(client);
                waitFor("SocketServerThread", Thread.State.BLOCKED);
                idleUntil(() -> mainScreen.results.size() == 1);
            }
            assertEquals(0, confirmation(client).v);
        } finally {
            EventBus.unregister(mainScreen);
        }
    }

    @Test
    public void mqttClientSignsThePhoneInAndGetsTheConfirmation() throws Exception {
        ConnectionMsg[] shown = shownConnections();
        BlockingQueue<String> replies = new LinkedBlockingQueue<>();
        MqttClient client = replyClient(replies);
        client.publish(shown[1].tp, mqttLogin(), 1, false);
        waitFor("MqttClientWaitingThread", Thread.State.WAITING);
        idleUntil(() -> !replies.isEmpty());

        ConfirmMsg reply = new Gson().fromJson(QrMsgCodec.decode(replies.take()), ConfirmMsg.class);
        assertEquals(0, reply.v);
        assertEquals(shown[1].tp, reply.tp);
        assertEquals("qr@example.com", AppPreferences.getLastEmail());
        client.disconnect();
        client.close();
    }

    @Test
    public void mqttMessagesThatAreNotALoginAreDroppedAndTheNextLoginIsConfirmed() throws Exception {
        ConnectionMsg[] shown = shownConnections();
        BlockingQueue<String> replies = new LinkedBlockingQueue<>();
        MqttClient client = replyClient(replies);
        LoginMsg notALogin = login(server.authorize("qr@example.com", "Q", "R"), "client/reply");
        client.publish(shown[1].tp, new Gson().toJson(notALogin).getBytes(), 1, false);
        notALogin.t = 2;
        client.publish(shown[1].tp, QrMsgCodec.toEncodedJson(notALogin).getBytes(), 1, false);
        client.publish(shown[1].tp, mqttLogin(), 1, false);
        idleUntil(() -> !replies.isEmpty());

        assertEquals(0, new Gson().fromJson(QrMsgCodec.decode(replies.take()), ConfirmMsg.class).v);
        waitFor("MqttClientWaitingThread", null);
        client.disconnect();
        client.close();
    }

    /** The sign-in ends before the waiting thread waits for it: the test holds the controller's lock. */
    @Test
    public void mqttLoginThatEndsBeforeThePhoneWaitsIsConfirmed() throws Exception {
        ConnectionMsg[] shown = shownConnections();
        MainScreenResult mainScreen = new MainScreenResult();
        EventBus.register(mainScreen);
        BlockingQueue<String> replies = new LinkedBlockingQueue<>();
        MqttClient client = replyClient(replies);
        try {
            synchronized (field(controller.get().qrPresenter, "lock")) {
                client.publish(shown[1].tp, mqttLogin(), 1, false);
                waitFor("MqttClientWaitingThread", Thread.State.BLOCKED);
                idleUntil(() -> mainScreen.results.size() == 1);
            }
            idleUntil(() -> !replies.isEmpty());
            assertEquals(0, new Gson().fromJson(QrMsgCodec.decode(replies.take()), ConfirmMsg.class).v);
        } finally {
            EventBus.unregister(mainScreen);
            client.disconnect();
            client.close();
        }
    }

    private static MqttClient replyClient(BlockingQueue<String> replies) throws Exception {
        MqttClient client = new MqttClient(brokerUri, MqttClient.generateClientId(), new MemoryPersistence());
        client.connect();
        client.subscribe("client/reply", 1, (topic, message) -> replies.add(new String(message.getPayload())));
        return client;
    }

    private byte[] mqttLogin() {
        return QrMsgCodec.toEncodedJson(login(server.authorize("qr@example.com", "Q", "R"), "client/reply")).getBytes();
    }

    private void sendLogin(Socket client) throws Exception {
        new DataOutputStream(client.getOutputStream()).writeUTF(QrMsgCodec.toEncodedJson(login(server.authorize("qr@example.com", "Q", "R"), null)));
    }

    private ConfirmMsg confirmation(Socket client) throws Exception {
        DataInputStream in = new DataInputStream(client.getInputStream());
        idleUntil(() -> available(in));
        return new Gson().fromJson(QrMsgCodec.decode(in.readUTF()), ConfirmMsg.class);
    }

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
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
                    new RGBLuminanceSource(w, h, pixels))), Collections.singletonMap(DecodeHintType.PURE_BARCODE, true)).getText();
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

    /**
     * Waits until a thread of the app with that name is in that state (WAITING: it waits for the
     * sign-in's outcome; BLOCKED: for the lock the test holds), or, for a null state, none is left.
     */
    private static void waitFor(String name, Thread.State state) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            boolean found = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (name.equals(t.getName()) && (state == null || t.getState() == state)) found = true;
            }
            if (found == (state != null)) return;
            Thread.sleep(20);
        }
        throw new AssertionError(name + (state == null ? " is still there" : " is not " + state));
    }
}
