package com.welvilia.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.welvilia.base.AppPreferences;
import com.welvilia.base.LocalStorageManager;
import com.welvilia.model.DaoHelper;
import com.welvilia.service.GcmService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

import app.network.ConnectivityUtils;
import app.welvilia.R;
import app.welvilia.util.AppNavigator;
import media.MediaTypes;
import standin.DriveStandIn;
import standin.SignedIn;
import standin.StandInServer;

/** Recordings on Google Drive, through the Drive stand-in of the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GoogleDriveTest {
    private static final String NAME = "Front_2026-12-01-10-00-00.mp4";
    private StandInServer server;
    private DriveStandIn drive;

    @Before
    public void signedInWithDrive() throws Exception {
        AppPreferences.getPrefs().edit().clear().commit();
        AppPreferences.getAppPrefs().edit().clear().commit();
        AppPreferences.setSaveInternal(true);
        ReflectionHelpers.setStaticField(DaoHelper.class, "_instance", null);
        ReflectionHelpers.setStaticField(LocalStorageManager.class, "instance", null);
        server = StandInServer.start();
        drive = new DriveStandIn(server);
        server.handle("www.googleapis.com/drive/v3", drive);
        server.handle("www.googleapis.com/upload/drive/v3", drive);
        // the sign-in grants the Drive scope, and the sync after it creates the app's folder
        SignedIn.as(server, "owner@example.com");
        await(() -> AppPreferences.getDgriveRootId() != null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static void wifi(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** A recording of 1.5 MB, so that it goes up in two chunks. */
    private static byte[] record() throws IOException {
        byte[] data = new byte[3 * 512 * 1024];
        new Random(1).nextBytes(data);
        File file = new File(MediaTypes.getStoragePath(), NAME);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        LocalStorageManager.getInstance().saveNewRecording(file);
        return data;
    }

    private static int status() {
        return TransferStatusMap.getStatus(NAME, 0);
    }

    /** The app's folder on Drive, as the sync after sign-in made it. */
    private DriveStandIn.Item appFolder() {
        return drive.find("WelviLia");
    }

    /** A recording and its copy in the app's folder, both known as such. */
    private void syncedRecording() throws IOException {
        AppPreferences.getAppPrefs().edit().putBoolean("PREF_AUTO_UPLOAD", false).commit();
        byte[] data = record();
        AppPreferences.getAppPrefs().edit().putBoolean("PREF_AUTO_UPLOAD", true).commit();
        drive.put(NAME, "video/mp4", appFolder().id, data);
        LocalStorageManager.getInstance().syncCloud(true);
        await(() -> status() == 3);
    }

    private static RecordingFileListActivity openFolder() {
        Intent intent = AppNavigator.createRecordingListIntent(RuntimeEnvironment.getApplication(), "Front");
        RecordingFileListActivity activity = Robolectric.buildActivity(RecordingFileListActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static View row(RecordingFileListActivity activity) {
        RecyclerView list = activity.findViewById(R.id.list);
        return list.getLayoutManager().findViewByPosition(0);
    }

    @Test
    public void aNewRecordingUploadsInChunksIntoTheCreatedAppFolderOnceOnWifi() throws IOException {
        DriveStandIn.Item folder = appFolder();
        assertEquals(DriveStandIn.FOLDER, folder.mimeType);
        assertEquals(folder.id, AppPreferences.getDgriveRootId());

        // on mobile data the upload waits for Wi-Fi
        wifi(false);
        byte[] data = record();
        assertEquals(2, (int) DaoHelper.get().recordingDao.loadAll().get(0).getStatus());
        assertNull(drive.find(NAME));

        wifi(true);
        ConnectivityUtils.onConnectionChanged();
        await(() -> status() == 3);
        DriveStandIn.Item uploaded = drive.find(NAME);
        assertArrayEquals(data, uploaded.data);
        assertEquals(folder.id, uploaded.parent);
        assertEquals(2, server.received.stream().filter(r -> r.startsWith("PUT www.googleapis.com/upload")).count());
        assertEquals(3, (int) DaoHelper.get().recordingDao.loadAll().get(0).getStatus());
    }

    @Test
    public void aPushOfANewRecordingSyncsTheFileStatesFromDriveAndReadsTheQuota() throws IOException {
        AppPreferences.getAppPrefs().edit().putBoolean("PREF_AUTO_UPLOAD", false).commit();
        byte[] data = record();
        AppPreferences.getAppPrefs().edit().putBoolean("PREF_AUTO_UPLOAD", true).commit();
        drive.put(NAME, "video/mp4", appFolder().id, data);
        RecordingFragmentTest.host(new RecordingFragment());
        assertEquals(0, status());
        // a folder list syncs at most every 10 s; the host's clock starts near 0
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));

        Bundle push = new Bundle();
        push.putString("from", "sender");
        push.putString("message", "new_recording::Garage&&&Garage_2026-12-01-11-00-00.mp4");
        Robolectric.setupService(GcmService.class).onMessageReceived(new RemoteMessage(push));
        await(() -> status() == 3);
        await(() -> server.received.contains("GET www.googleapis.com/drive/v3/about"));
    }

    @Test
    public void aFileKeptOnlyOnDriveDownloadsOnPlayThenPlays() throws IOException {
        syncedRecording();
        File local = new File(MediaTypes.getStoragePath(), NAME);
        byte[] data = Files.readAllBytes(local.toPath());
        // the local copy goes, the Drive copy stays
        local.delete();
        LocalStorageManager.getInstance().removeFromStorage(NAME, false, false);
        assertEquals(1, status());

        RecordingFileListActivity activity = openFolder();
        ImageView icon = row(activity).findViewById(R.id.play);
        assertEquals(R.drawable.ic_need_download, shadowOf(icon.getDrawable()).getCreatedFromResId());
        row(activity).findViewById(R.id.preview).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        await(() -> status() == 3);
        assertArrayEquals(data, Files.readAllBytes(local.toPath()));

        row(activity).findViewById(R.id.preview).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertTrue(play.getData().getPath().endsWith(NAME));
    }

    @Test
    public void deletingASelectedFileDeletesItsDriveCopy() throws IOException {
        syncedRecording();
        RecordingFileListActivity activity = openFolder();
        row(activity).findViewById(R.id.preview).performLongClick();
        activity.findViewById(R.id.delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_bt).performClick();

        await(() -> drive.find(NAME) == null);
        assertEquals(0, DaoHelper.get().recordingDao.count());
    }

    @Test
    public void multiSelectionUploadOnMobileDataAsksFirstThenUploads() throws IOException {
        DriveStandIn.Item folder = appFolder();
        AppPreferences.getAppPrefs().edit().putBoolean("PREF_AUTO_UPLOAD", false).commit();
        byte[] data = record();
        wifi(false);
        RecordingFileListActivity activity = openFolder();
        row(activity).findViewById(R.id.preview).performLongClick();
        activity.findViewById(R.id.upload).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.upload_use_mobile_data_dialog_title),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_tv)).getText().toString());
        assertNull(drive.find(NAME));
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_bt).performClick();
        await(() -> status() == 3);
        assertArrayEquals(data, drive.find(NAME).data);
        assertEquals(folder.id, drive.find(NAME).parent);
    }
}
