package com.LandaNo.stubs;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the weather server (OpenWeatherMap's current-weather API, GET /weather?lat=&lon=
 * &units=): answers in its JSON shape for the asked coordinates, with the temperature a run gives
 * (degrees Celsius) converted to the asked units; told to fail, it answers HTTP 500.
 */
public final class WeatherServerStandIn {
    private static volatile Double celsius;

    /** From now on GET /weather answers with this temperature. */
    public static void answer(double temperatureCelsius) {
        celsius = temperatureCelsius;
        serve();
    }

    /** From now on GET /weather fails with HTTP 500. */
    public static void fail() {
        celsius = null;
        serve();
    }

    private static void serve() {
        HttpStandIn.get().handle("/weather", exchange -> {
            Double c = celsius;
            if (c == null) {
                HttpStandIn.reply(exchange, 500, "text/plain", "weather unavailable");
                return;
            }
            Map<String, String> query = new HashMap<>();
            for (String pair : exchange.getRequestURI().getQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
            String units = query.getOrDefault("units", "standard");
            double temp = units.equals("metric") ? c : units.equals("imperial") ? c * 1.8 + 32 : c + 273.15;
            String json = "{\"coord\":{\"lon\":" + Double.parseDouble(query.get("lon"))
                    + ",\"lat\":" + Double.parseDouble(query.get("lat")) + "},"
                    + "\"main\":{\"temp\":" + temp + "},\"dt\":" + System.currentTimeMillis() / 1000
                    + ",\"cod\":200}";
            HttpStandIn.reply(exchange, 200, "application/json", json);
        });
    }
}
