package com.welvilia.main.devices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.welvilia.base.AppPreferences;
import com.welvilia.base.WelviLiaApp;
import com.welvilia.login.LoginActivity;
import com.welvilia.remote.ConfigActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.webrtc.shadow.ShadowViEAndroidJavaAPIPlayFile;
import org.webrtc.videoengineapp.ViEAndroidJavaAPIPlayFile;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.Comparator;

import app.model.EventBus;
import app.network.RequestSender;
import app.welvilia.R;
import event.RosterEvent;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DevicesFragmentTest.SignedInEngine.class)
public class DevicesFragmentTest {
    static final String ACCOUNT = "owner@example.com";
    static final String CAMERA = ACCOUNT + "/Cam12342%%";
    static final String VIEWER = ACCOUNT + "/Dev56782%%";
    static String jid = "";

    /** The engine as signed in to the relay: this device has a jid. */
    @Implements(ViEAndroidJavaAPIPlayFile.class)
    public static class SignedInEngine extends ShadowViEAndroidJavaAPIPlayFile {
        @Implementation
        protected String GetByCommand(String command) {
            return "jid".equals(command) ? jid : "";
        }
    }

    private FragmentActivity activity;
    private View view;

    @Before
    public void signIn() throws Exception {
        DevicesTestHost.keepRequestsHere();
        AppPreferences.getPrefs().edit().clear().commit();
        AppPreferences.getAppPrefs().edit().clear().commit();
        AppPreferences.setGtalkAcct(ACCOUNT);
        RequestSender.setEnabled(true);
        jid = ACCOUNT + "/Me00012%%";
    }

    private void open() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new DevicesFragment()).commitNow();
        view = activity.findViewById(R.id.container);
        idle(0);
    }

    private void roster(String content) {
        EventBus.post(new RosterEvent(content));
        idle(300);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private ListView list() {
        ListView list = view.findViewById(R.id.listview);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private View empty() {
        return view.findViewById(R.id.empty_vw);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void listsTheAccountsDevicesWithNamesAndStatusIconsFromTheRoster() {
        open();
        roster(ACCOUNT + "/Cam12342/devicename=Pixel&battery=5&network=1&c_lmm=1#" + CAMERA + "\n"
                + ACCOUNT + "/Dev56782/devicename=Tablet#" + VIEWER + "\n");

        ListView list = list();
        assertTrue(shown(view, R.id.listview));
        assertEquals(2, list.getAdapter().getCount());
        View camera = list.getChildAt(0);
        assertEquals("Cam1234", text(camera, R.id.title_tv));
        assertEquals("Pixel", text(camera, R.id.subtitle_tv));
        assertTrue(shown(camera, R.id.img_battery) && shown(camera, R.id.img_network) && shown(camera, R.id.img_detection));
        View viewer = list.getChildAt(1);
        assertEquals("Dev5678", text(viewer, R.id.title_tv));
        assertFalse(shown(viewer, R.id.img_battery) || shown(viewer, R.id.img_network) || shown(viewer, R.id.img_detection));
    }

    @Test
    public void withoutDevicesTheEmptyStateShowsAndTheAddDeviceTipFollows() {
        open();
        roster("");
        assertFalse(shown(view, R.id.listview));
        assertEquals(WelviLiaApp.getStringOrNull(R.string.empty_view_no_device_title), text(empty(), R.id.title_tv));
        assertTrue(shown(empty(), R.id.icon));

        idle(3500);
        assertEquals(WelviLiaApp.getStringOrNull(R.string.tip_add_device), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void twoDevicesGetTheSelectAndLongPressTipsOnce() {
        open();
        roster(ACCOUNT + "/Cam12342/devicename=Pixel#" + CAMERA + "\n" + ACCOUNT + "/Dev56782/x=1#" + VIEWER + "\n");
        idle(3500);
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(WelviLiaApp.getStringOrNull(R.string.tip_add_device), ShadowToast.getTextOfLatestToast());

        open();
        roster(ACCOUNT + "/Cam12342/devicename=Pixel#" + CAMERA + "\n" + ACCOUNT + "/Dev56782/x=1#" + VIEWER + "\n");
        idle(3500);
        assertEquals(3, ShadowToast.shownToastCount());
    }

    @Test
    public void beforeTheRelaySignInTheListShowsLoading() {
        jid = "";
        open();
        assertTrue(shown(empty(), R.id.loading_pb));
        assertEquals(WelviLiaApp.getStringOrNull(R.string.contacts_loading_title), text(empty(), R.id.title_tv));
    }

    @Test
    public void anExpiredSessionOffersTryAgainWhichSignsOut() {
        jid = "";
        RequestSender.setEnabled(false);
        open();
        assertEquals(WelviLiaApp.getStringOrNull(R.string.session_error_title), text(empty(), R.id.title_tv));

        empty().findViewById(R.id.action_btn).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineTheListShowsNoInternetWithTryAgain() {
        ConnectivityManager cm = (ConnectivityManager) WelviLiaApp.getInstance().getSystemService("connectivity");
        shadowOf(cm).setActiveNetworkInfo(null);
        open();
        idle(1000);
        assertEquals(WelviLiaApp.getStringOrNull(R.string.no_internet_title), text(empty(), R.id.title_tv));
        assertEquals(WelviLiaApp.getStringOrNull(R.string.try_again), text(empty(), R.id.action_btn));
    }

    @Test
    public void overlayRowOpensTheOverlayPermissionSettingsUntilItIsGranted() {
        ShadowSettings.setCanDrawOverlays(false);
        open();
        View row = view.findViewById(R.id.drawOver);
        assertTrue(row.getVisibility() == View.VISIBLE);
        assertEquals(WelviLiaApp.getStringOrNull(R.string.drawover_title), text(row, R.id.title_tv));
        row.performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:app.welvilia", settings.getDataString());

        ShadowSettings.setCanDrawOverlays(true);
        open();
        assertEquals(View.GONE, view.findViewById(R.id.drawOver).getVisibility());
    }

    @Test
    public void tapOpensTheDevicesSliderLongTapItsSettingsAndALockedOneSaysPrivate() {
        open();
        roster(ACCOUNT + "/Cam12342/devicename=Pixel#" + CAMERA + "\n" + ACCOUNT + "/Dev56782/x=1#" + VIEWER + "\n"
                + ACCOUNT + "/Lck00012/c_prt=1#" + ACCOUNT + "/Lck00012%%\n");
        ListView list = list();
        View first = list.getChildAt(0), second = list.getChildAt(1);
        assertTrue(shown(first, R.id.recording_iv));

        list.performItemClick(second, 1, 1);
        assertTrue(shown(second, R.id.recording_iv));
        assertFalse(shown(first, R.id.recording_iv));

        list.getOnItemLongClickListener().onItemLongClick(list, second, 1, 1);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfigActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(VIEWER, ((Device) settings.getParcelableExtra("com.welvilia.EXTRA_CONTACT")).jid);

        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals(WelviLiaApp.getStringOrNull(R.string.device_private_mode), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theDeviceLimitDialogLeadsToTheSupportEmail() {
        AppPreferences.setLastUsername(ACCOUNT);
        open();
        ((DevicesAdapter) list().getAdapter()).onItemRestricted(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_bt).performClick();

        Intent mail = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"support@homewatch.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Welvilia support for " + ACCOUNT, mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void devicesWithoutAnOwnerIdSortFirst() throws Exception {
        Constructor<?> make = Class.forName(DevicesAdapter.class.getName() + "$DeviceNameComparator")
                .getDeclaredConstructor(DevicesAdapter.class);
        make.setAccessible(true);
        Comparator<Device> byName = (Comparator<Device>) make.newInstance(new DevicesAdapter(WelviLiaApp.getInstance(), null));
        Device named = new Device(), none = new Device();
        named.ownerId = "Cam12342";
        assertTrue(byName.compare(named, none) > 0 && byName.compare(none, named) < 0);
        assertEquals(0, byName.compare(none, new Device()));
    }
}
