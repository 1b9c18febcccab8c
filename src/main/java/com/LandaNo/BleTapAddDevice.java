/*
 * A screen with no UI: it reads the Zone, DeviceName and DeviceAddress extras, inserts one device
 * row, opens ZoneContentsActivity for that zone, and then finishes itself so it does not stay on
 * the back stack.
 */
package com.LandaNo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.LandaNo.Device.Device;
import com.igloo.db.DeviceDB;

/** Stores the device tapped in TapNGo in its zone (type from its name), then shows the zone. */
public class BleTapAddDevice extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Zone zone = (Zone) getIntent().getSerializableExtra("Zone");
        String name = getIntent().getStringExtra("DeviceName");

        DeviceDB deviceDB = new DeviceDB(this);
        deviceDB.open();
        // The name is stored as both name and description. A name with no known prefix is stored
        // with type "Device".
        deviceDB.addDevice(name, name, Device.decideJsonTypeByName(name),
                getIntent().getStringExtra("DeviceAddress"), zone.getZoneID());
        deviceDB.close();

        Intent intent = new Intent(this, ZoneContentsActivity.class);
        intent.putExtra("Zone", zone);
        startActivity(intent);
        finish();
    }
}
