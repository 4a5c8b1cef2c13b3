package com.welvilia.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.welvilia.base.AppPreferences;
import com.welvilia.base.LocalStorageManager;
import com.welvilia.main.recording.RecordingSampleHeaderView;
import com.welvilia.model.DaoHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

import app.welvilia.R;
import butterknife.ButterKnife;
import media.MediaTypes;

@RunWith(RobolectricTestRunner.class)
public class RecordingFragmentTest {

    @Before
    public void freshStore() {
        AppPreferences.getPrefs().edit().clear().commit();
        AppPreferences.getAppPrefs().edit().clear().commit();
        AppPreferences.setSaveInternal(true);
        // each test has its own files directory and database
        ReflectionHelpers.setStaticField(DaoHelper.class, "_instance", null);
        ReflectionHelpers.setStaticField(LocalStorageManager.class, "instance", null);
    }

    static void record(String device, String stamp) throws IOException {
        File file = new File(MediaTypes.getStoragePath(), device + "_" + stamp + ".mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[16]);
        }
        LocalStorageManager.getInstance().saveNewRecording(file);
    }

    static FragmentActivity host(RecordingFragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void tabListsOneFolderPerDeviceWithCountAndUnreadAndANewRecordingShowsAtOnce() throws IOException {
        record("Front", "2026-12-01-10-00-00");
        record("Front", "2026-12-01-11-00-00");
        record("Garage", "2026-12-01-12-00-00");
        FragmentActivity activity = host(new RecordingFragment());
        RecyclerView list = activity.findViewById(R.id.list);

        View first = list.getLayoutManager().findViewByPosition(0);
        View second = list.getLayoutManager().findViewByPosition(1);
        // folders with unread recordings come first, the newest unread first
        assertEquals("Garage", text(first, R.id.name));
        assertEquals("1", text(first, R.id.count));
        assertEquals("Front", text(second, R.id.name));
        assertEquals("2", text(second, R.id.count));
        assertEquals("2", text(second, R.id.unread));

        record("Porch", "2026-12-01-13-00-00");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Porch", text(list.getLayoutManager().findViewByPosition(0), R.id.name));
        assertEquals(View.GONE, activity.findViewById(R.id.empty_vw).getVisibility());
    }

    @Test
    public void storedRecordingsOfTwoCamerasShowWhenTheAppStartsAgain() throws IOException {
        record("Front", "2026-12-01-10-00-00");
        record("Front", "2026-12-01-11-00-00");
        record("Garage", "2026-12-01-12-00-00");
        // A new process: the files and their rows stay, the store is made anew.
        ReflectionHelpers.setStaticField(LocalStorageManager.class, "instance", null);
        RecyclerView list = host(new RecordingFragment()).findViewById(R.id.list);

        View first = list.getLayoutManager().findViewByPosition(0);
        View second = list.getLayoutManager().findViewByPosition(1);
        assertEquals("Garage 1", text(first, R.id.name) + " " + text(first, R.id.count));
        assertEquals("Front 2", text(second, R.id.name) + " " + text(second, R.id.count));
    }

    @Test
    public void emptyStoreShowsTheEmptyView() {
        FragmentActivity activity = host(new RecordingFragment());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_vw).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ptr_frame_layout).getVisibility());
        assertEquals(activity.getString(R.string.empty_view_no_record_title), text(activity.findViewById(R.id.empty_vw), R.id.title_tv));
    }

    @Test
    public void tappingAFolderOpensItsFileList() throws IOException {
        record("Front", "2026-12-01-10-00-00");
        FragmentActivity activity = host(new RecordingFragment());
        RecyclerView list = activity.findViewById(R.id.list);
        list.getLayoutManager().findViewByPosition(0).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecordingFileListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Front", next.getStringExtra("com.welvilia.EXTRA_RECORDING_FOLDER"));
        assertEquals(0, PersistentUnreadCounter.getInstance().getUnreadCount("Front"));
    }

    @Test
    public void deletingASelectedFolderRemovesItsFilesAndRowsAfterTheConfirm() throws IOException {
        record("Front", "2026-12-01-10-00-00");
        record("Front", "2026-12-01-11-00-00");
        record("Garage", "2026-12-01-12-00-00");
        FragmentActivity activity = host(new RecordingFragment());
        RecyclerView list = activity.findViewById(R.id.list);
        list.getLayoutManager().findViewByPosition(1).performLongClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.multi_actionbar).getVisibility());
        activity.findViewById(R.id.delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowDialog.getLatestDialog().findViewById(R.id.positive_bt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("Garage"), LocalStorageManager.getInstance().getSortedKeys());
        assertFalse(new File(MediaTypes.getStoragePath(), "Front_2026-12-01-10-00-00.mp4").exists());
        assertEquals(1, DaoHelper.get().recordingDao.count());
        assertEquals("2 recordings deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.multi_actionbar).getVisibility());
    }

    @Test
    public void theSampleHeaderBindsItsSyncSwitch() {
        RecordingSampleHeaderView header = new RecordingSampleHeaderView(RuntimeEnvironment.getApplication(), null);
        Switch sync = new Switch(header.getContext());
        sync.setId(R.id.sync_btn);
        header.addView(sync);
        ButterKnife.bind(header);
        assertSame(sync, ReflectionHelpers.getField(header, "_syncSwitch"));
    }
}
