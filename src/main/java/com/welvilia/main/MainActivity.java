/*
 * Hosts the app's main tabbed screen: a view pager with a tab indicator, a toolbar whose title and
 * options menu follow the selected page, and a popup "more" menu. onCreate binds views, sets up
 * tabs, starts the session, refreshes cloud files and starts motion or sound detection when
 * enabled; onStart then uses a pending login code, does launcher-start work and applies a tab
 * requested by intent. Two EventBus listeners split the events: busListener stays registered from
 * view binding until onDestroy, eventListener only from onStart to onStop. Delayed work runs on
 * mainHandler (refresh retry, QR login timeout, update dialog, tip, tab switch) and on the base
 * class handler (idle timer).
 */
package com.welvilia.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.welvilia.R;

import com.welvilia.base.AppPreferences;
import com.welvilia.base.DeviceCapabilities;
import com.welvilia.base.DeviceNameDialog;
import com.welvilia.base.DeviceRoster;
import com.welvilia.base.RemoteConfigManager;
import com.welvilia.base.WelviLiaApp;
import com.welvilia.base.ShareHelper;
import com.welvilia.base.SupportEmailSender;
import com.welvilia.base.AppUpdateChecker;
import com.welvilia.base.VPagerActivity;
import com.welvilia.base.VieApplication;
import com.welvilia.camera.DetectionMonitor;
import com.welvilia.login.GoogleLogin;
import com.welvilia.login.LoginStopEvent;
import com.welvilia.main.me.DetectionActivity;
import com.welvilia.main.me.MeFragment;
import com.welvilia.permission.PermissionUtils;
import com.welvilia.service.GcmService;
import com.welvilia.storage.CloudStorageManager;
import com.welvilia.storage.GoogleDriveDialogs;
import com.welvilia.storage.RecordingFragment;
import com.welvilia.storage.event.CloudLoginEvent;
import com.welvilia.view.MenuAdapter;
import com.viewpagerindicator.TabPageIndicator;

import alarm.AlarmNotifier;

import analytics.Analytics;

import app.cloud.drive.CloudAuthHelper;

import alert.DialogBuilder;

import event.CallEndedEvent;
import events.CallAcceptedEvent;
import event.ClearMessagesEvent;
import app.model.EventBus;
import event.LoginEvent;
import event.LoginStateEvent;
import events.LoginFailedEvent;
import events.LoginSucceededEvent;
import app.model.SegmentSelectEvent;

import permissions.dispatcher.PermissionRequest;

import java.util.ArrayList;

import popup.TipPopup;

import startup.StartupTasks;

import org.apache.commons.lang3.StringUtils;

import app.welvilia.util.AppLog;
import app.welvilia.util.AppNavigator;
import app.welvilia.util.DialogFactory;
import app.welvilia.util.ViewUtil;

public class MainActivity extends VPagerActivity {

  /**
   * Names the peer monitoring this device while a call is accepted, and is hidden again when the
   * call ends.
   */
  protected TextView bottomTextView;
  protected TabPageIndicator tabBar;
  protected VieApplication app;
  /**
   * Main-looper handler for this screen's delayed work; onPause removes only the tip from it,
   * onDestroy removes everything.
   */
  protected Handler mainHandler = new Handler(Looper.getMainLooper());
  protected LoginStopEvent loginStopEvent;
  /**
   * Indexed by page position; onPageSelected reads it only for positions 0 to 2.
   */
  private String[] toolbarTitles;
  /**
   * Chooses the menu onCreateOptionsMenu inflates; it changes only through setCurrentTab, which
   * also rebuilds the menu.
   */
  private int currentTab = 0;
  /**
   * Labels for the more menu; their order must match the positions the popup's click handler
   * switches on.
   */
  private String[] menuItems;
  /**
   * Set in initSession and cleared at the end of onStart, so only the first start after creation
   * posts MainStartEvent with true as its first argument.
   */
  private boolean fromLauncher;
  private TipPopup tipDialog;
  private PopupWindow moreMenuPopup;
  /**
   * When set, onResume dismisses and clears it once needsPermissionPrompt returns false.
   */
  DialogBuilder qrLoginDialog;
  /**
   * Time of the last refreshSession call in milliseconds; it is updated even when the refresh is
   * deferred.
   */
  private long lastCheckTime = 0;

  /**
   * Does nothing when the tip was never built or is already closed.
   */
  private void dismissTipDialog() {
    if (tipDialog != null) {
      if (tipDialog.isOpen()) {
        tipDialog.close();
      }
    }
  }

  /**
   * Starts the toolbar on the first title and selects tab 0, matching the page the pager is set
   * to.
   */
  private void setupTabs() {

    toolbarTitles = WelviLiaApp.getAppResources().getStringArray(R.array.toolbar_title_array);
    getSupportActionBar().setTitle(toolbarTitles[0]);

    buildMenuItems();

    setCurrentTab(0);
  }

  /**
   * Marks both this activity and the application as launched; onPause clears the application flag,
   * so later starts see false unless it is set again.
   */
  private void initSession() {

    StartupTasks.run();

    fromLauncher = true;

    app.setFromLauncher(true);

    AppLog.analytics("MainActivity initData,  _fromLauncher ---> %b", app.isFromLauncher());
  }

  /**
   * Builds the tip once and reuses it: a wrapping white text view at most 218 dp wide, with 12 dp
   * vertical and 8 dp horizontal padding, shown above its anchor.
   */
  private void initTipDialog() {
    if (tipDialog == null) {
      tipDialog = new TipPopup(this, 2);
      TextView textView = new TextView(this);
      textView.setMaxWidth(ViewUtil.dpToPx(this, 218));
      textView.setLayoutParams(tipDialog.createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT));
      textView.setLineSpacing(ViewUtil.dpToPx(this, 4), 1);
      textView.setSingleLine(false);
      textView.setTextColor(Color.WHITE);
      textView.setTextSize(14);
      int vertical = ViewUtil.dpToPx(this, 12);
      int horizontal = ViewUtil.dpToPx(this, 8);
      textView.setPadding(horizontal, vertical, horizontal, vertical);
      tipDialog.setContent(textView);
      tipDialog.setPosition(TipPopup.POSITION_ABOVE);
      tipDialog.setOffset(0);
    }
  }

  /**
   * invalidateOptionsMenu makes the system call onCreateOptionsMenu again, which inflates the menu
   * for the new tab.
   */
  private void setCurrentTab(int tab) {
    currentTab = tab;
    invalidateOptionsMenu();
  }

  private void onExitConfirmed(DialogInterface dialogInterface, int which) {
    dialogInterface.dismiss();
    finish();
  }

  private static void onExitCancelled(DialogInterface dialogInterface, int which) {
    dialogInterface.dismiss();
  }

  @Override protected int getLayoutResId() {
    return R.layout.activity_main;
  }

  /**
   * pagerAdapter is assigned before super.onViewsBound runs, and _pager is used only after that
   * call. busListener registered here is unregistered in onDestroy.
   */
  @Override protected void onViewsBound() {
    app = (VieApplication) getApplication();
    ViewGroup contentContainer = findViewById(android.R.id.content);
    pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
    bottomTextView = findViewById(R.id.bottomText);

    super.onViewsBound();
    tabBar = findViewById(R.id.tabbar);
    tabBar.setViewPager(_pager);
    tabBar.setOnTabReselectedListener(tabReselectListener);
    tabBar.setOnPageChangeListener(pageChangeListener);
    _pager.setCurrentItem(0);
    _pager.setOffscreenPageLimit(3);

    TextView errorTextView = findViewById(R.id.error_message);

    // Reports the starting page under the same event code onPageSelected uses for later pages.
    Analytics.reportEventCode("PAGE_SELECTED", 0);
    EventBus.register(busListener);
  }

  /**
   * With a Google Drive device and no refresh token, it posts refreshRunnable to call itself again
   * after 5 seconds, repeating until a token exists or onDestroy clears the handler.
   */
  void refreshSession() {
    lastCheckTime = System.currentTimeMillis();
    // Cloud accounts wait until a refresh token is stored.
    if (DeviceCapabilities.usesGoogleDrive() && TextUtils.isEmpty(AppPreferences.getRefreshToken())) {
      AppLog.info("Refresh token not ready, wait and try again");
      mainHandler.postDelayed(refreshRunnable, 5000);
      return;
    }
    CloudStorageManager.refreshFiles();
  }

  /**
   * One shared instance, so each retry posts the same runnable that onDestroy's handler clear
   * removes.
   */
  Runnable refreshRunnable = new Runnable() {
    @Override public void run() {
      refreshSession();
    }
  };

  /**
   * Only request code 2008 has an effect here, handing the result to SupportEmailSender; every
   * code then goes to super.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == 2000) {

    } else if (requestCode != 2002) {
      if (requestCode != 2004) {
        if (requestCode == 2008) {
          SupportEmailSender.onEmailFinished(resultCode);
        }
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Back steps down one level at a time: a selection on the recordings page (position 1) is
   * cleared first, any page other than the first returns to page 0, and page 0 opens the exit
   * confirmation.
   */
  public void onBackPressed() {
    if (isFinishing()) {
      return;
    }
    if (_pager == null) {
      finish();
      return;
    } else if (_pager.getCurrentItem() == 1) {
      // The cast relies on page 1 holding a RecordingFragment.
      RecordingFragment recordingFragment = (RecordingFragment) getCurrentFragment();
      if (recordingFragment.isSelecting()) {
        recordingFragment.clearSelection();
        return;
      }
    }

    if (_pager.getCurrentItem() != 0) {
      _pager.setCurrentItem(0);
      return;
    }

    // showExitDialog returns true, so back on page 0 stops here and finishing is left to the
    // dialog's exit button.
    if (showExitDialog()) {
      return;
    }

    finish();
  }

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Turns off window transition animations for this activity.
    getWindow().setWindowAnimations(0);

    // Views must be bound before setupTabs uses the action bar and before refreshSession and
    // handleLaunch run.
    onViewsBound();

    setupTabs();

    initSession();

    refreshSession();

    checkCameraState();

    AppNavigator.handleLaunch(this);

    // Marks the app as in the foreground; onDestroy sets the flag back to true.
    AppPreferences.setBgStatus(false);
  }

  /**
   * Tabs 0 and 1 share the device menu and tab 2 has the message menu; any other value returns
   * false so no menu is shown.
   */
  public boolean onCreateOptionsMenu(Menu menu) {
    switch (currentTab) {
      case 0:
      case 1:
        getMenuInflater().inflate(R.menu.menu_device_fragment_global, menu);
        return true;
      case 2:
        getMenuInflater().inflate(R.menu.menu_message_fragment, menu);
        return true;

      default:
        return false;
    }
  }

  @Override public void onDestroy() {
    EventBus.unregister(busListener);
    dismissTipDialog();

    AppPreferences.setBgStatus(true);

    // Ends a call still being set up before the screen goes.
    app.hangUpIfConnecting();
    // What this screen still has queued (QR login timeout, refresh retry, dialogs) goes with it.
    mainHandler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }

  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // setIntent makes handleTabIntent read the new intent's tab extra instead of the one that
    // created the activity.
    setIntent(intent);
    intent.getIntExtra("com.welvilia.EXTRA_NOTIF", -1);
    handleTabIntent();
  }

  /**
   * The three handled items return true; any other item goes to the base class.
   */
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    int itemId = menuItem.getItemId();
    if (itemId == R.id.action_delete) {
      EventBus.post(new ClearMessagesEvent());
    } else if (itemId == R.id.action_more_menu) {
      showMoreMenu();
    } else if (itemId == R.id.action_saving) {
      Analytics.logEvent("BT_POWER_SAVING");
      showPowerSavingHint();
    } else {
      return super.onOptionsItemSelected(menuItem);
    }
    return true;
  }

  protected void onPause() {
    app.setFromLauncher(false);
    // A tip posted by onResume and not yet shown is dropped, so it never appears after the screen
    // is left.
    mainHandler.removeCallbacks(tipRunnable);
    AppLog.analytics("MainActivity onPause,  _fromLauncher ---> %b", app.isFromLauncher());
    super.onPause();
  }

  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Results are forwarded to MainPermissions after the base class has seen them.
    MainPermissions.handlePermissionResult(this, requestCode, grantResults);
  }

  protected void onResume() {
    super.onResume();
    // The tip is shown 500 ms after resuming, until the Me tab has been shown once, and never on a
    // television.
    if (shouldShowTip()) {
      mainHandler.postDelayed(tipRunnable, 500);
    }

    if (AppPreferences.hasDrive()) {
      // Refreshes again once more than a day has passed: a resume 25 hours after the last attempt
      // gives 90,000,000 ms, over 86,400,000. The call in onCreate sets the time, so the first
      // resume does not refresh.
      if (System.currentTimeMillis() - lastCheckTime > 86400000) {
        refreshSession();
      }
    }

    if (qrLoginDialog != null) {
      if (!needsPermissionPrompt()) {
        qrLoginDialog.dismiss();
        qrLoginDialog = null;
      }
    }
    hideKeyboard();
  }

  protected void onStart() {
    // A stored login code is used once: it is exchanged for a token and cleared, so later starts
    // do not repeat the login.
    String authCode = AppPreferences.getLoginCode();
    AppLog.analytics("MainActivity onStart, code ---> %s,\n _fromLauncher ---> %b", authCode,
        app.isFromLauncher());
    if (authCode != null) {
      AppLog.info("MainActivity detect code, try login");
      Analytics.reportEventParam("OAUTH_CODE", "onStart");
      GoogleLogin.requestAuthToken(this, authCode);
      AppPreferences.setLoginCode(null);
      // The drive flag is read once and removed; only an explicit false shows the no Google Drive
      // dialog.
      if (getIntent().hasExtra("com.welvilia.HAS_DRIVE")) {
        boolean perm = getIntent().getBooleanExtra("com.welvilia.HAS_DRIVE", false);
        getIntent().removeExtra("com.welvilia.HAS_DRIVE");
        if (!perm) {

          GoogleDriveDialogs.showNoGoogleDriveDialog(this);
        }
      }
    }

    // Registered only while started; onStop unregisters it.
    EventBus.register(eventListener);

    if (app.isFromLauncher()) {
      onSessionStart();
      if (authCode == null) {
        // The ping is skipped when a login code was just exchanged; it gets 10000 when overrides
        // are disabled, else 2000.
        GcmService.pingServer(DeviceCapabilities.isOverrideDisabled() ? 10000 : 2000, "AppOnStart");
      }
    }

    Analytics.logEvent("STATE_FG");
    EventBus.post(new MainStartEvent(fromLauncher, app.isFromLauncher()));
    // Cleared after posting, so later starts of this same activity report false.
    fromLauncher = false;

    handleTabIntent();

    super.onStart();

    AppLog.info("isAutoResetDisabled: " + PermissionUtils.isAutoRevokeExempt(this));
    // Starts the idle timer only while the screen-off setting is on.
    if (AppPreferences.isScreenOff()) {
      resetIdleTimer();
    }
  }

  protected void onStop() {
    EventBus.unregister(eventListener);
    // Cancels the idle timer so the power saving hint is not shown while the screen is stopped.
    handler.removeCallbacks(idleTimeoutRunnable);
    WelviLiaApp.onActivityStopped();

    super.onStop();
  }

  /**
   * Each user interaction restarts the three-minute idle timer while the screen-off setting is on.
   */
  @Override public void onUserInteraction() {
    super.onUserInteraction();

    if (AppPreferences.isScreenOff()) {

      resetIdleTimer();
    }
  }

  /**
   * The idle timer uses the base class handler, and is started only while the screen-off setting
   * is on. Its only cancel is in onStop.
   */
  private void resetIdleTimer() {
    // Shows the power saving screen after three minutes without interaction.
    handler.removeCallbacks(idleTimeoutRunnable);
    handler.postDelayed(idleTimeoutRunnable, 180000);
  }

  /**
   * Fires once per restart and does not post itself again, so after the hint nothing more happens
   * until the next interaction.
   */
  Runnable idleTimeoutRunnable = new Runnable() {
    @Override public void run() {
      showPowerSavingHint();
    }
  };

  void onSessionStart() {
    Analytics.startSession(this);
    RemoteConfigManager.getInstance().fetchConfig();

    // Counts how many times the main screen was started from the launcher.
    AppPreferences.setMainFromHomeCount(AppPreferences.getMainFromHomeCount() + 1);
    AppUpdateChecker.getInstance().check();
    WelviLiaApp.setCounter(0);
    // The update dialog waits 3 seconds after the check starts; posting on mainHandler drops it if
    // the screen is destroyed first.
    mainHandler.postDelayed(new Runnable() {
      @Override public void run() {
        AppUpdateChecker.getInstance().showUpdateDialog(MainActivity.this);
      }
    }, 3000);

    if (StringUtils.isNotBlank(AppPreferences.getLastEmail())) {
      StringUtils.isNotBlank(AppPreferences.getAccessToken());
    }
  }

  /**
   * Notification channels are created before either detection starts, and only when at least one
   * is enabled.
   */
  private void checkCameraState() {
    if (DetectionMonitor.isMotionEnabled()
        || DetectionMonitor.isSoundEnabled()) {
      AlarmNotifier.createChannels();
      if (DetectionMonitor.isMotionEnabled()) {
        DetectionMonitor.getInstance().startMotionDetection();
      }
      if (DetectionMonitor.isSoundEnabled()) {
        DetectionMonitor.getInstance().startSoundDetection();
      }
    }
  }

  /**
   * True only while the app is not exempt from permission auto-reset and the user has not turned
   * the prompt off.
   */
  boolean needsPermissionPrompt() {
    if (PermissionUtils.isAutoRevokeExempt(this)) return false;
    if (AppPreferences.isNotShowAutoReset()) return false;
    return true;
  }

  /**
   * Turns false for good once MeFragment.ShownEvent has marked the Me tab as clicked.
   */
  boolean shouldShowTip() {
    return !AppPreferences.isMeClicked() && !DeviceCapabilities.isTelevision();
  }

  /**
   * Each handler is chosen by the type of its event; these run until onDestroy unregisters the
   * listener.
   */
  protected EventBus.EventListener busListener = new EventBus.EventListener() {

    public void onEventMainThread(CallAcceptedEvent acceptCallEvent) {
      String name = DeviceNameDialog.getDisplayName(app.getCallPeer());
      bottomTextView.setText(getString(R.string.device_monitored_by, name));
      ViewUtil.setVisible(bottomTextView, true);
    }

    public void onEventMainThread(CallEndedEvent endCallEvent) {
      ViewUtil.setVisible(bottomTextView, false);
    }

    public void onEventMainThread(DeviceRoster.DeviceUpdated deviceUpdated) {
      String deviceId = deviceUpdated.jid;
    }

    public void onEventMainThread(LoginSucceededEvent authenticateEvent) {
      WelviLiaApp.showLongToastResId(R.string.qr_login_success);
    }

    public void onEventMainThread(LoginFailedEvent authenticateEvent) {
      showQrLoginFailedDialog();
    }

    // Opens the progress dialog and posts a 10-second timeout; QrLoginEndEvent cancels both,
    // otherwise qrLoginTimeoutRunnable reports the failure.
    public void onEventMainThread(QrLoginStartEvent evt) {
      startQrLoginWait();
    }

    public void onEventMainThread(QrLoginEndEvent evt) {
      cancelQrLoginWait();
    }

    // After this the tip never shows again, since shouldShowTip reads the same mark.
    public void onEventMainThread(MeFragment.ShownEvent evt) {
      AppPreferences.markMeClicked();
      dismissTipDialog();
    }

    public void onEventMainThread(RecordingFragment.ShownEvent recordFragmentShown) {

      // Refreshes the tab bar once, on the first recording tab view while isFirstTlr holds. The
      // clicked mark keeps it from repeating.
      if (AppPreferences.isFirstTlr() && !AppPreferences.isRecordingTabClicked()) {
        AppPreferences.markRecordingTabClicked();
        tabBar.notifyDataSetChanged();
      }
    }

    public void onEventMainThread(SegmentSelectEvent segmentSelectEvent) {
      tabBar.notifyDataSetChanged();
    }

    public void onEventMainThread(LoginEvent loginEvent) {
    }
  };

  /**
   * Handles login state and cloud sign-in only while the screen is started.
   */
  protected EventBus.EventListener eventListener = new EventBus.EventListener() {

    public void onEventMainThread(LoginStateEvent stateEvent) {

      // A wrong password leaves this screen for a login screen, chosen by AppPreferences.isTrue,
      // and finishes it; NEED_OAUTH shows an auth error; any other state is ignored.
      if ("WRONG_PASSWORD".equals(stateEvent.state)) {
        boolean isTrue = AppPreferences.isTrue();
        AppLog.error("MainActivity state: %s, is Oauth: %B", stateEvent.state, isTrue);
        if (isTrue) {
          AppNavigator.goToLogin(MainActivity.this);
        } else {
          AppNavigator.goToLoginWithFailure(MainActivity.this);
        }

        finish();
        return;
      }
      if ("NEED_OAUTH".equals(stateEvent.state)) {
        GoogleLogin.showAuthError();
        return;
      }
    }

    public void onEventMainThread(CloudLoginEvent ev) {
      // Result 1 marks the cloud account signed in; any other value marks it signed out.
      CloudAuthHelper.setSignedIn(MainActivity.this, ev.getResult() == 1);
    }
  };

  /**
   * Marker events with no fields; the class alone picks the handler.
   */
  public static class QrLoginEndEvent {

  }

  public static class QrLoginStartEvent {

  }

  /**
   * Posted on every onStart.
   */
  public static class MainStartEvent {

    public MainStartEvent(boolean isFromLauncher, boolean appOnLaunch) {
    }
  }

  /**
   * Carries the position of the tab tapped again while already selected.
   */
  public static class TabReselectEvent {
    public int tabIndex;

    public TabReselectEvent(int tabIndex) {
      this.tabIndex = tabIndex;
    }
  }

  void openContactUs() {
    SupportEmailSender.openContactDialog(this);
  }

  void openHelp() {
    AppNavigator.showHelp(this);
  }

  /**
   * -1 means no tab was requested. The extra is removed so a later onStart does not apply it
   * again. An index below the page count switches page after 500 ms; 10, when not below the count,
   * opens DetectionActivity; other values are ignored.
   */
  void handleTabIntent() {
    final int tabIndex =
        getIntent().getIntExtra("com.welvilia.EXTRA_MAIN_TAB", -1);
    if (tabIndex == -1) {
      return;
    }
    getIntent().removeExtra("com.welvilia.EXTRA_MAIN_TAB");
    if (tabIndex < pagerAdapter.getCount()) {
      mainHandler.postDelayed(new Runnable() {
        @Override public void run() {
          _pager.setCurrentItem(tabIndex);
        }
      }, 500);
      return;
    } else if (tabIndex == 10) {
      startActivity(new Intent(this, DetectionActivity.class));
    }
  }

  /**
   * Positions 0 to 5 here are share, rate, contact, about, help and logout, the same order
   * showMoreMenu's click handler uses.
   */
  void buildMenuItems() {
    ArrayList works = new ArrayList();
    works.add(WelviLiaApp.getAppResources().getString(R.string.share_app));
    works.add(WelviLiaApp.getAppResources().getString(R.string.rate_us));
    works.add(WelviLiaApp.getAppResources().getString(R.string.contact_us));

    works.add(WelviLiaApp.getAppResources().getString(R.string.about));
    works.add(WelviLiaApp.getAppResources().getString(R.string.help));
    works.add(WelviLiaApp.getAppResources().getString(R.string.logout));
    menuItems = ViewUtil.toArray(works);
  }

  /**
   * The four denied and never-ask-again handlers differ only in their log message; each shows the
   * same denied dialog.
   */
  void handleContactUsDenied() {
    AppLog.logWithTag("PERMISSION", "onContactUsDenied");
    PermissionUtils.showDeniedDialog(this);
  }

  void handleContactUsNeverAskAgain() {
    AppLog.logWithTag("PERMISSION", "onContactUsNeverAskAgain");
    PermissionUtils.showDeniedDialog(this);
  }

  void handleScanDenied() {
    AppLog.logWithTag("PERMISSION", "onScanDenied");
    PermissionUtils.showDeniedDialog(this);
  }

  void handleScanNeverAskAgain() {
    AppLog.logWithTag("PERMISSION", "onScanNeverAskAgain");
    PermissionUtils.showDeniedDialog(this);
  }

  /**
   * Always returns true; the activity finishes only when the user presses the exit button.
   */
  private boolean showExitDialog() {
    DialogBuilder dialogBuilder = DialogFactory.createDialog(this);
    dialogBuilder.setTitle(R.string.want_to_exit_title);
    dialogBuilder.setMessageRes(R.string.want_to_background_text);
    dialogBuilder.setPositiveButtonRes(R.string.exit,
        (dialogInterface, which) -> onExitConfirmed(dialogInterface, which));
    dialogBuilder.setNegativeButtonRes(R.string.cancel,
        (dialogInterface, which) -> onExitCancelled(dialogInterface, which));
    dialogBuilder.showIfAlive(this);
    return true;
  }

  /**
   * The popup is built once and reused; only its width is set on every show.
   */
  void showMoreMenu() {
    if (this.moreMenuPopup == null) {
      this.moreMenuPopup = new PopupWindow(this);
      ListView contentView = new ListView(this);
      contentView.setBackgroundResource(R.color.ui_bg_light);
      MenuAdapter listAdapter = new MenuAdapter(this, R.layout.view_main_menu_item);
      contentView.setPadding(0, WelviLiaApp.getAppResources()
          .getDimensionPixelOffset(R.dimen.global_padding), 0, WelviLiaApp.getAppResources()
          .getDimensionPixelOffset(R.dimen.global_padding));
      contentView.setAdapter(listAdapter);
      contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
          // The popup is dismissed before any item's action runs.
          moreMenuPopup.dismiss();
          switch (position) {
            case 0:

              Analytics.reportEventFlag("BT_SHARE", false);
              ShareHelper.shareAppLink(MainActivity.this, false);
              return;
            case 1:

              Analytics.reportEventFlag("BT_RATE", true);
              showLikeAppDialog(MainActivity.this);
              return;
            case 2:
              // Before Android 11 contact goes through MainPermissions first; later versions open
              // the contact dialog directly.
              if (DeviceCapabilities.isBeforeAndroid11) {
                MainPermissions.requestPermissions(MainActivity.this);
                return;
              } else {
                openContactUs();
                return;
              }
            case 3:
              AppNavigator.showAbout(MainActivity.this);
              return;
            case 4:
              String url = "https://docs.example/manual.html";
              AppNavigator.openUrl(MainActivity.this, url);
              return;
            case 5:
              // Logs out only when CloudAuthHelper reports no cloud sign-in; otherwise the item
              // does nothing.
              if (!CloudAuthHelper.isSignedIn(MainActivity.this)) {
                AppNavigator.logout(MainActivity.this);
                return;
              } else {
                return;
              }
            default:
              return;
          }
        }
      });
      // A focusable popup takes focus, so the back key and outside touches dismiss it.
      this.moreMenuPopup.setFocusable(true);
      // The width is replaced below on every show.
      this.moreMenuPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
      this.moreMenuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
      this.moreMenuPopup.setContentView(contentView);
      this.moreMenuPopup.setBackgroundDrawable(
          getResources().getDrawable(R.drawable.bg_popup_window_right));
      listAdapter.setItems(menuItems);
    }
    // Half the screen width plus 30 dp: on a 1080 px screen where dpToPixels(30) gives 90, the
    // width is 540 + 90 = 630 px.
    this.moreMenuPopup.setWidth((int) ((int) (DeviceCapabilities.getScreenWidth() / 2.0f)
        + DeviceCapabilities.dpToPixels(30)));
    this.moreMenuPopup.showAsDropDown(findViewById(R.id.action_more_menu), 0, 0);
  }

  /**
   * Both answers report BT_LIKE with the answer; yes opens the store page, no opens the contact
   * dialog.
   */
  public void showLikeAppDialog(Context context) {
    DialogBuilder dialogBuilder = DialogFactory.createDialog(context);
    dialogBuilder.setTitle(R.string.like_this_app);
    dialogBuilder.setMessageRes(R.string.hear_feedback);
    dialogBuilder.setPositiveButtonRes(R.string.yes, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialogInterface, int which) {
        Analytics.reportEventFlag("BT_LIKE", true);
        ShareHelper.openStorePage(context);
        dialogInterface.dismiss();
      }
    });
    dialogBuilder.setNegativeButtonRes(R.string.no, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialogInterface, int which) {
        Analytics.reportEventFlag("BT_LIKE", false);
        SupportEmailSender.openContactDialog(context);
        dialogInterface.dismiss();
      }
    });
    dialogBuilder.show();
  }

  /**
   * Continues the permission request without showing a rationale.
   */
  void showRationaleForPermission(PermissionRequest permissionCallback) {
    permissionCallback.proceed();
  }

  private void showQrLoginFailedDialog() {
    DialogBuilder dialogBuilder = DialogFactory.createDialog(this);
    dialogBuilder.setTitle(R.string.qr_login_failed_title);
    dialogBuilder.setMessageRes(R.string.qr_login_failed);
    dialogBuilder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
      }
    });
    dialogBuilder.show();
  }

  private void startQrLoginWait() {
    mainHandler.postDelayed(qrLoginTimeoutRunnable, 10000);
    showProgressDialog(R.string.qr_remote_loading);
  }

  private void cancelQrLoginWait() {
    mainHandler.removeCallbacks(qrLoginTimeoutRunnable);
    dismissProgressDialog();
  }

  /**
   * Runs only when no QrLoginEndEvent came within 10 seconds; it reports code 2 and shows the
   * failure dialog.
   */
  private Runnable qrLoginTimeoutRunnable = new Runnable() {
    @Override public void run() {
      Analytics.reportEventCode("QR_LOGIN_RESULT", 2);
      dismissProgressDialog();
      showQrLoginFailedDialog();
    }
  };

  /**
   * Pages above 2 hide the toolbar and leave currentTab unchanged; selecting page 1 later shows it
   * again with toolbarTitles[1] and the device menu.
   */
  private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override public void onPageSelected(int position) {
      Analytics.reportEventCode("PAGE_SELECTED", position);
      if (position > 2) {
        _toolbar.setVisibility(View.GONE);
        return;
      }
      _toolbar.setVisibility(View.VISIBLE);
      MainActivity.this.getSupportActionBar().setTitle(toolbarTitles[position]);
      setCurrentTab(position);
    }

    @Override public void onPageScrollStateChanged(int state) {
    }
  };

  /**
   * Tapping the already selected tab posts its position for others to handle.
   */
  TabPageIndicator.OnTabReselectedListener tabReselectListener = new TabPageIndicator.OnTabReselectedListener() {

    @Override public void onTabReselected(int position) {
      EventBus.post(new TabReselectEvent(position));
    }
  };

  Runnable tipRunnable = new Runnable() {
    @Override public void run() {
      initTipDialog();
      // The tip is anchored to the tab at index 3 and built on first use.
      tipDialog.showAt(tabBar.getTabView(3));
    }
  };
}
