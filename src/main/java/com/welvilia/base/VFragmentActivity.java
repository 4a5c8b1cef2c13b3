/*
 * Gives activities a shared setup: it inflates the layout from getLayoutResId, binds views with
 * ButterKnife and sets up the toolbar, and it guards the app with a PIN. A static count of started
 * lock-enabled activities decides when the app enters or leaves the foreground. On entering, a
 * black full-window overlay and a PIN dialog are shown when protection is on, the app is not
 * locked and a user is logged in. A correct PIN removes the overlay. Five idle seconds close the
 * dialog but leave the overlay, so a tap asks again, and fifteen wrong entries lock the app. The
 * dialogs are created lazily and dismissed in onDestroy.
 */
package com.welvilia.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.welvilia.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welvilia.ui.CustomPwdView;

import com.jaeger.library.StatusBarUtil;

import analytics.ActivityTracker;
import analytics.Analytics;

import app.model.ActionEvent;
import app.model.EventBus;

import alert.DialogBuilder;

import app.welvilia.util.ErrorReporter;
import app.welvilia.util.ViewUtil;

public abstract class VFragmentActivity extends AppCompatActivity {
    /**
     * Shared by all instances. It rises in onStart and falls in onStop only while lockEnabled is
     * set, so activities that clear lockEnabled do not count toward the foreground.
     */
    protected static int activeCount;
    /**
     * Set when the last such activity stops for a configuration change (a rotation) with nothing
     * covering it, so its new instance's onStart is not a return to the foreground.
     */
    private static boolean restarting;
    private boolean pinShown=false;
    protected boolean lockEnabled = true;
    @BindView(R.id.toolbar) protected Toolbar _toolbar;
    @BindView(R.id.toolbar_user) protected TextView _toolbarUser;
    protected ProgressDialog progressDialog;
    /**
     * Uses the main looper so the idle timeout and keyboard hiding run on the UI thread.
     */
    protected Handler handler=new Handler(Looper.getMainLooper());

    protected abstract int getLayoutResId();

    protected void onViewsBound() {}

    View overlay;
    ViewGroup rootView;


    DialogBuilder pinDialog, lockDialog;

    /**
     * Returns early when the overlay is already in the decor view, so repeated calls never add it
     * twice.
     */
    private void attachOverlay(){
        // cover the whole window with a black overlay
        ViewGroup decorView = getRootViewGroup();
        View overlay = getOverlay();
        if (overlay.getParent() == decorView)
            return;
        decorView.addView(overlay);
    }


    /**
     * Created once and reused until onOverlayClick clears it. Setting the click listener makes the
     * overlay clickable, so touches go to it rather than to the views beneath it.
     */
    private View getOverlay() {

        if (overlay==null){
            overlay = new View(this);

            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            overlay.setLayoutParams(lp);

            overlay.setBackgroundColor(0xff000000);
            overlay.setOnClickListener(v-> onOverlayClick(v));

        }

        return overlay;

    }

    private ViewGroup getRootViewGroup() {
        if (rootView==null)
            rootView = (ViewGroup)getWindow().getDecorView().getRootView();
        return rootView;
    }
    /**
     * Cancels the pending idle timeout so it cannot close a later dialog, and resets pinShown so
     * that onStart may prompt again; the overlay stays in place.
     */
    private void dismissPinDialog() {
        handler.removeCallbacks(idleTimeoutTask);
        pinDialog.dismiss();
        pinShown = false;
        DeviceCapabilities.configureSoftInput(VFragmentActivity.this);
    }

    /**
     * True while at least one lock-enabled activity is between onStart and onStop.
     */
    public static boolean isAppInForeground() {
        return activeCount > 0;
    }

    private void onOverlayClick(View v){
        // with PIN protection a tap on the overlay asks for the PIN, otherwise the overlay is removed
        if (AppPreferences.hasPasswordProtection()){
            showPinDialog();
        }else {
            ViewGroup vg = (ViewGroup)overlay.getParent();
            vg.removeView(overlay);
            overlay = null;
        }
        ViewUtil.showSystemUi(getWindow().getDecorView());
    }

    private void ensureProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, R.style.MyProcessDialog);
        }
    }
    /**
     * The dialog object is kept, but each call sets a fresh input view and listener on it, and the
     * idle timer starts once it is shown.
     */
    private void showPinDialog() {

        attachOverlay();
        if (this.pinDialog == null) {
            this.pinDialog = new DialogBuilder(this, R.style.dialog_vbrook);
            final WindowManager.LayoutParams layoutParams = this.pinDialog.getWindow().getAttributes();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            this.pinDialog.getWindow().setAttributes(layoutParams);
        }
        pinShown = true;
        final View view = View.inflate(this, R.layout.view_password_input, null);
        final CustomPwdView passwordView = view.findViewById(R.id.password);
        final TextView errHint = view.findViewById(R.id.err_hint);
        this.pinDialog.setContentWithPadding(view, 0);
        this.pinDialog.setTitle(R.string.enter_pin_code);

        final Animation shake = AnimationUtils.loadAnimation(this, R.anim.anim_shake);
        passwordView.setPasswordListener(new CustomPwdView.PasswordListener() {
            @Override
            public void onPasswordComplete() {
                // Wrong entries count across every prompt of this activity. At 5, ActionEvent 16
                // is posted; at 15, ActionEvent 17 is posted, the app is locked, the count resets
                // and the locked dialog replaces the PIN dialog.
                if (!passwordView.getText().equals(AppPreferences.getPasswordProtection())) {
                    passwordView.clear();
                    errHint.setText(R.string.invalid_pin_code);
                    view.startAnimation(shake);

                    wrongPinCount++;
                    if (wrongPinCount == 5){
                        EventBus.post(new ActionEvent(16));

                    }

                    if (wrongPinCount == 15){
                        EventBus.post(new ActionEvent(17));

                        AppPreferences.setAppLocked(true);
                        wrongPinCount = 0;
                        pinDialog.dismiss();
                        showLockedDialog();
                    }
                } else {
                    // On the correct PIN the overlay comes off, the dialog closes and the
                    // wrong-entry count resets.
                    getRootViewGroup().removeView(getOverlay());
                    dismissPinDialog();
                    wrongPinCount = 0;
                }
            }

            @Override
            public void onPasswordCleared() {
            }

            @Override
            public void onPasswordChanged(final String newPwd) {
                super.onPasswordChanged(newPwd);
                // Each keystroke restarts the timer, so the dialog closes only after five seconds
                // without input.
                restartIdleTimer();
            }
        });
        DeviceCapabilities.adjustDialogForKeyboard(pinDialog);
        pinDialog.show();
        restartIdleTimer();
    }
    /**
     * Covers the window with the overlay in immersive mode; a tap then removes it, or asks for the
     * PIN when protection is on.
     */
    protected void showPowerSavingHint() {
        attachOverlay();
        ViewUtil.enableImmersive(getWindow().getDecorView());
        WelviLiaApp.showToastResIdWithDuration(R.string.enter_power_saving, Toast.LENGTH_SHORT);
    }
    /**
     * Held per instance, so a new activity starts counting from zero.
     */
    int wrongPinCount=0;
    // closes the PIN dialog once no input arrived for a while
    Runnable idleTimeoutTask=new Runnable() {
        @Override
        public void run() {
            dismissPinDialog();
        }
    };

    /**
     * Waits 5*1000 ms, which is five seconds. Removing the callback first keeps only one timeout
     * pending.
     */
    private void restartIdleTimer() {
        handler.removeCallbacks(idleTimeoutTask);
        handler.postDelayed(idleTimeoutTask, 5*1000);

    }

    /**
     * Runs 50 ms later on the main handler and does nothing if no input method service is
     * returned.
     */
    public void hideKeyboard(){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(android.app.Activity.INPUT_METHOD_SERVICE);
                if (inputMethodManager==null) return;
                inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

            }
        }, 50);
    }
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Both steps are skipped when the layout has no toolbar. The back click closes the activity
     * only if the toolbar already has a navigation icon at this point.
     */
    void setupToolbar() {
        if (_toolbar!=null) setSupportActionBar(_toolbar);
        if (_toolbar!=null&&_toolbar.getNavigationIcon()!=null){
            _toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }
    /**
     * Reports and swallows failures so that creating the activity continues.
     */
    protected void initServices(){
        try{
            DeviceCapabilities.forceLandscapeOnTv(this);
        }catch (Exception e){
            ErrorReporter.report(e);
        }
    }

    public void showProgressDialog(int messageResId) {
        ensureProgressDialog();
        progressDialog.setMessage(WelviLiaApp.getStringOrNull(messageResId));
        progressDialog.show();
    }
    protected void showLockedDialog() {
        if (this.lockDialog == null) {
            this.lockDialog = new DialogBuilder(this, R.style.dialog_vbrook);
            this.lockDialog.setMessageRes(R.string.local_app_locked);
        }
        attachOverlay();
        this.lockDialog.show();
    }

    /**
     * A layout id of 0 skips inflation but still binds. If inflation or tinting throws, the
     * activity finishes before binding. The status bar is tinted only when the window is not
     * fullscreen.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initServices();
        if (getLayoutResId()!=0){
            try {
                setContentView(getLayoutResId());
                if ((getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != WindowManager.LayoutParams.FLAG_FULLSCREEN) {
                    StatusBarUtil.setColor(this, getResources().getColor(R.color.toolbar_bg),0);
                }
            } catch (Exception e) {
                ErrorReporter.report(e);
                finish();
                return;
            }
        }
        ButterKnife.bind(this);
        setupToolbar();
    }

    /**
     * Removes the timeout and dismisses the dialogs so none of them outlives the window.
     */
    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        handler.removeCallbacks(idleTimeoutTask);
        if (pinDialog != null) pinDialog.dismiss();
        if (lockDialog != null) lockDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityTracker.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.startSession(this);
        Analytics.reportAppOpen();
        if (lockEnabled){
            // Only the first activity to start counts as the app coming to the foreground; the PIN
            // is asked then unless a prompt is already up, the app is locked, or nobody is logged
            // in. A restart for a configuration change is no return to the foreground.
            if (activeCount == 0 && !restarting) {
                WelviLiaApp.getInstance().onAppForeground();
                if (AppPreferences.hasPasswordProtection() && !pinShown&&!AppPreferences.isAppLocked() && AppPreferences.isLoggedIn())
                    showPinDialog();
            }
            restarting = false;
            activeCount++;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Analytics.endSession(this);
        if (lockEnabled) {
            // The count is lowered before the comparison, so the app counts as backgrounded once
            // the last lock-enabled activity stops, unless it stops only to restart uncovered.
            restarting = isChangingConfigurations() && (overlay == null || overlay.getParent() == null);
            if (--activeCount == 0 && !restarting)
                WelviLiaApp.getInstance().onAppBackground();
        }
    }
}
