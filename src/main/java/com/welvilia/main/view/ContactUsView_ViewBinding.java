/*
 * Wires a ContactUsView to its inflated layout: the constructor looks up each required view,
 * stores it into the view's fields, and attaches click listeners that forward to the view's
 * handler methods. The seven clickable views are also kept here so unbind can detach their
 * listeners; unbind clears everything and may be called only once.
 */
package com.welvilia.main.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import app.welvilia.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ContactUsView_ViewBinding implements Unbinder {
  private ContactUsView target;

  private View subscriptionView;
  private View issueView;
  private View howToView;
  private View suggestionsView;
  private View othersView;
  private View faqView;
  private View manualView;

  /**
   * Utils.findRequiredView throws if an id is absent from source; the description string only
   * names the field or method in that error.
   */
  public ContactUsView_ViewBinding(ContactUsView target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.subscription, "field '_subscription' and method 'onRadioButtonClicked'");
    // castView fails if the found view is not a RadioButton, so the layout's widget type and the
    // field type must agree.
    target._subscription = Utils.castView(view, R.id.subscription, "field '_subscription'", RadioButton.class);
    // Kept so unbind can remove this listener later.
    subscriptionView = view;
    // DebouncingOnClickListener ignores clicks that follow too closely on an earlier one, so a
    // quick double tap reaches onRadioButtonClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRadioButtonClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.issue, "field '_issue' and method 'onRadioButtonClicked'");
    target._issue = Utils.castView(view, R.id.issue, "field '_issue'", RadioButton.class);
    issueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRadioButtonClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.how_to, "field '_howTo' and method 'onRadioButtonClicked'");
    target._howTo = Utils.castView(view, R.id.how_to, "field '_howTo'", RadioButton.class);
    howToView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRadioButtonClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.suggestions, "field '_suggestions' and method 'onRadioButtonClicked'");
    target._suggestions = Utils.castView(view, R.id.suggestions, "field '_suggestions'", RadioButton.class);
    suggestionsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRadioButtonClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.others, "field '_others' and method 'onRadioButtonClicked'");
    target._others = Utils.castView(view, R.id.others, "field '_others'", RadioButton.class);
    othersView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRadioButtonClicked(v);
      }
    });
    // The panels and containers have no click handlers, so they are only assigned to the target,
    // not stored here.
    target._subscriptionDetails = Utils.findRequiredViewAsType(source, R.id.subscription_issues, "field '_subscriptionDetails'", LinearLayout.class);
    target._subscriptionDetailsContainer = Utils.findRequiredViewAsType(source, R.id.subscription_issues_container, "field '_subscriptionDetailsContainer'", LinearLayout.class);
    target._issueDetails = Utils.findRequiredViewAsType(source, R.id.login_issues, "field '_issueDetails'", LinearLayout.class);
    target._issueDetailsContainer = Utils.findRequiredViewAsType(source, R.id.login_issues_container, "field '_issueDetailsContainer'", LinearLayout.class);
    target._howToDetails = Utils.findRequiredViewAsType(source, R.id.how_to_details, "field '_howToDetails'", LinearLayout.class);
    target._howToDetailsContainer = Utils.findRequiredViewAsType(source, R.id.how_to_details_container, "field '_howToDetailsContainer'", LinearLayout.class);
    // The FAQ and manual buttons bind only methods, so no target field is set for them.
    view = Utils.findRequiredView(source, R.id.online_faq, "method 'onFaqClicked'");
    faqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFaqClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.online_manual, "method 'onManualClicked'");
    manualView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onManualClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    // Copied to a local because the field is cleared before the target's views are nulled.
    ContactUsView target = this.target;
    // A second unbind throws because the first one cleared this field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the target's view fields are null, so a later getSelectionCode or row-builder
    // call would fail.
    target._subscription = null;
    target._issue = null;
    target._howTo = null;
    target._suggestions = null;
    target._others = null;
    target._subscriptionDetails = null;
    target._subscriptionDetailsContainer = null;
    target._issueDetails = null;
    target._issueDetailsContainer = null;
    target._howToDetails = null;
    target._howToDetailsContainer = null;

    // Removing the listeners stops clicks on still-attached views from reaching the target.
    subscriptionView.setOnClickListener(null);
    subscriptionView = null;
    issueView.setOnClickListener(null);
    issueView = null;
    howToView.setOnClickListener(null);
    howToView = null;
    suggestionsView.setOnClickListener(null);
    suggestionsView = null;
    othersView.setOnClickListener(null);
    othersView = null;
    faqView.setOnClickListener(null);
    faqView = null;
    manualView.setOnClickListener(null);
    manualView = null;
  }
}
