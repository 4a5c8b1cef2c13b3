package alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.BatteryManager;

import com.welvilia.base.AppPreferences;
import com.welvilia.base.DeviceRoster;
import com.welvilia.base.VieApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = ShakeAlarmTest.PhoneWithAccelerometer.class)
public class ShakeAlarmTest {

    /** The host: a phone whose sensors include linear acceleration. */
    public static class PhoneWithAccelerometer extends VieApplication {
        @Override
        public void onCreate() {
            SensorManager sensors = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION));
            super.onCreate();
        }
    }

    @Test
    public void inAlarmModeAShakeAndTheChargerRaiseAlarmsAndTheShakeCooldownHolds() throws Exception {
        PushHost push = new PushHost();
        // Signed in, the phone is turned into an alarm by its remote settings ("setstate c_alt=1").
        AppPreferences.setRefreshToken("token");
        ((VieApplication) RuntimeEnvironment.getApplication()).startLogin("test");
        DeviceRoster.getInstance().sendStateCommand(VieApplication.getJid(), "c_alt", true);
        ShadowLooper.idleMainLooper();
        assertTrue(AppPreferences.isAlarmMode());

        shake();
        assertEquals(4, PushHost.typeOf(push.awaitPush(1)));
        ShadowLooper.idleMainLooper(19, TimeUnit.SECONDS);
        shake();
        Thread.sleep(300);
        assertEquals(1, push.pushes.size());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        shake();
        assertEquals(4, PushHost.typeOf(push.awaitPush(2)));

        Context app = RuntimeEnvironment.getApplication();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(5, PushHost.typeOf(push.awaitPush(3)));
    }

    private static void shake() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sensors);
        Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        SensorEvent event = SensorEventBuilder.newBuilder(sensor, new float[] {1f, 2f, 2.5f}).build();
        shadow.sendSensorEventToListeners(event);
    }
}
