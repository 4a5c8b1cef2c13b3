/*
 * Local-storage variant of StorageBase that works in category 0. A single instance wires in the
 * cloud storage manager and the unread counter, then reloads storage. Static helpers tell the
 * system media scanner about media files. loadThumbnail picks an image source for each recording
 * path, and the overrides supply the storage directory, the recording factory and the key rule for
 * the base class.
 */
package com.welvilia.base;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welvilia.model.Recording;
import com.welvilia.storage.CloudStorageManager;
import com.welvilia.storage.PersistentUnreadCounter;
import com.welvilia.storage.TransferStatusMap;
import com.welvilia.storage.model.CloudFile;

import org.apache.commons.lang3.StringUtils;
import com.bumptech.glide.request.RequestOptions;
import media.MediaTypes;
import app.welvilia.util.AppLog;
import app.welvilia.util.ErrorReporter;

import java.io.File;

public class LocalStorageManager extends StorageBase {
    private static LocalStorageManager instance;

    private static void scanMediaFile(Uri uri) {
        // Broadcasts a scan request for one file URI; callers check that the file is media first.
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        WelviLiaApp.getInstance().sendBroadcast(scanIntent);
    }
    private LocalStorageManager() {
        cloudStorage = CloudStorageManager.getInstance();
        unreadCounter = PersistentUnreadCounter.getInstance();
    }

    /**
     * Lazy singleton with no locking, so the first call is expected on a single thread; it loads
     * the stored recordings from the database.
     */
    public static LocalStorageManager getInstance() {
        if (instance == null) {
            instance = new LocalStorageManager();
            instance.reloadStorage();
        }
        return instance;
    }

    public static void scanFileIfExists(File file) {
        boolean isValidMedia = MediaTypes.isMediaFile(file);
        // Non-media files are skipped, and a failing broadcast is reported rather than thrown.
        if (isValidMedia) {
            Uri contentUri = Uri.fromFile(file);
            try {
                scanMediaFile(contentUri);
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
        }
    }

    public static void scanExternalFile(File file) {
        if (!MediaTypes.isMediaFile(file))
            return;
        final Uri fileUri = Uri.fromFile(file);
        // Before KitKat a media-mounted broadcast for the file URI is sent; later versions scan
        // the single path through MediaScannerConnection and only log the result.
        if (DeviceCapabilities.isBeforeKitKat) {
            Intent mountOrUnmount = new Intent(
                    Intent.ACTION_MEDIA_MOUNTED, fileUri);
            WelviLiaApp.getInstance().sendBroadcast(mountOrUnmount);
        } else {
            MediaScannerConnection.scanFile(WelviLiaApp.getInstance(), new String[]{file.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            AppLog.analytics("ExternalStorage Scanned " + path + ":");
                            AppLog.analytics("ExternalStorage -> uri=" + uri);
                        }
                    });
        }
    }

    public void loadThumbnail(String recPath, ImageView imageView) {
        int localStatus = TransferStatusMap.getStatus(recPath, getCategory());
        // Only cloud paths get an image. With transfer status 1 and a known cloud file, its
        // thumbnail link is loaded, and an empty link returns without touching the view; otherwise
        // the local copy from MediaTypes.getLocalPath is loaded.
        if (MediaTypes.isCloudPath(recPath)) {
            Uri imageUri;
            if (localStatus == 1 && getCloudFile(recPath) != null) {
                CloudFile cloudFile = getCloudFile(recPath);
                if (StringUtils.isEmpty(cloudFile.getThumbnailLink())) {
                    return;
                }
                imageUri = Uri.parse(cloudFile.getThumbnailLink());
            } else {
                String fileRef = MediaTypes.getLocalPath(recPath);
                imageUri = Uri.fromFile(new File(fileRef));
            }
            // Glide is tied to the application context, so no activity's lifecycle cancels the
            // load.
            Glide.with(WelviLiaApp.getInstance()).load(imageUri)
                    .apply(new RequestOptions().centerCrop())
                    .into(imageView);
        } else {
            // Non-cloud paths clear the image and cancel any pending Glide load into the view.
            imageView.setImageDrawable(null);
            Glide.with(WelviLiaApp.getInstance()).clear(imageView);
        }

    }

    @Override
    public void deleteFile(String path, boolean isAlarm) {
        // For a known recording whose transfer status is not 1, the media scanner is told about
        // its file before the base class deletes it.
        if (TransferStatusMap.getStatus(path, getCategory()) != 1 && recordingsByName.get(path) != null) {
            File deleteFile = new File(recordingsByName.get(path).getFilename());
            LocalStorageManager.scanExternalFile(deleteFile);
        }
        super.deleteFile(path, isAlarm);
    }

    @Override
    public String keyOf(Recording recording) {
        String name = recording.getNickname();
        // Strips the 10-character "Detection-" prefix, so "Detection-front" gives "front"; a null
        // nickname throws.
        if (name.startsWith("Detection-")) {
            return name.substring(10);
        }
        return name;
    }

    @Override
    public String getDirectory() {
        return MediaTypes.getDefaultStorageDirectory();
    }

    @Override
    public Recording createRecording(File file) {
        return MediaTypes.buildRecording(file);
    }

    @Override
    public int getCategory() {
        return 0;
    }

}
