/*
 * Immutable description of a zone: its id, name, location text and coordinates. Its serializable
 * form is how screens hand a zone to each other.
 */
package com.LandaNo;

import java.io.Serializable;

/** A place holding devices; passed between screens as the "Zone" extra. */
public class Zone implements Serializable {
    /**
     * The id under which devices are stored in this zone.
     */
    private final int zoneID;
    private final String name;
    private final String location;
    private final double latitude;
    private final double longitude;

    public Zone(int zoneID, String name, String location, double latitude, double longitude) {
        this.zoneID = zoneID;
        this.name = name;
        this.location = location;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getZoneID() {
        return zoneID;
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * List adapters display toString, so the zone's name is what appears in the zones list.
     */
    @Override
    public String toString() {
        return name;
    }
}
