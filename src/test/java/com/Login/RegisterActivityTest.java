/*
 * Robolectric tests of RegisterActivity against a local account server: each test fills the three
 * fields, clicks the button, then runs main-looper work until an outcome shows. The tests cover a
 * successful registration (LoginActivity opens, the server holds the email, preferences keep email
 * and loggedIn), local check failures, a duplicate email and an HTTP 500.
 */
package com.Login;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.LandaNo.R;
import com.LandaNo.stubs.AccountServerStandIn;
import com.LandaNo.stubs.HttpStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Supplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    private AccountServerStandIn server;
    private RegisterActivity activity;

    @Before
    public void startServer() {
        // Each test gets a new server object whose set of registered emails starts empty.
        server = AccountServerStandIn.start();
        activity = Robolectric.setupActivity(RegisterActivity.class);
    }

    private void register(String email, String password, String confirm) {
        ((EditText) activity.findViewById(R.id.etEmailAddress)).setText(email);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        ((EditText) activity.findViewById(R.id.etConfirmPassword)).setText(confirm);
        // The click starts registration from the three field values set just above.
        activity.findViewById(R.id.bLogin).performClick();
    }

    /** Runs main-looper work (Volley delivers there) until the value shows, up to 10 s. */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        T got = value.get();
        // 200 rounds of 50 ms give the 10 s limit; a value already there returns at once, and null
        // comes back if it never shows.
        for (int i = 0; i < 200 && got == null; i++) {
            Thread.sleep(50);
            // Idling runs the queued response delivery, so the activity can react before the next
            // check.
            shadowOf(Looper.getMainLooper()).idle();
            got = value.get();
        }
        return got;
    }

    private String text(int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void newEmailIsRegisteredStoredAndLoginOpens() throws InterruptedException {
        register("bob@example.com", "secret1", "secret1");
        Intent next = await(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(server.isRegistered("bob@example.com"));
        SharedPreferences store = activity.getSharedPreferences(UserLocalStore.SP_NAME, 0);
        assertEquals("bob@example.com", store.getString("email", null));
        assertTrue(store.getBoolean("loggedIn", false));
    }

    @Test
    public void failedChecksAreListedPasswordsClearedNothingSent() throws InterruptedException {
        // "abc" has 3 characters and differs from "abd", so both checks fail and both messages are
        // joined in one toast.
        register("bob@example.com", "abc", "abd");
        assertEquals("Your password didnot pass check: \n* The password should be at least 6 characters."
                + "* The passwords should be same.", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.etPassword));
        assertEquals("", text(R.id.etConfirmPassword));
        assertEquals("bob@example.com", text(R.id.etEmailAddress));
        // Gives any request that had been sent time to arrive before asserting that nothing was
        // registered.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(server.isRegistered("bob@example.com"));
    }

    @Test
    public void sameEmailAgainShowsTheRefusal() throws InterruptedException {
        register("carol@example.com", "secret1", "secret1");
        // The first registration must finish before the second, or the email is not yet in the
        // server's set; taking the started intent here also means the assertNull below sees only
        // later starts.
        assertNotNull(await(() -> shadowOf(activity).getNextStartedActivity()));
        register("carol@example.com", "secret2", "secret2");
        AlertDialog refusal = await(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(AccountServerStandIn.ALREADY_REGISTERED, shadowOf(refusal).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void serverErrorReachesTheUser() throws InterruptedException {
        // Replaces the register handler so every request gets status 500.
        HttpStandIn.get().handle("/register", exchange -> HttpStandIn.reply(exchange, 500, "text/plain", "down"));
        register("dan@example.com", "secret1", "secret1");
        AlertDialog error = await(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        // The dialog shows the Volley error's toString, which is its class name when it has no
        // message.
        assertEquals("com.android.volley.ServerError", shadowOf(error).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
