/*
 * A portrait-locked screen that only shows the timer layout; it reads its launch extras but keeps
 * no state and sets no handlers.
 */
package com.LandaNo.Device.Blind;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.LandaNo.R;

public class TimerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_timer);
        getIntent().getExtras();
    }


}
