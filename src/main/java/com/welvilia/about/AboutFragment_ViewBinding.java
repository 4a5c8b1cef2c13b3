/*
 * Connects AboutFragment's fields to views found by id under a source view. It also attaches click
 * listeners that forward to the fragment's click methods. The three clickable views are kept in
 * fields so that unbind can detach their listeners, clear every fragment field and drop the
 * target.
 */
package com.welvilia.about;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.welvilia.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvilia.view.MeListItem;

public class AboutFragment_ViewBinding implements Unbinder {
  private AboutFragment target;

  private View termsOfServiceView;
  private View privacyPolicyView;
  private View checkUpdatesView;

  /**
   * Each lookup ends with an exception when the id is missing or the view has the wrong type, so
   * the layout must contain all seven views.
   */
  public AboutFragment_ViewBinding(final AboutFragment target, View source) {
    this.target = target;

    target._logo = Utils.findRequiredViewAsType(source, R.id.logo, "field '_logo'", ImageView.class);
    target._versionTv = Utils.findRequiredViewAsType(source, R.id.version_tv, "field '_versionTv'", TextView.class);
    target._infoTv = Utils.findRequiredViewAsType(source, R.id.info_tv, "field '_infoTv'", TextView.class);
    target._itemsGroup = Utils.findRequiredViewAsType(source, R.id.items_group, "field '_itemsGroup'", ViewGroup.class);
    // One lookup serves both the field and the click method; castView then checks that the view is
    // a MeListItem.
    View view = Utils.findRequiredView(source, R.id.terms_of_service, "field '_termsOfSericeView' and method 'serviceClicked'");
    target._termsOfSericeView = Utils.castView(view, R.id.terms_of_service, "field '_termsOfSericeView'", MeListItem.class);
    termsOfServiceView = view;
    // The debouncing listener drops a click that arrives while an earlier one is still pending, so
    // a fast double tap opens the page only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.serviceClicked();
      }
    });

    view = Utils.findRequiredView(source, R.id.privacy_poilcy, "field '_pricacyView' and method 'policyClicked'");
    target._pricacyView = Utils.castView(view, R.id.privacy_poilcy, "field '_pricacyView'", MeListItem.class);
    privacyPolicyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.policyClicked();
      }
    });

    view = Utils.findRequiredView(source, R.id.check_updates, "field '_checkUpdatesView' and method 'checkUpdatesClicked'");
    target._checkUpdatesView = Utils.castView(view, R.id.check_updates, "field '_checkUpdatesView'", MeListItem.class);
    checkUpdatesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.checkUpdatesClicked();
      }
    });
  }

  /**
   * This may be called only once. A second call finds target null and throws, because target is
   * cleared before anything else.
   */
  @Override public void unbind() {
    AboutFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._logo = null;
    target._versionTv = null;
    target._infoTv = null;
    target._itemsGroup = null;
    target._termsOfSericeView = null;
    target._pricacyView = null;
    target._checkUpdatesView = null;

    // Removing the listeners stops the views from still holding the anonymous listeners, which
    // reference the fragment.
    termsOfServiceView.setOnClickListener(null);
    termsOfServiceView = null;
    privacyPolicyView.setOnClickListener(null);
    privacyPolicyView = null;
    checkUpdatesView.setOnClickListener(null);
    checkUpdatesView = null;
  }
}
