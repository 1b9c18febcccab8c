/*
 * Holds a weather report with nested coordinate, condition, reading, wind, cloud, rain and system
 * groups. These fields are filled from outside, since no constructor or setter assigns them.
 * Getters expose the temperature, the first condition's ID, description and icon, and dt.
 */
package com.LandaNo.Device.DataGson;

public class WeatherData {
    private OWcoord coord;
    private OWweather[] weather;
    private String base;
    private OWmain main;
    private OWwind wind;
    private OWclouds clouds;
    private OWrain rain;
    private long dt;
    private OWsys sys;
    private long id;
    private String name;
    private int cod;

    public WeatherData() {

        super();
    }

    static class OWcoord {
        double lon;
        double lat;
    }

    static class OWweather {

        int id;
        String main;
        String description;
        String icon;

        public int getId() {
            return id;
        }

        public String getDescription() {
            return description;
        }

        public String getIcon() {
            return icon;
        }
    }

    static class OWmain {
        float temp;
        float pressure;
        int humidity;
        float temp_min;
        float temp_max;
        float sea_level;
        float grnd_level;

        public float getTemp() {
            return temp;
        }
    }

    static class OWwind {
        float speed;
        float deg;
    }

    static class OWclouds {
        int all;
    }

    static class OWrain {
        int _3h;
    }

    static class OWsys {
        int type;
        int id;
        float message;
        String country;
        long sunrise;
        long sunset;
    }

    public int getTemp() {

        // The cast truncates toward zero, so 21.7 becomes 21 and -3.6 becomes -3. A null main
        // throws.
        return (int) main.getTemp();
    }

    public int getWeatherID() {
        // Reads only the first condition. A null or empty weather array throws here, and in the
        // two getters below.
        return weather[0].getId();
    }

    public String getDescription() {
        return weather[0].getDescription();
    }

    public String getWeatherIcon() {
        return weather[0].getIcon();
    }

    public long getDt() {
        return dt;
    }
}
