package com.LandaNo.Device.WeatherHideTests;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.CONFIG;
import com.LandaNo.Device.DataGson.WeatherData;
import com.LandaNo.Device.Device;
import com.LandaNo.R;
import com.LandaNo.Zone;
import com.Network.MyVolley;
import com.PreferenceHelper;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.igloo.db.DeviceDB;

import org.json.JSONObject;

/**
 * The outside weather of a zone, read from the weather server for the zone's coordinates. The last
 * reading (whole degrees Celsius, or the unavailable text) is kept as the device's state.
 */
public class Weather extends Device {
    public static final String UNAVAILABLE = "N/A";

    public Weather(Device device) {
        super(device);
    }

    /** Asks the weather server for the current weather at the zone's latitude/longitude, in metric units. */
    public void updateWeather(Context context, Zone zone, Response.Listener<JSONObject> listener,
                              Response.ErrorListener errorListener) {
        String url = CONFIG.WEATHER_SERVER + "?lat=" + zone.getLatitude() + "&lon=" + zone.getLongitude()
                + "&units=metric";
        MyVolley.getInstance(context).addToRequestQueue(
                new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener));
    }

    public void saveWeather(Context context, String json) {
        WeatherData data = new Gson().fromJson(json, WeatherData.class);
        keep(context, String.valueOf(data.getTemp()));
    }

    public void saveUnavailableInfo(Context context) {
        keep(context, UNAVAILABLE);
    }

    private void keep(Context context, String reading) {
        state = reading;
        DeviceDB deviceDB = new DeviceDB(context);
        deviceDB.open();
        deviceDB.updateDevice(this);
        deviceDB.close();
    }

    public String getWeatherDegree() {
        try {
            return String.valueOf(Integer.parseInt(state));
        } catch (NumberFormatException noReading) {
            return UNAVAILABLE;
        }
    }

    /** Converted as the inside temperature is: C * 1.8 + 32, rounded up. */
    public String getWeatherFahrenheit() {
        try {
            return String.valueOf((int) Math.ceil(Integer.parseInt(state) * 1.8 + 32));
        } catch (NumberFormatException noReading) {
            return UNAVAILABLE;
        }
    }

    @Override
    public void showInAdapter(Context context, View view) {
        super.showInAdapter(context, view);
        TextView textDegree = view.findViewById(R.id.degree);
        textDegree.setVisibility(View.VISIBLE);
        textDegree.setText(PreferenceHelper.read("Is_Fahrenheit_Mode", true)
                ? getWeatherFahrenheit() : getWeatherDegree());
    }
}
