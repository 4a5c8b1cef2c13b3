package media;

import android.media.MediaMetadataRetriever;
import android.os.Environment;

import com.welvilia.base.AppPreferences;
import com.welvilia.base.WelviLiaApp;
import com.welvilia.model.Recording;

import app.welvilia.util.DateFormats;
import app.welvilia.util.FileUtils;

import java.io.File;
import java.util.Date;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import app.welvilia.util.AppNavigator;

/**
 * Where recordings live and how they are named: "<folder>/<nickname>_<timestamp>.mp4", where the
 * nickname has no '_' and the timestamp is DateFormats.formatTimestamp of the start time.
 */
public class MediaTypes {
    private static final String VIDEO_EXTENSION = ".mp4";

    /** The folder support files are written to: the recordings folder when the class loads. */
    public static File directory = new File(getStoragePath());

    /**
     * "<APP_TAG>" in the app's own files when recordings are saved internally, otherwise on the
     * external storage; created when missing.
     */
    public static String getStoragePath() {
        File root = AppPreferences.shouldSaveInternal() ? WelviLiaApp.getInstance().getFilesDir()
                : Environment.getExternalStorageDirectory();
        File folder = new File(root, WelviLiaApp.APP_TAG);
        folder.mkdirs();
        return folder.getAbsolutePath();
    }

    public static String getDefaultStorageDirectory() {
        return getStoragePath();
    }

    public static String getLocalPath(String name) {
        return new File(getStoragePath(), name).getAbsolutePath();
    }

    public static boolean isMediaFile(File file) {
        return isVideoName(file.getName());
    }

    /** Recordings that go to the cloud, and so have a thumbnail there, are the videos. */
    public static boolean isCloudPath(String path) {
        return isVideoName(path);
    }

    public static boolean isShareable(String path) {
        return isVideoName(path);
    }

    private static boolean isVideoName(String name) {
        return name != null && name.endsWith(VIDEO_EXTENSION);
    }

    public static String defaultPrefix() {
        return "Detection";
    }

    public static String buildBaseName(String nickname) {
        return getStoragePath() + "/" + nickname;
    }

    /**
     * The file the recorder wrote for a recording started at startDate; the duration is not part of
     * the name.
     */
    public static String buildRecordingPath(String baseName, Date startDate, long durationSec) {
        return baseName + "_" + DateFormats.formatTimestamp(startDate) + VIDEO_EXTENSION;
    }

    /**
     * A local (type 0) row for a recording file, or null when the file is not a named video.
     */
    public static Recording buildRecording(File file) {
        String name = file.getName();
        int separator = name.indexOf('_');
        if (!isMediaFile(file) || separator < 1) {
            return null;
        }
        Date date = DateFormats.parseStamp(name.substring(separator + 1, name.length() - VIDEO_EXTENSION.length()));
        Date modified = new Date(file.lastModified());
        return new Recording(null, file.getAbsolutePath(), AppPreferences.getLastUsername(),
                name.substring(0, separator), 0, readDurationSec(file), date == null ? modified : date,
                modified, file.length(), 0);
    }

    private static long readDurationSec(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms == null ? 0L : Long.parseLong(ms) / 1000L;
        } catch (RuntimeException e) {
            return 0L;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Hands a recording (a name in the recordings folder) to a player app.
     */
    public static void openFile(Activity activity, String name) {
        Uri uri = FileUtils.getFileUri(activity, new File(getLocalPath(name)));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "video/mp4");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        AppNavigator.startActivitySafely(activity, intent);
    }
}
