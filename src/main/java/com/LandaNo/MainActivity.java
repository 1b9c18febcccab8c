/*
 * Hosts the main screen. It holds a toolbar, a navigation drawer listing Home and then each
 * configured demo feature, a fragment container, and sign-in and sign-out buttons backed by the
 * AWS Mobile identity manager. onCreate builds the toolbar and drawer. onResume refreshes the
 * buttons, listens for the local "user-settings-changed" broadcast, reapplies theme colors and,
 * for a signed-in user, synchronizes the settings dataset. Every color change goes through
 * updateColor, which loads settings off the UI thread and then paints the toolbar and the current
 * fragment's root view. Fragments can share a transient Bundle through setFragmentBundle and
 * getFragmentBundle.
 */
package com.LandaNo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.LandaNo.demo.DemoConfiguration;
import com.LandaNo.demo.HomeDemoFragment;
import com.LandaNo.demo.UserSettings;
import com.LandaNo.navigation.NavigationDrawer;
import com.amazonaws.mobile.auth.core.DefaultSignInResultHandler;
import com.amazonaws.mobile.auth.core.IdentityManager;
import com.amazonaws.mobile.auth.core.IdentityProvider;
import com.amazonaws.mobile.auth.ui.SignInActivity;
import com.amazonaws.mobileconnectors.cognito.Dataset;
import com.amazonaws.mobileconnectors.cognito.DefaultSyncCallback;
import com.amazonaws.mobileconnectors.cognito.Record;

import java.util.List;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String LOG_TAG = MainActivity.class.getSimpleName();
    /**
     * Key under which onSaveInstanceState stores the toolbar title and setupToolbar reads it back
     * when the activity is recreated, for example after a rotation.
     */
    private static final String BUNDLE_KEY_TOOLBAR_TITLE = "title";

    private IdentityManager identityManager;

    private Button signOutButton;
    private Button signInButton;

    private Toolbar toolbar;
    private NavigationDrawer navigationDrawer;

    private ActionBarDrawerToggle drawerToggle;

    // Stores the transient state
    private Bundle fragmentBundle;

    /**
     * Registered in onResume and unregistered in onPause, so this broadcast repaints colors only
     * while the activity is in the foreground.
     */
    private final BroadcastReceiver settingsChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(LOG_TAG,"Received settings changed local broadcast. Update theme colors.");
            updateColor();
        }
    };

    /**
     * Must run after setContentView because it looks up the toolbar view; the saved title is
     * restored only when the activity is being recreated.
     */
    private void setupToolbar(Bundle savedInstanceState) {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (savedInstanceState != null) {
            // Restore the Toolbar's title
            getSupportActionBar().setTitle(savedInstanceState.getCharSequence(BUNDLE_KEY_TOOLBAR_TITLE));
        }
    }

    /**
     * Called from onResume rather than onCreate, so the buttons match the current sign-in state
     * each time the activity returns to the foreground, including after the sign-in screen
     * finishes. Exactly one of the two buttons is visible, and the hidden one is INVISIBLE, so it
     * keeps its layout space.
     */
    private void setupSignInButtons(){
        signOutButton = findViewById(R.id.button_signout);
        signOutButton.setOnClickListener(this);

        signInButton = findViewById(R.id.button_signin);
        signInButton.setOnClickListener(this);
        final boolean userSignedIn = identityManager.isUserSignedIn();
        signOutButton.setVisibility(userSignedIn ? View.VISIBLE : View.INVISIBLE);
        signInButton.setVisibility(userSignedIn ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Creates the navigation drawer and adds navigation items based on the
     * demo configuration.
     * @param savedInstanceState the Bundle from the state of the app
     */
    private void setupNavigationMenu(Bundle savedInstanceState) {
        final DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        final ListView drawerListView = findViewById(R.id.nav_drawer_items);

        navigationDrawer = new NavigationDrawer(this, toolbar, drawerLayout, drawerListView, R.id.main_fragment_container);

        //Add Home to the demo feature list
        DemoConfiguration.DemoFeature home = new DemoConfiguration.DemoFeature();
        home.iconResId = R.mipmap.icon_home;
        home.titleResId = R.string.main_nav_menu_item_home;
        // Home is added before the loop, so it is the first menu item, ahead of the
        // DemoConfiguration features in their list order.
        navigationDrawer.addDemoFeatureToMenu(home);

        for (DemoConfiguration.DemoFeature demoFeature : DemoConfiguration.getDemoFeatureList()) {
            navigationDrawer.addDemoFeatureToMenu(demoFeature);
        }
        // On recreation the fragment manager restores the previous fragment, so Home is shown only
        // on a fresh start; showing it again would replace the restored screen.
        if (savedInstanceState == null) {
            navigationDrawer.showHome();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        identityManager = IdentityManager.getDefaultIdentityManager();

        // Initialize Contentview to main_activty.xml
        setContentView(R.layout.activity_main);
        setupToolbar(savedInstanceState);
        setupNavigationMenu(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupSignInButtons();
        // Pairs with the unregister call in onPause, which keeps one registration per foreground
        // period.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(settingsChangedReceiver,new IntentFilter("user-settings-changed"));
        updateColor();
        syncUserSettings();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        //Store the title before the device orientation changed to restore when after the configuration change
        if (toolbar !=  null) {
            outState.putCharSequence(BUNDLE_KEY_TOOLBAR_TITLE, toolbar.getTitle());
        }
    }

    @Override
    public void onClick(View view) {
        if (view == signOutButton) {
            identityManager.signOut();
            identityManager.getUserID(null);
            // onResume does not run for this click, so the buttons are swapped here by hand after
            // signing out.
            signOutButton.setVisibility(View.INVISIBLE);
            signInButton.setVisibility(View.VISIBLE);
            navigationDrawer.closeDrawer();
        } else if (view == signInButton) {
            // The result handler is registered before the sign-in activity starts. On success it
            // finishes that activity and control returns here, where onResume updates the buttons
            // and syncs settings.
            identityManager.setUpToAuthenticate(MainActivity.this, new DefaultSignInResultHandler () {

                @Override
                public void onSuccess(Activity activity, IdentityProvider identityProvider) {
                    Log.e("Success", "User signed in");
                    activity.finish();
                }

                @Override
                public boolean onCancel(Activity activity) {
                    return true;
                }


            });

            SignInActivity.startSignInActivity(MainActivity.this, FontsApplication.sAuthUIConfiguration);
            navigationDrawer.closeDrawer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Matches the registration in onResume; without it, the broadcast could call updateColor
        // while the activity is paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(settingsChangedReceiver);
    }

    /**
     * Back first closes an open drawer. Otherwise, if the back stack is empty and no fragment
     * tagged with Home's simple class name exists, it swaps Home in and resets the title to the
     * app name instead of leaving. Only when Home is present or the back stack has entries does
     * default handling pop a fragment or finish the activity.
     */
    @Override
    public void onBackPressed() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        if (navigationDrawer.isDrawerOpen()) {
            navigationDrawer.closeDrawer();
        } else if (fragmentManager.getBackStackEntryCount() == 0 && fragmentManager.findFragmentByTag(HomeDemoFragment.class.getSimpleName())== null) {
            final Fragment fragment = Fragment.instantiate(this, HomeDemoFragment.class.getName());
            fragmentManager.beginTransaction()
                    .replace(R.id.main_fragment_container, fragment, HomeDemoFragment.class.getSimpleName())
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(getString(R.string.app_name));
            }
        } else {
            //Handle normal back operation within demo features
            super.onBackPressed();
        }
    }

    /**
     * Skipped when no user is signed in; colors then come only from the updateColor call in
     * onResume.
     */
    private void syncUserSettings(){
        if (IdentityManager.getDefaultIdentityManager().isUserSignedIn()) {
            UserSettings.getInstance(getApplicationContext()).getDataset().synchronize(new DefaultSyncCallback(){
                @Override
                public void onSuccess(Dataset dataset, List<Record> updatedRecords) {
                    super.onSuccess(dataset, updatedRecords);
                    Log.d(LOG_TAG,"successfully synced user settings");
                    // updateColor is posted to the UI thread because it starts an AsyncTask and
                    // its result touches views, and this sync callback is not assumed to run on
                    // that thread.
                    runOnUiThread(new Runnable(){
                        @Override
                        public void run() {

                            updateColor();
                        }
                    });

                }
            });
        }
    }

    /**
     * Works in two phases. loadFromDataset runs on a background thread, then onPostExecute applies
     * the title text, title bar and background colors on the UI thread, so this must be called
     * from the UI thread. Only the root view of the fragment in main_fragment_container is
     * recolored; if there is no fragment or it has no view yet, only the toolbar changes.
     */
    public void updateColor(){
        final UserSettings userSettings = UserSettings.getInstance(getApplicationContext());

        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... voids) {
                userSettings.loadFromDataset();
                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
                toolbar.setTitleTextColor(userSettings.getTitleTextColor());
                toolbar.setBackgroundColor(userSettings.getTitleBarColor());
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                if(fragment != null){
                    View view = fragment.getView();
                    if(view != null){
                        view.setBackgroundColor(userSettings.getBackgroudColor());
                    }
                }
            }
        }.execute();
    }

    /**
     * Every fragment the manager holds receives the same requestCode, so each fragment has to
     * ignore codes it did not issue.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Send the result to all Fragments that might be waiting for it
        final List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment: fragments) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Sets the transient Bundle for a Fragment to pick up.
     * @param bundle the transient Bundle instance
     */
    public void setFragmentBundle(Bundle bundle) {
        // Held only in memory and not written in onSaveInstanceState, so it is null again after
        // the activity is recreated.
        this.fragmentBundle = bundle;
    }

    /**
     * Retrieves the transient state.
     * @return the Bundle object with transient state
     */
    public Bundle getFragmentBundle() {
        // Returns null until setFragmentBundle is called; every caller gets the same instance, so
        // one fragment's changes are seen by the others.
        return fragmentBundle;
    }
}
