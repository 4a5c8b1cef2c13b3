package com.welvilia.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.welvilia.base.VFragmentActivity;

import app.model.EventBus;
import app.welvilia.R;
import app.welvilia.util.AppNavigator;
import events.LoginResultEvent;

/**
 * Sign-in screen: its button opens Google's sign-in page; a finished sign-in goes on to the main
 * screen, a failed one leaves the button ready for another try.
 */
public class LoginActivity extends VFragmentActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Button signIn = findViewById(R.id.sign_in_btn);
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn.setEnabled(false);
                GoogleLogin.loginWithChrome(LoginActivity.this);
            }
        });
        EventBus.register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        findViewById(R.id.sign_in_btn).setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        EventBus.unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(LoginResultEvent event) {
        if (event.success) {
            AppNavigator.startMainActivity(this);
            finish();
        } else {
            findViewById(R.id.sign_in_btn).setEnabled(true);
        }
    }
}
