package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.welvilia.activity.LauncherActivity;
import com.google.android.gms.shadow.ShadowGoogleApiAvailability;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.welvilia.base.AppPreferences;
import com.welvilia.base.DeviceCapabilities;
import com.welvilia.login.DeviceNames;
import com.welvilia.base.VieApplication;
import com.welvilia.main.MainActivity;
import com.welvilia.main.devices.Device;
import com.welvilia.sender.LoginCallbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.webrtc.shadow.ShadowViEAndroidJavaAPIPlayFile;

import app.welvilia.R;
import standin.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The start command (see README): does the launcher's part under Robolectric. The application
 * named in the manifest is created, the MAIN/LAUNCHER activity opens, and each activity it starts
 * is followed; every screen's class and visible texts are printed and a PNG of it is written to
 * target/screens/. Permission questions are answered with a grant. Left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowGoogleApiAvailability.class, instrumentedPackages = "com.google.android.gms.common")
public class AppStart {
    private final File screens = new File("target/screens");
    private int shot;
    /** The main screen once it runs: it is singleTask, so later intents to it come to it. */
    private ActivityController<MainActivity> main;

    @Test
    public void start() throws Exception {
        screens.mkdirs();
        // The hosts the app reaches over HTTP are the stand-in server here; a browser that opens
        // Custom Tabs is installed.
        StandInServer server = StandInServer.start();
        AppPreferences.setHttpServer(server.url());
        PackageInfo browser = new PackageInfo();
        browser.packageName = "com.android.chrome";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(browser);
        // A third device of the account is known only from the device registry: it is not signed
        // in to the relay.
        CollectionReference registry = FirebaseFirestore.getInstance().collection("users/user@example.com/devices");
        registry.document("garage-key").set(Map.of("dname", DeviceNames.appendCheckDigit("Garage9012"), "os", "a",
                "status", "login"), SetOptions.merge());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("app.welvilia", LauncherActivity.class.getName());
        Activity login = follow(launcher);

        // Signed out, the launcher leads to sign-in: its button opens Google's page in a Custom
        // Tab, and the browser answers as Google does, with the redirect and a code the server
        // issued for the account.
        View signIn = login.findViewById(R.id.sign_in_btn);
        System.out.println("Taps: " + ((TextView) signIn).getText());
        signIn.performClick();
        Uri page = shadowOf(login).getNextStartedActivity().getData();
        System.out.println("  Custom Tab opens: " + page);
        Uri redirect = Uri.parse(page.getQueryParameter("redirect_uri") + "?code="
                + server.authorize("user@example.com", "Ann", "User") + "&scope="
                + Uri.encode(page.getQueryParameter("scope")));
        System.out.println("  browser answers: " + redirect);
        Activity callback = Robolectric.buildActivity(LoginCallbackActivity.class,
                new Intent(Intent.ACTION_VIEW, redirect)).setup().get();
        show(callback);
        main = Robolectric.buildActivity(MainActivity.class, nextScreen(callback)).setup();
        for (int i = 0; i < 1000 && VieApplication.getJid().isEmpty(); i++) {
            shadowOf(login.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("Signed in as " + AppPreferences.getLastEmail() + ", this device "
                + VieApplication.getJid() + "; requests: " + server.received);
        System.out.println("Its registry document: "
                + registry.document(DeviceCapabilities.getDeviceKey()).get().getResult().getData());
        // Two more devices of the account sign in to the relay, so the Devices tab lists two (it
        // leaves this phone out).
        System.out.println("Other devices sign in: "
                + ShadowViEAndroidJavaAPIPlayFile.signIn("user@example.com", "Cam12342", "devicename=Tablet") + ", "
                + ShadowViEAndroidJavaAPIPlayFile.signIn("user@example.com",
                        DeviceNames.appendCheckDigit("Porch5678"), "devicename=Porch"));
        shadowOf(login.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The sign-in screen goes on to the main screen.
        follow(nextScreen(login));
        server.stop();
    }

    /** Follows the screens from next on; returns the last one opened. */
    private Activity follow(Intent next) throws IOException, ClassNotFoundException {
        Activity last = null;
        for (int hop = 0; next != null && hop < 5; hop++) {
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName(), true,
                    getClass().getClassLoader()).asSubclass(Activity.class);
            Activity activity = screen == MainActivity.class && main != null ? main.newIntent(next).get()
                    : Robolectric.buildActivity(screen, next).setup().get();
            last = activity;
            show(activity);
            answerPermissionDialog(activity);
            if (activity instanceof MainActivity) {
                showTabs((MainActivity) activity);
                advancedSettings((MainActivity) activity);
                viewer((MainActivity) activity);
                // The more menu: contact us shows its dialog here, about opens the next screen.
                choose((MainActivity) activity, 2);
                show(activity);
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    dialog.dismiss();
                }
                choose((MainActivity) activity, 3);
            }
            next = nextScreen(activity);
        }
        return last;
    }

    /** Taps the more menu's button, then its item at the position. */
    private static void choose(MainActivity main, int item) {
        main.findViewById(R.id.action_more_menu).performClick();
        ListView menu = (ListView) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        System.out.println("Menu: " + menu.getAdapter().getItem(item));
        menu.performItemClick(menu.getAdapter().getView(item, null, menu), item, item);
        shadowOf(main.getMainLooper()).idle();
    }

    /** Each tab of the main screen in turn, as a tap on the tab bar selects it. */
    private void showTabs(MainActivity main) throws IOException {
        ViewGroup tabs = main.findViewById(R.id.tabbar);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).performClick();
            // A second of frames lets the pager's scroll animation end.
            shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));
            System.out.println("Tab " + ((TextView) tabs.getChildAt(i)).getText());
            print("  ", main.findViewById(R.id.toolbar));
            print("  ", main.getCurrentFragment().getView());
            save("MainActivity-tab" + i, main.getWindow().getDecorView());
        }
        // Back to the first tab, whose toolbar holds the more menu.
        tabs.getChildAt(0).performClick();
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The Me tab's advanced row opens the advanced settings; then back to the first tab. */
    private void advancedSettings(MainActivity main) throws IOException {
        ViewGroup tabs = main.findViewById(R.id.tabbar);
        tabs.getChildAt(3).performClick();
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.getCurrentFragment().getView().findViewById(R.id.advanced).performClick();
        shadowOf(main.getMainLooper()).idle();
        ActivityController<? extends Activity> advanced = open(nextScreen(main));
        advanced.pause().stop().destroy();
        tabs.getChildAt(0).performClick();
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The viewer's part: the Devices tab's devices are printed; a tap on Porch's row opens its
     * slider; its video button calls the device, and its settings button opens the device's
     * remote settings.
     */
    private void viewer(MainActivity main) throws IOException {
        ListView list = main.getCurrentFragment().getView().findViewById(R.id.listview);
        int porch = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Device device = (Device) list.getAdapter().getItem(i);
            System.out.print("  listed: " + device);
            porch = device != null && device.ownerId.startsWith("Porch") ? i : porch;
        }
        list.performItemClick(list.getChildAt(porch), porch, list.getAdapter().getItemId(porch));
        shadowOf(main.getMainLooper()).idle();
        save("MainActivity-slider", main.getWindow().getDecorView());
        List<String> commands = ShadowViEAndroidJavaAPIPlayFile.commands;
        int sent = commands.size();
        list.getChildAt(porch).findViewById(R.id.video_iv).performClick();
        shadowOf(main.getMainLooper()).idle();
        ActivityController<? extends Activity> call = open(nextScreen(main));
        System.out.println("  calls " + ((AppCompatActivity) call.get()).getSupportActionBar().getTitle());
        // The camera accepts; the bars hide 4 s after that.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(2));
        show(call.get());
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(5));
        show(call.get());
        call.get().onBackPressed();
        call.pause().stop().destroy();
        System.out.println("  engine commands: " + commands.subList(sent, commands.size()));
        sent = commands.size();
        list.getChildAt(porch).findViewById(R.id.remote_iv).performClick();
        shadowOf(main.getMainLooper()).idle();
        ActivityController<? extends Activity> settings = open(nextScreen(main));
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));
        show(settings.get());
        System.out.println("  engine commands: " + commands.subList(sent, commands.size()));
        settings.pause().stop().destroy();
    }

    /** Opens the screen that the intent names, and shows it. */
    private ActivityController<? extends Activity> open(Intent next) throws IOException {
        ActivityController<? extends Activity> controller;
        try {
            controller = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
        show(controller.get());
        return controller;
    }

    /** The next activity of the app that this one started; intents to the system are printed. */
    private static Intent nextScreen(Activity activity) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null && intent.getComponent() == null) {
            System.out.println("  asks the system: " + intent.getAction());
        }
        return intent;
    }

    private void answerPermissionDialog(Activity activity) throws IOException {
        if (!(activity instanceof FragmentActivity)) {
            return;
        }
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && fragment.getView() != null) {
                View button = findClickable(fragment.getView());
                if (button != null) {
                    button.performClick();
                    shadowOf(activity.getMainLooper()).idle();
                }
            }
        }
        if (shadowOf(activity).getLastRequestedPermission() != null) {
            String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
            int[] granted = new int[asked.length];
            for (String permission : asked) {
                shadowOf(activity.getApplication()).grantPermissions(permission);
            }
            System.out.println("  permissions asked and granted: " + String.join(", ", asked));
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                    asked, granted);
            shadowOf(activity.getMainLooper()).idle();
            show(activity);
        }
    }

    private void show(Activity activity) throws IOException {
        System.out.println("Screen: " + activity.getClass().getName());
        View decor = activity.getWindow().getDecorView();
        print("  ", decor);
        save(activity.getClass().getSimpleName(), decor);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("  Dialog: " + dialog.getClass().getName());
                View dialogDecor = dialog.getWindow().getDecorView();
                print("    ", dialogDecor);
                save(activity.getClass().getSimpleName() + "-dialog", dialogDecor);
            }
        }
    }

    private static void print(String indent, View view) {
        for (TextView text : texts(view, new ArrayList<>())) {
            System.out.println(indent + "text: " + text.getText());
        }
    }

    private static List<TextView> texts(View view, List<TextView> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), found);
            }
        }
        return found;
    }

    private static View findClickable(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findClickable(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void save(String name, View view) throws IOException {
        int width = Math.max(view.getWidth(), 1);
        int height = Math.max(view.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        view.draw(new Canvas(bitmap));
        File file = new File(screens, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + file.getPath());
    }
}
