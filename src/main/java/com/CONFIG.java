package com;

import android.os.Build;

/**
 * App-wide constants. Each server address is a setting: a Java system property, with the
 * placeholder address as its default, so runs and tests point it at this machine.
 */
public final class CONFIG {

    public static final class MOBILE_INFO {
        /** This phone's ANDROID_ID; FontsApplication sets it at start. */
        public static String UUID = "";
        public static final int API_VERSION = Build.VERSION.SDK_INT;
    }

    /** Device types that can be reached through the cloud (the Wi-Fi hub). */
    public static final String[] WIFIABLE_DEVICE_TYPES = {"Blind", "Blind MultiChannel"};

    public static final String COMMAND_SERVER = setting("blinds.command.server", "https://cloud.example/cmd");
    public static final String WEATHER_SERVER = setting("blinds.weather.server", "https://weather.example/data/2.5/weather");
    public static final String ACCOUNT_SERVER = setting("blinds.account.server", "https://accounts.example/register");
    public static final String FULFILLMENT_SERVER = setting("blinds.fulfillment.server", "https://fulfillment.example");
    public static final String S3_ENDPOINT = setting("blinds.s3.endpoint", "https://s3.amazonaws.com");
    public static final String MQTT_BROKER = setting("blinds.mqtt.broker", "ssl://iot.example:8883");

    private static String setting(String name, String placeholder) {
        return System.getProperty(name, placeholder);
    }
}
