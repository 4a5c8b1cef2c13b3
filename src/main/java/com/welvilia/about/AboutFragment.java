/*
 * Shows the about screen. An underlined version label opens a dialog listing licenses that the
 * player returns as JSON, and there are rows for terms of service, privacy policy and update
 * checks. An info text view appends each USB log message posted on the event bus. The log listener
 * is registered in onCreate and unregistered in onDestroy, so it covers the whole fragment
 * lifetime. onResume casts the host to AboutActivity to set the toolbar title, so this fragment
 * only works inside that activity.
 */
package com.welvilia.about;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.welvilia.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welvilia.base.BaseFragment;
import com.welvilia.base.RemoteCommand;
import com.welvilia.base.WelviLiaApp;
import com.welvilia.base.AppUpdateChecker;
import com.welvilia.view.MeListItem;

import app.model.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

import app.welvilia.util.AppNavigator;
import app.welvilia.util.DialogFactory;
import app.welvilia.util.UsbUtil;
import alert.DialogBuilder;

public class AboutFragment extends BaseFragment {

  @BindView(R.id.version_tv) TextView _versionTv;
  @BindView(R.id.info_tv) TextView _infoTv;
  @BindView(R.id.items_group) ViewGroup _itemsGroup;
  @BindView(R.id.terms_of_service) MeListItem _termsOfSericeView;
  @BindView(R.id.privacy_poilcy) MeListItem _pricacyView;
  @BindView(R.id.logo) ImageView _logo;
  @BindView(R.id.check_updates) MeListItem _checkUpdatesView;

  private String loadLicenses() {
    String result = "";
    String json = RemoteCommand.queryPlayer("{\"type\":\"GetLicense\"}");
    try {
      JSONArray licenses = new JSONArray(json);
      for (int i = 0; i < licenses.length(); i++) {
        JSONObject p = licenses.getJSONObject(i);
        String template = "<p>%s<br>%s<br>%s</p>";
         result += String.format(template,
             p.getString("name"), p.getString("copyright"), p.getString("license"));
      }
    } catch (Throwable e) {
    }

    return result;
  }

  private void showAboutDialog() {
    DialogBuilder aboutDialog = DialogFactory.createCancelableDialog(AboutFragment.this.getContext());
    String info = "";
    info += loadLicenses();
    final String version = WelviLiaApp.getVersionName();
    final String title = WelviLiaApp.getStringOrNull(R.string.app_name);
    // The title is the app name, then " v", then the version name.
    aboutDialog.setTitle(title + " v" + version);
    // Html.fromHtml turns the <p> and <br> tags from loadLicenses into paragraph and line spacing;
    // an empty string gives an empty message.
    aboutDialog.setMessage(Html.fromHtml(info));
    aboutDialog.setPositiveButtonRes(R.string.ok, null);
    // The negative button opens the website and then closes the dialog itself.
    aboutDialog.setNegativeButtonRes(R.string.learn_more, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        AppNavigator.openWebsite(getActivity());
        dialog.dismiss();
      }
    });
    aboutDialog.show();
  }

  @Override public void onResume() {
    super.onResume();
    // This cast throws ClassCastException if the fragment is attached to any other activity.
    AboutActivity act = (AboutActivity) getActivity();
    act.setToolbarTitle(R.string.about);
  }

  @Override protected void onContentReady() {
    final String version = WelviLiaApp.getStringOrNull(R.string.version) + " " + WelviLiaApp.getVersionName();
    SpannableString content = new SpannableString(version);
    // The underline covers the whole label, from index 0 to its length.
    content.setSpan(new UnderlineSpan(), 0, version.length(), 0);
    _versionTv.setText(content);
    _versionTv.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        showAboutDialog();
      }
    });

    _termsOfSericeView.setIcon(R.drawable.ic_tos);
    _termsOfSericeView.setText(R.string.term_of_service);
    _termsOfSericeView.setDividerMargin(24);
    _termsOfSericeView.showDivider();
    _pricacyView.setIcon(R.drawable.ic_tos);
    _pricacyView.setText(R.string.privacy);
    _pricacyView.setDividerMargin(24);
    _pricacyView.showDivider();

    _checkUpdatesView.setIcon(R.drawable.ic_check_updates);
    _checkUpdatesView.setText(R.string.me_check_for_updates);
    // The badge reflects the update state only at the time the content is set up; nothing here
    // refreshes it later.
    if (AppUpdateChecker.getInstance().isUpdateRequired()) {
      _checkUpdatesView.showBadge();
    }
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The views must be bound before onContentReady, because it writes to all of the bound fields.
    ButterKnife.bind(view);
    onContentReady();
  }

  @OnClick(R.id.check_updates) void checkUpdatesClicked() {
    // This shows the update dialog when an update is required, and otherwise a toast saying the
    // app is already up to date.
    if (AppUpdateChecker.getInstance().isUpdateRequired()) {
      AppUpdateChecker.getInstance().showUpdateDialog(getActivity());
    } else {
      WelviLiaApp.showLongToastResId(R.string.already_latest_version);
    }
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // This is set in onCreate because it must be known before the fragment's view is created.
    layoutResId = R.layout.fragment_about;
    EventBus.register(_logListener);
  }

  @Override public void onDestroy() {
    super.onDestroy();
    EventBus.unregister(_logListener);
  }

  private final View.OnClickListener _listener = new View.OnClickListener() {
    @Override public void onClick(final View view) {

    }
  };

  @OnClick(R.id.terms_of_service) void serviceClicked() {
    // The URL is a fixed site prefix followed by a path taken from a string resource; the privacy
    // link below is built the same way.
    String url = "https://vendor.example/" + WelviLiaApp.getStringOrNull(R.string.tos_url);
    AppNavigator.openUrl(getActivity(), url);
  }

  @OnClick(R.id.privacy_poilcy) void policyClicked() {
    String url = "https://vendor.example/" + WelviLiaApp.getStringOrNull(R.string.privacy_url);
    AppNavigator.openUrl(getActivity(), url);
  }

  private final EventBus.EventListener _logListener = new EventBus.EventListener() {
    // Each LogMessage adds a new line holding its text to the end of the info view.
    public void onEventMainThread(UsbUtil.LogMessage msg) {
      _infoTv.append("\n" + msg.message);
    }
  };
}
