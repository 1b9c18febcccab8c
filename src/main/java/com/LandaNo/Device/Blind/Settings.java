/*
 * A device settings screen. It shows the device name from the launching intent as a hint in an
 * editable title and mirrors the shared Fahrenheit/Celsius preference into two radio buttons. The
 * unit is loaded in onResume and written back in onPause through PreferenceHelper. Both the OK
 * image and the back key go through onBackPressed, which reopens ZoneContentsActivity with the
 * zone, the typed name and the device id, then finishes this screen.
 */
package com.LandaNo.Device.Blind;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Switch;

import com.PreferenceHelper;
import com.LandaNo.R;
import com.LandaNo.Zone;
import com.LandaNo.ZoneContentsActivity;

public class Settings extends Activity {
    private EditText title;
    private Switch switch_alexa_enabled;
    private RadioButton rdbFah, rdbCel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_new);
        switch_alexa_enabled = this.findViewById(R.id.switch_enable_alexa);
        // The listener only logs the new state; the switch value is neither saved nor passed on by
        // this class.
        switch_alexa_enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Log.v("FFF", "The switch is now " + b);
            }

        });


        title = this.findViewById(R.id.ed1);
        String label = getIntent().getStringExtra("device_name");
        // The current name is only a hint, so the field's text stays empty unless the user types,
        // and onBackPressed then sends an empty string as Rename.
        title.setHint(label);
        rdbFah = this.findViewById(R.id.rdb_fahrenheit);
        rdbCel = this.findViewById(R.id.rdb_celsius);

        ImageView btnOk = this.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Defaults to Fahrenheit when the key was never written; running in onResume picks up a
        // value changed elsewhere each time the screen returns.
        if (PreferenceHelper.read("Is_Fahrenheit_Mode", true)) {
            rdbFah.setChecked(true);
        } else {
            rdbCel.setChecked(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The key stores whether Fahrenheit is checked, so Celsius is saved as false.
        PreferenceHelper.write("Is_Fahrenheit_Mode", rdbFah.isChecked());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        String newName = title.getText().toString();
        String id = getIntent().getStringExtra("device_id");
        // Leaving always starts a new zone screen instead of popping back; the Zone comes back as
        // the Serializable extra this screen was started with.
        Zone zone = (Zone) getIntent().getSerializableExtra("Zone");

        Intent intent = new Intent(this, ZoneContentsActivity.class);
        intent.putExtra("Zone", zone);
        intent.putExtra("Rename", newName);
        intent.putExtra("device_id", id);
        startActivity(intent);
        // finish removes this screen from the back stack, so back from the zone screen does not
        // reopen it.
        finish();
    }
}
