package alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.welvilia.base.AppPreferences;
import com.welvilia.base.DeviceRoster;
import com.welvilia.base.VieApplication;
import com.welvilia.main.devices.Device;
import com.welvilia.model.DaoHelper;
import com.welvilia.model.Message;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.webrtc.shadow.ShadowViEAndroidJavaAPIPlayFile;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import alert.AlarmPlayer;
import app.welvilia.R;
import app.devices.FeatureConfig;
import app.model.ActionEvent;
import app.model.EventBus;
import app.model.MessageSavedEvent;
import app.welvilia.util.AppNavigator;

@RunWith(RobolectricTestRunner.class)
public class AlarmControllerTest {
    private PushHost push;
    private VieApplication app;
    private final Saved saved = new Saved();

    public static class Saved {
        public final List<MessageSavedEvent> events = new ArrayList<>();

        public void onEventMainThread(MessageSavedEvent e) {
            events.add(e);
        }
    }

    @Before
    public void setUp() throws Exception {
        app = (VieApplication) RuntimeEnvironment.getApplication();
        AppPreferences.getAppPrefs().edit().clear().commit();
        ShadowViEAndroidJavaAPIPlayFile.reset();
        push = new PushHost();
        EventBus.register(saved);
    }

    @After
    public void tearDown() {
        EventBus.unregister(saved);
    }

    @Test
    public void aDetectionAlarmGoesByPushThenByCommandToTheDevicesThePushDidNotReach() throws Exception {
        DeviceRoster.getInstance().putJidValue("Kitchen2", "acct/Kitchen2%%1");
        DeviceRoster.getInstance().putJidValue("Porch2", "acct/Porch2%%2");
        push.reply = "{\"res\":\"0\",\"msg\":[\"Kitchen2\"]}";
        // Motion alarms go by push at most once in 10 minutes of the clock, which here starts at 0.
        ShadowLooper.idleMainLooper(11, TimeUnit.MINUTES);

        EventBus.post(new ActionEvent(7));
        JSONObject sent = push.awaitPush(1);

        assertEquals("*", sent.getString("device_id"));
        assertEquals("alarmmsg", new JSONObject(PushHost.signalOf(sent)).getString("msg"));
        assertEquals(7, PushHost.typeOf(sent));
        String toPorch = "send acct/Porch2%%2 VSKYREMOTEalarmmsg&&&TYPE::7&&EXTRA::&&TIME::";
        assertTrue(ShadowViEAndroidJavaAPIPlayFile.commands.stream().anyMatch(c -> c.startsWith(toPorch)));
        assertFalse(ShadowViEAndroidJavaAPIPlayFile.commands.stream().anyMatch(c -> c.contains("Kitchen2%%1 VSKYREMOTEalarmmsg")));
    }

    @Test
    public void aPushAnswerWithoutItsListStillLeavesTheDevicesToCommands() throws Exception {
        DeviceRoster.getInstance().putJidValue("Porch2", "acct/Porch2%%2");
        push.reply = "{\"res\":\"0\"}";
        ShadowLooper.idleMainLooper(11, TimeUnit.MINUTES);

        EventBus.post(new ActionEvent(7));
        push.awaitPush(1);
        String toPorch = "send acct/Porch2%%2 VSKYREMOTEalarmmsg&&&TYPE::7&&";
        assertTrue(ShadowViEAndroidJavaAPIPlayFile.commands.stream().anyMatch(c -> c.startsWith(toPorch)));
    }

    @Test
    public void anAlarmByPushIsStoredAndShownAndItsTapOpensTheRecordingsTab() throws Exception {
        JSONObject alarm = new JSONObject().put("type", 7).put("extra", "").put("dname", "Kitchen2")
                .put("time", System.currentTimeMillis());
        FeatureConfig.getInstance().onSignal(new JSONObject().put("from", "kitchen-key").put("msg", "alarmmsg")
                .put("data", alarm.toString()).toString());
        ShadowLooper.idleMainLooper();

        Message stored = lastMessage();
        assertEquals("Kitchen", stored.getNickname());
        assertEquals(7, (int) stored.getType());
        assertEquals(1, saved.events.size());
        Notification shown = lastAlarmNotification();
        assertEquals(app.getString(R.string.message_from, "Kitchen"), shadowOf(shown).getContentTitle());
        assertEquals("Motion detected", shadowOf(shown).getContentText());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(1, tap.getIntExtra("com.welvilia.EXTRA_MAIN_TAB", -1));
    }

    @Test
    public void anAlarmByCommandIsStoredAndShownAndItsTapOpensTheMessagesTab() {
        DeviceRoster.getInstance().putJidNick("acct/Porch2%%2", "Porch2");
        app.OnTextMessage("acct/Porch2%%2", "VSKYREMOTEalarmmsg&&&TYPE::4&&EXTRA::accelarate:3.0&&TIME::2026-12-12-10-00-00&&");
        ShadowLooper.idleMainLooper();

        Message stored = lastMessage();
        assertEquals("Porch", stored.getNickname());
        assertEquals(4, (int) stored.getType());
        assertEquals("2026-12-12-10-00-00", stored.getTime());
        assertEquals(1, saved.events.size());
        Notification shown = lastAlarmNotification();
        assertEquals("Device moved", shadowOf(shown).getContentText());
        assertEquals(2, shadowOf(shown.contentIntent).getSavedIntent().getIntExtra("com.welvilia.EXTRA_MAIN_TAB", -1));
    }

    @Test
    public void aRingRequestPlaysTheRingAtFullVolumeForItsTimeThenRestoresTheVolume() throws Exception {
        AudioManager audio = ringAtVolume3();
        Device camera = new Device();
        camera.deviceId = "porch-key";

        AppNavigator.toggleBuzzer(camera);
        JSONObject sent = push.awaitPush(1);
        assertEquals("porch-key", sent.getString("device_id"));
        // The backend hands the signal to that device (here this same phone), as GcmService does.
        FeatureConfig.getInstance().onSignal(PushHost.signalOf(sent));

        MediaPlayer player = ReflectionHelpers.getStaticField(AlarmPlayer.class, "player");
        assertTrue(player.isPlaying());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertFalse(player.isPlaying());
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void aSecondRingWhileTheFirstPlaysStillRestoresTheVolumeOfBefore() {
        AudioManager audio = ringAtVolume3();
        AlarmPlayer.startAlarm();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        AlarmPlayer.startAlarm();
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    private AudioManager ringAtVolume3() {
        Uri ring = Uri.parse("android.resource://app.welvilia/raw/ring");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ring), new ShadowMediaPlayer.MediaInfo(1000, 0));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        return audio;
    }

    private static Message lastMessage() {
        List<Message> messages = DaoHelper.get().getMessages();
        return messages.get(messages.size() - 1);
    }

    private Notification lastAlarmNotification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        return all.get(all.size() - 1);
    }
}
