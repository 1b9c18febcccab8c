/*
 * The Application entry, run once per process before any activity. It swaps a default typeface,
 * prepares PreferenceHelper, stores the device's Android ID in CONFIG and builds the AWS sign-in
 * setup. PreferenceHelper.init has to run before any screen reads preferences, such as the
 * settings screens. The default IdentityManager and the static sAuthUIConfiguration are left as
 * shared state for the sign-in screens.
 */
package com.LandaNo;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.CONFIG;
import com.Login.AppHelper;
import com.PreferenceHelper;
import com.amazonaws.mobile.auth.core.IdentityManager;
import com.amazonaws.mobile.auth.ui.AuthUIConfiguration;
import com.amazonaws.mobile.auth.userpools.CognitoUserPoolsSignInProvider;
import com.amazonaws.mobile.config.AWSConfiguration;

public final class FontsApplication extends Application {
    private String TAG = "com.igloohomecontrol.FontsApplication";
    public static AuthUIConfiguration sAuthUIConfiguration;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate: confirmation of start.");
        FontsOverride.setDefaultFont(this, "MONOSPACE", "fonts/Roboto-Regular.ttf");
        Log.e(TAG, "onCreate: finished the fonts fonts/helvetica_neue_ultra_light.ttf" );

        PreferenceHelper.init(getApplicationContext());
        // ANDROID_ID identifies the device, is scoped per signing key on newer Android versions,
        // and can change after a factory reset.
        CONFIG.MOBILE_INFO.UUID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // MainActivity reads the default IdentityManager; its sign-in screen offers the user pool.
        IdentityManager identityManager = new IdentityManager(getApplicationContext(), new AWSConfiguration(getApplicationContext()));
        identityManager.addSignInProvider(CognitoUserPoolsSignInProvider.class);
        IdentityManager.setDefaultIdentityManager(identityManager);
        AppHelper.init(getApplicationContext());
        // Enables user-pool sign-in in the auth UI and lets the user cancel out of it.
        sAuthUIConfiguration = new AuthUIConfiguration.Builder()
                .userPools(true)
                .canCancel(true)
                .build();
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run in attachBaseContext, before onCreate, so classes in secondary dex files can
        // load on devices without native multidex support.
        MultiDex.install(this);
    }
}
