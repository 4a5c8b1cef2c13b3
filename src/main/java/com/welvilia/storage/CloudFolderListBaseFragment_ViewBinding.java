/*
 * Adds the sync text view's binding for a CloudFolderListBaseFragment on top of the bindings of
 * CloudFileListBaseFragment_ViewBinding. The constructor runs the parent binding first, then
 * routes debounced clicks on the sync text to onCloudSyncClick. Unbind clears this level before
 * calling the parent, in the reverse order.
 */
package com.welvilia.storage;

import android.view.View;

import app.welvilia.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CloudFolderListBaseFragment_ViewBinding extends CloudFileListBaseFragment_ViewBinding {
  private CloudFolderListBaseFragment target;

  private View viewTextCloudSync;

  public CloudFolderListBaseFragment_ViewBinding(final CloudFolderListBaseFragment target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    // Throws if the layout has no text_cloud_sync view. The quoted method name is used in that
    // error message.
    view = Utils.findRequiredView(source, R.id.text_cloud_sync, "method 'onCloudSyncClick'");
    viewTextCloudSync = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloudSyncClick();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    viewTextCloudSync.setOnClickListener(null);
    viewTextCloudSync = null;

    super.unbind();
  }
}
