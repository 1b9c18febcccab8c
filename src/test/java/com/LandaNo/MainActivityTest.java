/*
 * Checks MainActivity under Robolectric. The areas covered are the fonts and sign-in setup done at
 * app start, the navigation drawer, the action bar title across recreation, the back-press
 * sequence, the sign-in and sign-out buttons, and colours taken from user settings. start keeps
 * its ActivityController in a field so later steps can recreate, pause or resume the same
 * activity. waitFor alternates real sleeps with running the main looper, because results of
 * background work are delivered there. background reads a view's solid colour so the colour
 * assertions can poll until the expected values appear.
 */
package com.LandaNo;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.LandaNo.demo.HomeDemoFragment;
import com.LandaNo.demo.UserSettings;
import com.Login.SignedInUser;
import com.amazonaws.mobile.auth.core.IdentityManager;
import com.amazonaws.mobile.auth.ui.AuthUIConfiguration;
import com.amazonaws.mobile.auth.ui.SignInActivity;
import com.amazonaws.mobile.auth.userpools.CognitoUserPoolsSignInProvider;
import com.amazonaws.mobileconnectors.cognito.Dataset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Kept after start so tests can call recreate or pause and resume on the activity that start
     * returned.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity start() {
        // setup takes the activity through to resumed. The following idle runs work it posted, so
        // the drawer and the home fragment are in place when start returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Runs main-looper work (background work posts there) until the condition holds, up to 10 s. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 tries of 50 ms give at most 10 s of real time. The loop stops as soon as the
        // condition holds, and the final assertion fails the test if it never did.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void appStartSetsFontAndSignIn() {
        // No activity is started in this test. Each check reads state that exists once the
        // application is set up: the MONOSPACE typeface's source asset, the identity manager's
        // providers and FontsApplication's configuration.
        assertEquals("fonts/Roboto-Regular.ttf", shadowOf(Typeface.MONOSPACE).getFontDescription().getFamilyName());
        assertTrue(IdentityManager.getDefaultIdentityManager().getSignInProviderClasses()
                .contains(CognitoUserPoolsSignInProvider.class));
        assertTrue(FontsApplication.sAuthUIConfiguration.getSignInUserPoolsEnabled());
    }

    @Test
    public void drawerShowsHomeThenZonesWhichOpensZoneListAndTitleSurvivesRecreation() {
        MainActivity activity = start();
        ListView items = activity.findViewById(R.id.nav_drawer_items); // Home and its count: AppStartTest
        // The adapter builds the view at position 1 directly, so the label can be read without
        // laying out the list.
        View zones = items.getAdapter().getView(1, null, items);
        assertEquals("Zones", ((TextView) zones.findViewById(R.id.drawer_item_text)).getText().toString());
        assertEquals("Blinds", activity.getSupportActionBar().getTitle().toString());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("HomeDemoFragment"));

        // Position 1 and id 1 select the Zones entry, which must start ZonesActivity.
        items.performItemClick(null, 1, 1);
        assertEquals(ZonesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.getSupportActionBar().setTitle("Living room");
        // recreate destroys the activity and builds a new one, so the title can only survive
        // through saved state. controller.get() now returns the new instance.
        controller.recreate();
        assertEquals("Living room", controller.get().getSupportActionBar().getTitle().toString());
    }

    @Test
    public void backClosesDrawerThenReturnsHomeThenLeaves() {
        MainActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The drawer is opened without animation. The "other" fragment is committed at once so the
        // back presses below start from an open drawer over a non-home fragment.
        drawer.openDrawer(GravityCompat.START, false);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_fragment_container, new Fragment(), "other").commitNow();

        // The first back press must only close the drawer and leave the "other" fragment in place.
        activity.onBackPressed();
        // One second of looper time lets the drawer's close animation schedule run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // the frame that ends the slide: nothing draws here, so run it
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("other"));

        // The second back press returns to HomeDemoFragment without finishing.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof HomeDemoFragment);
        assertFalse(activity.isFinishing());

        // From home with the drawer closed, the third back press finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signInOpensAwsSignInScreenAndSignOutSwapsTheButtons() throws InterruptedException {
        MainActivity activity = start();
        View signIn = activity.findViewById(R.id.button_signin);
        View signOut = activity.findViewById(R.id.button_signout);
        // When signed out, sign-in is VISIBLE and sign-out is INVISIBLE, not GONE, and the
        // assertions check exactly those two states.
        assertEquals(View.VISIBLE, signIn.getVisibility());
        assertEquals(View.INVISIBLE, signOut.getVisibility());

        signIn.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), started.getComponent().getClassName());
        // The sign-in screen must receive an AuthUIConfiguration under the AWS auth UI extra key,
        // with user pools enabled.
        assertTrue(((AuthUIConfiguration) started.getSerializableExtra("com.amazonaws.mobile.auth.ui.configurationkey"))
                .getSignInUserPoolsEnabled());

        SignedInUser.seed(activity); // back from the sign-in screen, signed in
        // Pausing and resuming makes the activity re-check the seeded sign-in state, which swaps
        // the buttons.
        controller.pause().resume();
        assertEquals(View.VISIBLE, signOut.getVisibility());
        assertEquals(View.INVISIBLE, signIn.getVisibility());

        signOut.performClick();
        // Signing out finishes off the main thread, so the test waits for the identity manager to
        // report signed out before checking the buttons.
        waitFor(() -> !IdentityManager.getDefaultIdentityManager().isUserSignedIn());
        assertEquals(View.INVISIBLE, signOut.getVisibility());
        assertEquals(View.VISIBLE, signIn.getVisibility());
    }

    @Test
    public void coloursComeFromUserSettingsAndFollowTheBroadcast() throws InterruptedException {
        MainActivity activity = start();
        View toolbar = activity.findViewById(R.id.toolbar);
        View home = activity.getSupportFragmentManager().findFragmentByTag("HomeDemoFragment").getView();
        // The toolbar must be #1E88E5 and the home fragment white. These are awaited, not read at
        // once.
        waitFor(() -> background(toolbar) == Color.parseColor("#1E88E5") && background(home) == Color.WHITE);

        Dataset settings = UserSettings.getInstance(activity).getDataset();
        // Colours are stored as the decimal string of the ARGB int, for example Color.RED is
        // "-65536".
        settings.put("title_bar_color", String.valueOf(Color.RED));
        settings.put("background_color", String.valueOf(Color.GREEN));
        // The "user-settings-changed" broadcast must make the activity reapply both colours from
        // the updated dataset.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("user-settings-changed"));
        waitFor(() -> background(toolbar) == Color.RED && background(home) == Color.GREEN);
    }

    private static int background(View view) {
        // Any background that is not a solid ColorDrawable, including none, counts as 0. That
        // differs from every colour awaited here, so waitFor keeps polling.
        return view.getBackground() instanceof ColorDrawable ? ((ColorDrawable) view.getBackground()).getColor() : 0;
    }
}
