package com.LandaNo.Device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.LandaNo.R;
import com.LandaNo.Zone;
import com.LandaNo.ZoneContentsActivity;
import com.igloo.db.DeviceDB;

/**
 * Sets up the zone's Wi-Fi hub: the user types the id printed on the hub, and the hub is stored in
 * the zone as "HUB-E" + id (the name the cloud connection derives its ids from).
 */
public class WifiConnectionActivity extends Activity {
    private Zone zone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_connection);
        zone = (Zone) getIntent().getSerializableExtra("Zone");
    }

    public void connectHubOnClick(View view) {
        String hubName = "HUB-E" + ((EditText) findViewById(R.id.hubId)).getText().toString().trim();
        DeviceDB deviceDB = new DeviceDB(this);
        deviceDB.open();
        deviceDB.addDevice(hubName, hubName, "Wifi Hub", "Unknown", zone.getZoneID());
        deviceDB.close();

        Intent intent = new Intent(this, ZoneContentsActivity.class);
        intent.putExtra("Zone", zone);
        startActivity(intent);
        finish();
    }
}
