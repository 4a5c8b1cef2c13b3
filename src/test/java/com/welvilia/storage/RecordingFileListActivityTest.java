package com.welvilia.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.welvilia.base.AppPreferences;
import com.welvilia.base.DeviceCapabilities;
import com.welvilia.base.LocalStorageManager;
import com.welvilia.model.DaoHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import app.welvilia.R;
import app.welvilia.util.AppNavigator;
import media.MediaTypes;

@RunWith(RobolectricTestRunner.class)
public class RecordingFileListActivityTest {
    private static final String FIRST = "Front_2026-12-01-10-00-00.mp4";
    private static final String SECOND = "Front_2026-12-01-11-00-00.mp4";

    @Before
    public void twoRecordingsOfOneCamera() throws IOException {
        AppPreferences.getPrefs().edit().clear().commit();
        AppPreferences.getAppPrefs().edit().clear().commit();
        AppPreferences.setSaveInternal(true);
        ReflectionHelpers.setStaticField(DaoHelper.class, "_instance", null);
        ReflectionHelpers.setStaticField(LocalStorageManager.class, "instance", null);
        // FileProvider keeps the files directory of an earlier test
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        RecordingFragmentTest.record("Front", "2026-12-01-10-00-00");
        RecordingFragmentTest.record("Front", "2026-12-01-11-00-00");
    }

    private RecordingFileListActivity open() {
        Intent intent = AppNavigator.createRecordingListIntent(
                RuntimeEnvironment.getApplication(), "Front");
        RecordingFileListActivity activity = Robolectric.buildActivity(RecordingFileListActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static View row(RecordingFileListActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.list);
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void folderShowsItsCountAndAFilePlaysInAPlayer() {
        RecordingFileListActivity activity = open();
        assertEquals("Front (2)", activity.getSupportActionBar().getTitle().toString());

        row(activity, 0).findViewById(R.id.preview).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/mp4", play.getType());
        assertTrue(play.getData().getPath().endsWith(SECOND));
    }

    @Test
    public void belowAndroid11TheStoragePermissionIsAskedBeforePlaying() {
        RecordingFileListActivity activity = open();
        DeviceCapabilities.isBeforeAndroid11 = true;
        try {
            row(activity, 0).findViewById(R.id.preview).performClick();
        } finally {
            DeviceCapabilities.isBeforeAndroid11 = false;
        }
        // the permission request comes first, no player yet
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked);

        activity.fragment.onRequestPermissionsResult(1, asked,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void multiSelectionDeleteRemovesTheFilesAndRowsAfterTheConfirm() {
        RecordingFileListActivity activity = open();
        row(activity, 0).findViewById(R.id.preview).performLongClick();
        row(activity, 1).findViewById(R.id.preview).performClick();
        activity.findViewById(R.id.delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowDialog.getLatestDialog().findViewById(R.id.positive_bt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, LocalStorageManager.getInstance().getRecordingCount("Front"));
        assertFalse(new File(MediaTypes.getStoragePath(), FIRST).exists());
        assertFalse(new File(MediaTypes.getStoragePath(), SECOND).exists());
        assertEquals(0, DaoHelper.get().recordingDao.count());
        assertEquals("Front (0)", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void aNewRecordingShowsInItsOwnCamerasFolderOnly() throws IOException {
        RecordingFileListActivity activity = open();
        RecordingFragmentTest.record("Garage", "2026-12-01-12-00-00");
        RecordingFragmentTest.record("Front", "2026-12-01-13-00-00");
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.list);
        // three recordings and the footer
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Front_2026-12-01-13-00-00.mp4", activity.fragment.adapter.getItem(0));
    }

    @Test
    public void aFileSharesThroughTheChooser() {
        // the media store of a device: no row for the file yet, so one is added
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                return new MatrixCursor(projection);
            }
            public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, 7); }
            public String getType(Uri uri) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        AppPreferences.setSaveInternal(false);
        RecordingFileListActivity activity = open();
        View share = row(activity, 0).findViewById(R.id.share);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());
        assertEquals(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 7),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
