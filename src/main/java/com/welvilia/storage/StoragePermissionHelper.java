package com.welvilia.storage;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Keeps the item action waiting while storage permissions are requested. The shared request code
 * is 1.
 */
final class StoragePermissionHelper {

    /**
     * Static, so only one request can wait at a time. A new request replaces the old one, and it
     * is cleared after each result.
     */
    private static GrantableRequest pendingAction;

    private static final String[] storagePermissions = {
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    // request code 1 is used for the storage permission request
    static void openWithPermission(RecordingListFragment fragment, String path, View view) {
        FragmentActivity activity = fragment.getActivity();
        if (PermissionUtils.hasSelfPermissions(activity, storagePermissions)) {
            fragment.handleItemAction(path, view);
            return;
        }

        pendingAction = new PendingPermissionAction(fragment, path, view);
        // When a rationale should be shown, the fragment gets the pending action, and its proceed() asks
        // again. Otherwise the permissions are requested at once.
        if (PermissionUtils.shouldShowRequestPermissionRationale(fragment, storagePermissions)) {
            fragment.requestPermissions(pendingAction);
        } else {
            fragment.requestPermissions(storagePermissions, 1);
        }
    }

    static void handlePermissionResult(RecordingListFragment fragment, int requestCode, int[] grantResults) {
        // Results for other request codes are ignored and leave the pending action in place.
        if (requestCode != 1) {
            return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
            if (pendingAction != null) {
                pendingAction.grant();
            }
        } else {
            if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, storagePermissions)) {
                fragment.onDownloadDenied();
            } else {
                fragment.onDownloadPermanentlyDenied();
            }
        }
        pendingAction = null;
    }

    private static final class PendingPermissionAction implements GrantableRequest {

        /**
         * Weak reference, so a pending request does not keep a destroyed fragment alive.
         */
        private final WeakReference<RecordingListFragment> fragmentRef;
        private final String pendingPath;
        private final View pendingView;

        private PendingPermissionAction(RecordingListFragment fragment, String path, View view) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.pendingPath = path;
            this.pendingView = view;
        }

        // asks for the storage permissions again
        @Override
        public void proceed() {
            RecordingListFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            fragment.requestPermissions(storagePermissions, 1);
        }

        // the user turned the request down
        @Override
        public void cancel() {
            RecordingListFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            fragment.onDownloadDenied();
        }

        // runs the pending item action once the permissions are granted
        @Override
        public void grant() {
            RecordingListFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            fragment.handleItemAction(pendingPath, pendingView);
        }
    }
}
