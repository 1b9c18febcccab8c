/*
 * Stores zones and their devices in SQLite, with tables built by an inline SQLiteOpenHelper, and
 * turns device rows into Device objects or into a subclass chosen by device_type. open() must come
 * before any query because db stays null until then. Rows travel as ContentValues: row() copies a
 * cursor row, Device objects are built from it, and updateDevice writes device.toRow() back.
 */
package com.igloo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.LandaNo.Device.Blind.Blind;
import com.LandaNo.Device.Blind.BlindMultiChannel;
import com.LandaNo.Device.Device;
import com.LandaNo.Device.WeatherHideTests.Weather;
import com.LandaNo.Zone;

import java.util.ArrayList;

/** The zones and the devices stored in each zone. Call open() before and close() after use. */
public class DeviceDB {
    private static final String DB_NAME = "devices.db";
    private static final int DB_VERSION = 1;
    /**
     * The device_type value that getHubByZone looks for.
     */
    private static final String HUB_TYPE = "Wifi Hub";

    private final SQLiteOpenHelper helper;
    private SQLiteDatabase db;

    public DeviceDB(Context context) {
        helper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // getAllZones reads zones by column position, so this order must stay id, name,
                // location, latitude, longitude.
                db.execSQL("CREATE TABLE zones (zone_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " zone_name TEXT NOT NULL, zone_location TEXT NOT NULL DEFAULT '',"
                        + " zone_latitude REAL NOT NULL DEFAULT 0, zone_longitude REAL NOT NULL DEFAULT 0)");
                StringBuilder channels = new StringBuilder();
                // Adds two columns for each of channels 1 to 5. For i = 2 these are
                // device_is_channel_2, defaulting to 1, and device_channel_2_name, defaulting to
                // 'Channel 2'.
                for (int i = 1; i <= 5; i++) {
                    channels.append(", device_is_channel_").append(i).append(" INTEGER NOT NULL DEFAULT 1")
                            .append(", device_channel_").append(i).append("_name TEXT NOT NULL DEFAULT 'Channel ")
                            .append(i).append("'");
                }
                // The address defaults to 'Unknown', cloud and state to 'Off', channel to 0 and
                // battery to 100, so addDevice only has to supply name, description, type, address
                // and zone.
                db.execSQL("CREATE TABLE devices (device_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " device_name TEXT NOT NULL, device_description TEXT NOT NULL,"
                        + " device_type TEXT NOT NULL, device_address TEXT NOT NULL DEFAULT 'Unknown',"
                        + " zone_id INTEGER NOT NULL REFERENCES zones(zone_id),"
                        + " device_cloud TEXT NOT NULL DEFAULT 'Off', device_state TEXT NOT NULL DEFAULT 'Off',"
                        + " device_channel INTEGER NOT NULL DEFAULT 0, device_battery INTEGER NOT NULL DEFAULT 100"
                        + channels + ")");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // version 1 is the only version
            }
        };
    }

    public void open() {
        // On a new file, getWritableDatabase runs onCreate first, which creates both tables.
        db = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }

    public ArrayList<Zone> getAllZones() {
        ArrayList<Zone> zones = new ArrayList<>();
        // Sorting by the autoincrement zone_id returns zones in the order they were added.
        try (Cursor c = db.query("zones", null, null, null, null, null, "zone_id")) {
            while (c.moveToNext()) {
                zones.add(new Zone(c.getInt(0), c.getString(1), c.getString(2), c.getDouble(3), c.getDouble(4)));
            }
        }
        return zones;
    }

    /** Stores a new device in the zone; the other columns take their defaults. Returns its id. */
    public long addDevice(String name, String description, String type, String address, int zoneId) {
        ContentValues values = new ContentValues();
        values.put("device_name", name);
        values.put("device_description", description);
        values.put("device_type", type);
        values.put("device_address", address);
        values.put("zone_id", zoneId);
        // insertOrThrow raises an SQLException on a constraint failure, such as a null name,
        // instead of returning -1.
        return db.insertOrThrow("devices", null, values);
    }

    /** The zone's devices; each Weather holds its last kept reading. */
    public ArrayList<Device> getAllDevicesByZone(int zoneId) {
        return devicesByZone(zoneId, true);
    }

    /** The zone's devices, each Weather without a reading (it waits for a fresh one). */
    public ArrayList<Device> getAllDevicesWithoutWeatherByZone(int zoneId) {
        return devicesByZone(zoneId, false);
    }

    public Device getHubByZone(int zoneId) {
        // Ordering by device_id with a limit of 1 picks the earliest hub when a zone has several.
        // The method returns null when the zone has none.
        try (Cursor c = db.query("devices", null, "zone_id = ? AND device_type = ?",
                new String[]{String.valueOf(zoneId), HUB_TYPE}, null, null, "device_id", "1")) {
            return c.moveToFirst() ? new Device(row(c)) : null;
        }
    }

    public int updateDevice(Device device) {
        // Returns the count of changed rows, which is 0 when no row has the device's id.
        return db.update("devices", device.toRow(), "device_id = ?",
                new String[]{String.valueOf(device.getDeviceID())});
    }

    public int updateDeviceName(int id, String name) {
        // This overload writes the description column, not device_name.
        return updateDeviceName(id, name, "device_description");
    }

    /**
     * column must name a devices column, such as device_state or device_channel_1_name, or the
     * update fails.
     */
    public int updateDeviceName(int id, String name, String column) {
        ContentValues values = new ContentValues();
        values.put(column, name);
        return db.update("devices", values, "device_id = ?", new String[]{String.valueOf(id)});
    }

    private ArrayList<Device> devicesByZone(int zoneId, boolean withWeather) {
        ArrayList<Device> devices = new ArrayList<>();
        try (Cursor c = db.query("devices", null, "zone_id = ?", new String[]{String.valueOf(zoneId)},
                null, null, "device_id")) {
            while (c.moveToNext()) {
                ContentValues row = row(c);
                Device d;
                // Only the exact types 'Blind', 'Blind MultiChannel' and 'Weather' get a subclass.
                // Any other type, including 'Wifi Hub', stays a plain Device.
                switch (row.getAsString("device_type")) {
                    case "Blind":
                        d = new Device(row);
                        // Both blind kinds take the id and the parsed Device instead of the row.
                        devices.add(new Blind(d.getDeviceID(), d));
                        break;
                    case "Blind MultiChannel":
                        d = new Device(row);
                        devices.add(new BlindMultiChannel(d.getDeviceID(), d));
                        break;
                    case "Weather":
                        if (!withWeather) {
                            // Nulling device_state in the copied row hides the stored reading in
                            // this list only; the database row keeps it.
                            row.putNull("device_state");
                        }
                        devices.add(new Weather(new Device(row)));
                        break;
                    default:
                        devices.add(new Device(row));
                }
            }
        }
        return devices;
    }

    private static ContentValues row(Cursor c) {
        // cursorRowToContentValues keys each value by its column name, so callers can read
        // row.getAsString("device_type").
        ContentValues row = new ContentValues();
        DatabaseUtils.cursorRowToContentValues(c, row);
        return row;
    }
}
