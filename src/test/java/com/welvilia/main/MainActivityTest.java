package com.welvilia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.TabPageIndicator;
import com.welvilia.about.AboutActivity;
import com.welvilia.activity.SwitcherActivity;
import com.welvilia.base.AppPreferences;
import com.welvilia.login.LoginActivity;
import com.welvilia.main.me.DetectionActivity;
import com.welvilia.model.DaoHelper;
import com.welvilia.model.Message;
import com.welvilia.ui.CustomPwdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import alert.DialogBuilder;
import app.model.EventBus;
import app.model.MessageSavedEvent;
import app.welvilia.R;
import events.LoginFailedEvent;
import events.LoginSucceededEvent;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final List<ActivityController<?>> started = new ArrayList<>();
    private final List<Integer> reselected = new ArrayList<>();

    @Before
    public void signIn() {
        AppPreferences.getPrefs().edit().clear().commit();
        AppPreferences.getAppPrefs().edit().clear().commit();
        AppPreferences.setRefreshToken("refresh");
        AppPreferences.setLastEmail("user@example.com");
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : started) {
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
    }

    private <T extends android.app.Activity> T launch(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        started.add(controller);
        return controller.get();
    }

    private MainActivity open(Intent intent) {
        return launch(MainActivity.class, intent);
    }

    private static ViewPager pager(MainActivity main) {
        return main.findViewById(R.id.pager);
    }

    private static String nextScreen(android.app.Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void showsFourTabsAndReselectingOnePostsTheEvent() {
        MainActivity main = open(null);
        TabPageIndicator tabs = main.findViewById(R.id.tabbar);
        String[] titles = {"Devices", "Recordings", "Messages", "Me"};
        assertEquals(4, tabs.getChildCount());
        for (int i = 0; i < 4; i++) {
            TextView tab = (TextView) tabs.getTabView(i);
            assertEquals(titles[i], tab.getText().toString());
            assertNotNull(tab.getCompoundDrawables()[1]);
        }
        EventBus.EventListener listener = new EventBus.EventListener() {
            public void onEvent(MainActivity.TabReselectEvent event) {
                reselected.add(event.tabIndex);
            }
        };
        EventBus.register(listener);
        tabs.getTabView(2).performClick();
        assertEquals(2, pager(main).getCurrentItem());
        assertTrue(main.getCurrentFragment() instanceof com.welvilia.main.message.MessageFragment);
        tabs.getTabView(2).performClick();
        EventBus.unregister(listener);
        assertEquals(List.of(2), reselected);
    }

    @Test
    public void tabIntentsOpenTheirTabOrTheDetectionScreenAlsoWhileTheScreenIsInFront() {
        MainActivity main = open(new Intent().putExtra("com.welvilia.EXTRA_MAIN_TAB", 10));
        assertEquals(DetectionActivity.class.getName(), nextScreen(main));

        // The screen is in front (singleTask): the next intent comes to it.
        started.get(0).newIntent(new Intent().putExtra("com.welvilia.EXTRA_MAIN_TAB", 3));
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(3, pager(main).getCurrentItem());
    }

    @Test
    public void switcherRoutesNotificationTaps() {
        SwitcherActivity switcher = launch(SwitcherActivity.class,
                new Intent().putExtra("com.welvilia.EXTRA_NOTIF", 1));
        Intent next = shadowOf(switcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(10, next.getIntExtra("com.welvilia.EXTRA_MAIN_TAB", -1));
        assertTrue(switcher.isFinishing());

        Uri page = Uri.parse("https://docs.example/alarm");
        switcher = launch(SwitcherActivity.class, new Intent().setData(page));
        next = shadowOf(switcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(page, next.getData());
    }

    private ListView openMoreMenu(MainActivity main) {
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_more_menu));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return (ListView) popup.getContentView();
    }

    private static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void moreMenuItemsStartWhatTheyName() {
        MainActivity main = open(null);
        ListView menu = openMoreMenu(main);
        assertEquals(6, menu.getAdapter().getCount());
        assertEquals("Share the app", menu.getAdapter().getItem(0));

        click(menu, 0);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
        click(menu, 1);
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate instanceof DialogBuilder && rate.isShowing());
        click(menu, 3);
        assertEquals(AboutActivity.class.getName(), nextScreen(main));
        click(menu, 4);
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("https://docs.example/manual.html", help.getStringExtra("com.welvilia.EXTRA_URL"));
        click(menu, 5);
        assertEquals(LoginActivity.class.getName(), nextScreen(main));
        assertTrue(main.isFinishing());
        assertFalse(AppPreferences.isLoggedIn());
    }

    @Test
    public void messagesTabListsNewestFirstAndDeleteClearsThem() {
        DaoHelper.get().insertMessage(new Message(null, "garage", 0, "", "20261212120000"));
        MainActivity main = open(null);
        pager(main).setCurrentItem(2);
        shadowOf(main.getMainLooper()).idle();
        ListView list = main.getCurrentFragment().getView().findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());
        long id = DaoHelper.get().insertMessage(new Message(null, "porch", 1, "", "20261212130000"));
        EventBus.post(new MessageSavedEvent(id));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("porch", ((Message) list.getAdapter().getItem(0)).getNickname());

        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(DaoHelper.get().getMessages().isEmpty());
    }

    @Test
    public void messageNicknamesCloseTheirCursor() {
        DaoHelper dao = DaoHelper.get();
        dao.insertMessage(new Message(null, "garage", 0, "", "20261212120000"));
        List<Cursor> cursors = new ArrayList<>();
        SQLiteDatabase db = dao.db;
        dao.db = SQLiteDatabase.openDatabase(db.getPath(), (d, driver, table, query) -> {
            cursors.add(new SQLiteCursor(driver, table, query));
            return cursors.get(0);
        }, SQLiteDatabase.OPEN_READWRITE);
        try {
            assertEquals(List.of("garage"), dao.getMessageNicknames());
        } finally {
            dao.db.close();
            dao.db = db;
            dao.deleteAllMessages();
        }
        assertTrue(cursors.get(0).isClosed());
    }

    @Test
    public void aQrLoginWaitEndsWithTheScreen() {
        MainActivity main = open(null);
        EventBus.post(new MainActivity.QrLoginStartEvent());
        Dialog waiting = ShadowDialog.getLatestDialog();
        started.get(0).pause().stop().destroy();
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertSame(waiting, ShadowDialog.getLatestDialog());
    }

    @Test
    public void qrLoginResultShowsOnTheMainScreen() {
        MainActivity main = open(null);
        EventBus.post(new LoginSucceededEvent());
        assertEquals(main.getString(R.string.qr_login_success), ShadowToast.getTextOfLatestToast());
        EventBus.post(new LoginFailedEvent());
        Dialog failed = ShadowDialog.getLatestDialog();
        assertTrue(failed.isShowing());
        assertEquals(main.getString(R.string.qr_login_failed_title),
                ((TextView) failed.findViewById(R.id.title_tv)).getText().toString());
    }

    private static void enterPin(Dialog dialog, String pin) {
        CustomPwdView password = dialog.findViewById(R.id.password);
        ((android.widget.EditText) password.getChildAt(0)).setText(pin);
    }

    @Test
    public void pinLockGuardsTheMainScreenAndLocksAfterFifteenWrongPins() {
        AppPreferences.setPasswordProtection("1234");
        MainActivity main = open(null);
        Dialog pin = ShadowDialog.getLatestDialog();
        assertTrue(pin.isShowing());
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        int covered = decor.getChildCount();

        enterPin(pin, "1234");
        assertFalse(pin.isShowing());
        assertEquals(covered - 1, decor.getChildCount());

        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_saving));
        decor.getChildAt(decor.getChildCount() - 1).performClick();
        pin = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 14; i++) enterPin(pin, "0000");
        assertEquals(main.getString(R.string.invalid_pin_code),
                ((TextView) pin.findViewById(R.id.err_hint)).getText().toString());
        assertFalse(AppPreferences.isAppLocked());
        enterPin(pin, "0000");
        assertTrue(AppPreferences.isAppLocked());
        assertFalse(pin.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aRotationAsksNoPinAndTheScreensEndClosesItsPinDialog() {
        AppPreferences.setPasswordProtection("1234");
        MainActivity main = open(null);
        Dialog pin = ShadowDialog.getLatestDialog();
        enterPin(pin, "1234");
        Configuration turned = new Configuration(main.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        main = (MainActivity) started.get(0).configurationChange(turned).get();
        assertSame(pin, ShadowDialog.getLatestDialog());

        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_saving));
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        decor.getChildAt(decor.getChildCount() - 1).performClick();
        pin = ShadowDialog.getLatestDialog();
        assertTrue(pin.isShowing());
        started.get(0).pause().stop().destroy();
        assertFalse(pin.isShowing());
    }

    @Test
    public void idleTimeShowsThePowerSavingOverlayAndATapRemovesIt() {
        MainActivity main = open(null);
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        int children = decor.getChildCount();
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertEquals(children + 1, decor.getChildCount());
        View overlay = decor.getChildAt(children);
        overlay.performClick();
        assertEquals(children, decor.getChildCount());
        assertNull(overlay.getParent());
    }

    @Test
    public void withTheScreenOffSettingOffNoPowerSavingOverlayComes() {
        AppPreferences.setScreenOff(false);
        MainActivity main = open(null);
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        int children = decor.getChildCount();
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertEquals(children, decor.getChildCount());
    }

    @Test
    public void backGoesToTheFirstTabThenAsksBeforeLeaving() {
        MainActivity main = open(null);
        pager(main).setCurrentItem(3);
        main.onBackPressed();
        assertEquals(0, pager(main).getCurrentItem());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.positive_bt).performClick();
        assertTrue(main.isFinishing());
        assertSame(exit, ShadowDialog.getLatestDialog());
    }
}
