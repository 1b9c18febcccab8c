/*
 * Reads every zone from the database once, when the screen is created, lists them by name and
 * opens ZoneContentsActivity for the zone that was tapped.
 */
package com.LandaNo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.igloo.db.DeviceDB;

/** The stored zones; a tap opens the zone's devices. */
public class ZonesActivity extends Activity {
    private DeviceDB deviceDB;
    private ArrayAdapter<Zone> zoneAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zones);
        deviceDB = new DeviceDB(this);
        // The database stays open only for this read. The adapter keeps the returned list, so
        // zones added later show only after the screen is created again.
        deviceDB.open();
        zoneAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, deviceDB.getAllZones());
        deviceDB.close();
        ListView zoneList = findViewById(R.id.zoneList);
        zoneList.setAdapter(zoneAdapter);
        zoneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ZonesActivity.this, ZoneContentsActivity.class);
                // The zone goes under the "Zone" key, the same key WifiConnectionActivity reads
                // its zone from.
                intent.putExtra("Zone", zoneAdapter.getItem(position));
                startActivity(intent);
            }
        });
    }
}
