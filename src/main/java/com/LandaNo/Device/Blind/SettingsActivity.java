/*
 * A settings screen with a thermocouple display toggle and the temperature unit choice, both kept
 * through PreferenceHelper. The public static fireValue is read once in onCreate and shown as a
 * voltage label, and the switch controls only whether that label is visible. Preferences are
 * pushed into the views in onResume and saved in onPause, so the views found in onCreate must
 * exist before either runs. The OK image and the back key both return to ZoneContentsActivity with
 * the same Zone extra.
 */
package com.LandaNo.Device.Blind;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.PreferenceHelper;
import com.LandaNo.R;
import com.LandaNo.Zone;
import com.LandaNo.ZoneContentsActivity;

public class SettingsActivity extends Activity {
    /**
     * Read only in onCreate, so a later change is not shown until the screen is recreated; it
     * holds 0.0 until assigned.
     */
    public static float fireValue;
    private Switch switchThermocouple;
    private TextView tvThermocouple;
    private RadioButton rdbFah, rdbCel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        switchThermocouple = this.findViewById(R.id.switch_thermocouple);
        // The listener uses tvThermocouple, which is assigned below; this works because the
        // callback fires only on a later change, such as the setChecked in onResume.
        switchThermocouple.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                tvThermocouple.setVisibility(switchThermocouple.isChecked() ? View.VISIBLE : View.GONE);
            }
        });

        tvThermocouple = this.findViewById(R.id.tv_thermocouple);
        // Uses Float's text form, so 1.5f shows as 1.5v and an unset value shows as 0.0v.
        tvThermocouple.setText(String.format("%sv", String.valueOf(fireValue)));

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
        // Defaults to on when never saved. Visibility is also set on the next line because
        // setChecked does not call the listener when the state is unchanged.
        switchThermocouple.setChecked(PreferenceHelper.read("Is_Thermocouple_On", true));
        tvThermocouple.setVisibility(switchThermocouple.isChecked() ? View.VISIBLE : View.GONE);
        if (PreferenceHelper.read("Is_Fahrenheit_Mode", true)) {
            rdbFah.setChecked(true);
        } else {
            rdbCel.setChecked(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both keys are saved on every pause, so the choices persist however the screen is left.
        PreferenceHelper.write("Is_Thermocouple_On", switchThermocouple.isChecked());
        PreferenceHelper.write("Is_Fahrenheit_Mode", rdbFah.isChecked());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Unlike Settings, only the Zone is forwarded, with no name or device id.
        Zone zone = (Zone) getIntent().getSerializableExtra("Zone");
        Intent intent = new Intent(this, ZoneContentsActivity.class);
        intent.putExtra("Zone", zone);
        startActivity(intent);
        finish();
    }
}
