/*
 * Covers three sign-in paths. SignInHandler's success path must toast and bring MainActivity to
 * the front. LoginActivity must show a failure dialog when the sign-in call fails. PopupHandler's
 * "Log out" dialog must either log out or do nothing depending on its task. show builds that
 * dialog and checks the parts both dialog tests share, then returns it so each test can press its
 * own button or key.
 */
package com.LandaNo;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

import com.Login.AppHelper;
import com.Login.LoginActivity;
import com.Login.SignedInUser;
import com.amazonaws.mobile.auth.userpools.CognitoUserPoolsSignInProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void signInSuccessNamesProviderAndBringsMainToFront() {
        LoginActivity caller = Robolectric.setupActivity(LoginActivity.class);
        // onSuccess is called directly with a fresh user pools provider, so no network sign-in
        // takes place.
        new SignInHandler().onSuccess(caller, new CognitoUserPoolsSignInProvider());

        // The toast text names the provider whose sign-in succeeded.
        assertEquals("Sign-in with Amazon Cognito Your User Pools succeeded.", ShadowToast.getTextOfLatestToast());
        Intent main = shadowOf(caller).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Only the CLEAR_TOP bit is checked, so other flags on the intent do not affect the
        // result.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void loginWithoutTheServiceShowsTheFailure() throws InterruptedException {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.etLoginEmail)).setText("ann@example.com");
        ((EditText) activity.findViewById(R.id.etLoginPassword)).setText("secret1");
        // The click starts a real sign-in attempt, and the test expects it to fail with a failure
        // dialog.
        activity.findViewById(R.id.bSignIn).performClick();

        // Polls for up to 600 × 50 ms, that is 30 s, running main-looper work so the failure
        // callback can show its dialog.
        for (int i = 0; i < 600 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Only the prefix is fixed; the error text that follows it varies.
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Sign-in failed: "));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static AlertDialog show(MainActivity activity, String positive, String task) {
        // The title, message and positive label are passed in, and the task decides what the
        // positive button does.
        new PopupHandler(activity).displayAlert("Log out", "Do you want to log out?", positive, task);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Log out", shadowOf(dialog).getTitle().toString());
        assertEquals("Do you want to log out?", shadowOf(dialog).getMessage().toString());
        assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        return dialog;
    }

    @Test
    public void logOutSignsTheUserOutOpensLoginAndFinishes() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        SignedInUser.seed(activity);
        // Signed in as the device screens see it: they get the session through AppHelper so.
        AppHelper.getPool().getCurrentUser().getSession(AppHelper.getAuthenticationHandler());
        // The sub read through AppHelper matches the seeded user, which shows that the session
        // request above took effect.
        assertEquals(SignedInUser.SUB, AppHelper.getCognitoSub());
        Button logOut = show(activity, "Log out", PopupHandler.TASK_LOG_OUT).getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Log out", logOut.getText().toString());

        logOut.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // refreshUserSignInState returns false here, so the user pool provider now sees no
        // signed-in user.
        assertFalse(SignedInUser.userPoolProvider(activity).refreshUserSignInState());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Logging out opens LoginActivity and also finishes the current activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void doNothingAndBackLeaveEverythingAsItWas() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        AlertDialog dialog = show(activity, "OK", PopupHandler.TASK_DO_NOTHING);
        // TASK_DO_NOTHING only dismisses the dialog: after the click it must no longer be showing.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        // Back runs the do-nothing task and is consumed: the dialog stays.
        dialog = show(activity, "Log out", PopupHandler.TASK_LOG_OUT);
        // Back needs both the down and the up event to be handled like a real key press.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
