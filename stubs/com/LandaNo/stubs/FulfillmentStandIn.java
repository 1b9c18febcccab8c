package com.LandaNo.stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the Google smart home fulfillment server (RestApiClient, the
 * blinds.fulfillment.server setting): POST /smarthome/create keeps the user's device entries
 * ("data": one entry or an array) and answers {"result":"Added"}; POST /smarthome/delete drops
 * the ids in "deviceId" (one id or an array of {"channelID"}) and answers {"result":"Deleted"}.
 * It records the Authorization header of the last request.
 */
public final class FulfillmentStandIn {
    private static final Map<String, Map<String, JSONObject>> devices = new ConcurrentHashMap<>();
    private static volatile String authorization;

    public static void start() {
        HttpStandIn.get().handle("/smarthome/", exchange -> {
            authorization = exchange.getRequestHeaders().getFirst("Authorization");
            try {
                JSONObject body = new JSONObject(HttpStandIn.body(exchange));
                Map<String, JSONObject> userDevices = devices(body.getString("userId"));
                String path = exchange.getRequestURI().getPath();
                if (path.equals("/smarthome/create")) {
                    JSONArray data = body.optJSONArray("data");
                    if (data == null) {
                        data = new JSONArray().put(body.getJSONObject("data"));
                    }
                    for (int i = 0; i < data.length(); i++) {
                        userDevices.put(data.getJSONObject(i).getString("id"), data.getJSONObject(i));
                    }
                    HttpStandIn.reply(exchange, 200, "application/json", "{\"result\":\"Added\"}");
                } else if (path.equals("/smarthome/delete")) {
                    JSONArray ids = body.optJSONArray("deviceId");
                    if (ids == null) {
                        userDevices.remove(body.getString("deviceId"));
                    } else {
                        for (int i = 0; i < ids.length(); i++) {
                            userDevices.remove(ids.getJSONObject(i).getString("channelID"));
                        }
                    }
                    HttpStandIn.reply(exchange, 200, "application/json", "{\"result\":\"Deleted\"}");
                } else {
                    HttpStandIn.reply(exchange, 404, "application/json", "{\"error\":\"no such path\"}");
                }
            } catch (JSONException e) {
                HttpStandIn.reply(exchange, 400, "application/json", JSONObject.quote(e.getMessage()));
            }
        });
    }

    /** The user's registered devices by id. */
    public static Map<String, JSONObject> devices(String userId) {
        return devices.computeIfAbsent(userId, id -> new ConcurrentHashMap<>());
    }

    /** The Authorization header of the last request. */
    public static String authorization() {
        return authorization;
    }
}
