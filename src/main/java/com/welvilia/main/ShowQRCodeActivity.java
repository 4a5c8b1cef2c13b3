/*
 * Displays a QR code image driven by QrLoginController and relays the sign-in outcome. The
 * controller listens from view binding until onDestroy, starts login on the image in onStart and
 * resets it in onStop. Events switch the subtitle and image between the login prompt and a
 * no-network picture, restart login on refresh, exchange a received credential through
 * GoogleLogin, and turn LoginResultEvent into LoginSucceededEvent or LoginFailedEvent, which
 * MainActivity's listener shows as a toast or a dialog.
 */
package com.welvilia.main;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import app.welvilia.R;

import butterknife.BindView;
import butterknife.OnClick;

import com.welvilia.base.VFragmentActivity;
import com.welvilia.login.GoogleLogin;
import com.welvilia.login.QrLoginController;

import app.model.EventBus;
import event.QrRefreshEvent;
import events.LoginFailedEvent;
import events.LoginResultEvent;
import events.LoginSucceededEvent;
import events.QrCodeLoginEvent;

public class ShowQRCodeActivity extends VFragmentActivity {

  @BindView(R.id.qrcode_view) ImageView _qrcodeIv;
  @BindView(R.id.qrcode_sub_title) TextView _qrcodeSubTitle;
  QrLoginController qrPresenter;

  @Override protected int getLayoutResId() {
    return R.layout.activity_show_qrcode;
  }

  /**
   * Called from onCreate; the null check keeps a single controller if it runs again.
   */
  @Override protected void onViewsBound() {
    if (qrPresenter == null) {
      qrPresenter = new QrLoginController();
    }
    qrPresenter.startListening();

    EventBus.register(eventListener);
  }

  @OnClick(R.id.bt_close) void close() {
    finish();
  }

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    onViewsBound();
  }

  /**
   * Stops the listening started in onViewsBound and unregisters the listener registered there.
   */
  protected void onDestroy() {
    qrPresenter.stopListening();
    EventBus.unregister(eventListener);
    super.onDestroy();
  }

  protected void onStart() {
    super.onStart();
    qrPresenter.startLogin(_qrcodeIv);
  }

  /**
   * Resets the login onStart began, so each return to the screen starts a fresh one.
   */
  protected void onStop() {
    qrPresenter.resetLogin();
    super.onStop();
  }

  EventBus.EventListener eventListener = new EventBus.EventListener() {
    public void onEventMainThread(QrLoginController.QrStartEvent evt) {

      if (_qrcodeSubTitle != null) {
        _qrcodeSubTitle.setText(R.string.qr_login_sub_title);
      }
    }

    public void onEventMainThread(QrLoginController.QrStopEvent evt) {

      _qrcodeIv.setImageDrawable(getResources().getDrawable(R.drawable.no_network));

      if (_qrcodeSubTitle != null) {
        _qrcodeSubTitle.setText(R.string.qr_no_network);
      }
    }

    public void onEventMainThread(QrRefreshEvent refreshEvent) {

      // The old code image is cleared before login restarts on the same view.
      _qrcodeIv.setImageDrawable(null);

      if (qrPresenter != null && _qrcodeIv != null) {
        qrPresenter.restartLogin(_qrcodeIv);
        return;
      }
    }

    // A QR login client sent its credential, an authorization code: sign in with it, and tell the
    // waiting QR login servers and the main screen how it went.
    public void onEventMainThread(QrCodeLoginEvent loginEvent) {
      GoogleLogin.requestAuthToken(ShowQRCodeActivity.this, loginEvent.credential);
    }

    public void onEventMainThread(LoginResultEvent resultEvent) {
      // Maps the result onto the two events MainActivity listens for.
      EventBus.post(resultEvent.success ? new LoginSucceededEvent() : new LoginFailedEvent());
    }

  };

}
