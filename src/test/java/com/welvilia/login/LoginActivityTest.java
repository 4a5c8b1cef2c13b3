package com.welvilia.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.model.EventBus;
import app.welvilia.R;
import events.LoginResultEvent;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void signInOpensGooglesPageAndAFailedSignInAllowsAnotherTry() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View signIn = login.findViewById(R.id.sign_in_btn);

        signIn.performClick();
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(GoogleLogin.authUrl + GoogleLogin.redirectUri, page.getDataString());
        assertFalse(signIn.isEnabled());

        EventBus.post(new LoginResultEvent(false));
        shadowOf(login.getMainLooper()).idle();
        assertTrue(signIn.isEnabled());
    }

    @Test
    public void anEmptyNicknameDecodesToItself() {
        assertEquals("", DeviceNames.decodeNickname(""));
    }
}
