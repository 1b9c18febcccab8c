package com.LandaNo;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.PreferenceHelper;

public final class FontsApplication extends Application {
    private String TAG = "com.igloohomecontrol.FontsApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate: confirmation of start.");
        FontsOverride.setDefaultFont(this, "MONOSPACE", "fonts/Roboto-Regular.ttf");
        Log.e(TAG, "onCreate: finished the fonts fonts/helvetica_neue_ultra_light.ttf" );

        // The application context outlives every activity, and Application.onCreate runs before
        // any activity reads preferences.
        PreferenceHelper.init(getApplicationContext());
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
