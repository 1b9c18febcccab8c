package com.Login;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import com.LandaNo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void signInWithoutTheServiceShowsTheFailure() throws InterruptedException {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.etLoginEmail)).setText("ann@example.com");
        ((EditText) activity.findViewById(R.id.etLoginPassword)).setText("secret1");
        activity.findViewById(R.id.bSignIn).performClick();

        for (int i = 0; i < 600 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Sign-in failed: "));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void keptSessionGivesSubAndAccessToken() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        SignedInUser.seed(activity);
        // As BlindActivity does before the voice-assistant calls.
        AppHelper.getPool().getCurrentUser().getSession(AppHelper.getAuthenticationHandler());
        assertEquals(SignedInUser.SUB, AppHelper.getCognitoSub());
        assertEquals(AppHelper.getPool().getCurrentUser().getUserId(), SignedInUser.NAME);
        assertTrue(AppHelper.getAccessTokenString().split("\\.").length == 3);
    }
}
