/*
 * Inserts a zone row into devices.db for a test and returns its row id. DeviceDB is opened and
 * closed first, so the database is created before this class reopens it directly. insertOrThrow
 * throws if the insert fails, so -1 is never returned as an id.
 */
package com.LandaNo;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.igloo.db.DeviceDB;

import org.robolectric.RuntimeEnvironment;

/** Stores a zone in DeviceDB's tables for a test: the app itself only lists zones. */
public final class StoredZone {
    public static int add(String name, String location, double latitude, double longitude) {
        Context app = RuntimeEnvironment.getApplication();
        DeviceDB tables = new DeviceDB(app);
        tables.open();
        tables.close();
        SQLiteDatabase db = app.openOrCreateDatabase("devices.db", Context.MODE_PRIVATE, null);
        ContentValues zone = new ContentValues();
        zone.put("zone_name", name);
        zone.put("zone_location", location);
        zone.put("zone_latitude", latitude);
        zone.put("zone_longitude", longitude);
        int id = (int) db.insertOrThrow("zones", null, zone);
        db.close();
        return id;
    }
}
