/*
 * Registers smart-home devices with, and removes them from, a fulfillment server at
 * CONFIG.FULFILLMENT_SERVER, using JSON POST bodies sent through one Volley request queue. Each
 * public method shapes a body for one case (a single shade, a shade plus light, or a six-entry
 * multi-channel set) and passes it to sendToFillfulmentServer, which adds a bearer token from
 * AppHelper. The server's "result" field decides whether a confirmation dialog appears on the
 * owning BlindActivity. Calls return right after queuing, and the response arrives later on
 * Volley's listener.
 */
package com.LandaNo;

import android.util.Log;

import com.CONFIG;
import com.Login.AppHelper;
import com.LandaNo.Device.Blind.BlindActivity;
import com.LandaNo.Device.Blind.DialogHandler;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestApiClient {

    private final String TAG = "SSS " + getClass().getSimpleName();
    /**
     * Server "result" value that shows the enabled dialog; DEVICE_DELETION_SUCCESSFUL shows the
     * disabled one. Both are compared with equals, so the case must match exactly.
     */
    public static final String DEVICE_CREATATION_SUCCESSFUL = "Added";
    public static final String DEVICE_DELETION_SUCCESSFUL = "Deleted";
    /**
     * Written into customData "type" to tell apart the shade and light entries of one
     * shade-with-light registration.
     */
    public static final String TYPE_LIGHT = "Light";
    public static final String TYPE_SHADE = "Shade";
    /**
     * Create and delete share the same server base, and every public method posts to one of these
     * two paths.
     */
    private static final String endPointCreateDevices = CONFIG.FULFILLMENT_SERVER + "/smarthome/create";
    private static final String endPointDeleteDevices = CONFIG.FULFILLMENT_SERVER + "/smarthome/delete";
    private BlindActivity blindActivity;
    private RequestQueue queue;

    /**
     * The queue is built from the application context, not the activity, and this one queue serves
     * every request this instance sends.
     */
    public RestApiClient(BlindActivity blindActivity) {
        this.blindActivity = blindActivity;
        queue = Volley.newRequestQueue(this.blindActivity.getApplicationContext());
    }

    /**
     * Deletes one device by id with isMultiDevices false, matching the single-object body from
     * addNewDeviceToGoogleActions. The request is sent only if building the body did not throw.
     */
    public void deleteExistingDevice(String userId, String shadeChannelID) {
        JSONObject postBody = new JSONObject();

        try {
            postBody.put("userId", userId);
            postBody.put("deviceId", shadeChannelID);
            postBody.put("isMultiDevices",false);
            Log.d(TAG, "sendingPostRequest: " + postBody.toString());
            sendToFillfulmentServer(postBody, endPointDeleteDevices);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists channelIDs for suffixes 0 through 5 inclusive, six entries: "abc" gives abc_0 to
     * abc_5. These are the ids addMultiChannelDevicesToGoogleActions creates, so both loops must
     * keep the same range.
     */
    public void deleteExistingDeviceMultiChannel(String userId, String shadeChannelID) {
        JSONObject postBody = new JSONObject();
        JSONArray deviceArr = new JSONArray();

        try {
            for (int i = 0; i <=5 ; i++) {
                JSONObject deviceEntry = new JSONObject();
                deviceEntry.put("channelID", shadeChannelID + "_" + i);
                deviceArr.put(deviceEntry);
            }
            postBody.put("userId", userId);
            postBody.put("deviceId", deviceArr);
            postBody.put("isMultiDevices",true);
            Log.d(TAG, "sendingPostRequest: " + postBody.toString());

            sendToFillfulmentServer(postBody, endPointDeleteDevices);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the pair created by addNewDeviceToGoogleActions_w_Light by listing both suffixed
     * ids; "abc" gives abc_Shade and abc_Light.
     */
    public void deleteExistingDevice_w_Light(String userId, String shadeChannelID) {
        JSONObject postBody = new JSONObject();
        JSONArray deviceArr = new JSONArray();
        try {
            JSONObject shadeMultiEntry = new JSONObject();
            shadeMultiEntry.put("channelID", shadeChannelID + "_Shade");
            deviceArr.put(shadeMultiEntry);
            JSONObject lightEntry = new JSONObject();
            lightEntry.put("channelID", shadeChannelID + "_Light");
            deviceArr.put(lightEntry);

            postBody.put("userId", userId);
            postBody.put("deviceId", deviceArr);
            postBody.put("isMultiDevices",true);
            Log.d(TAG, "sendingPostRequest: " + postBody.toString());
            sendToFillfulmentServer(postBody, endPointDeleteDevices);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers two devices for one shade channel, with id suffixes _Shade and _Light. Both share
     * hub, deviceID, conMac and channel 0 in customData and carry the same type, trait and initial
     * states. They differ only in id, name and customData type, which is TYPE_SHADE or TYPE_LIGHT.
     */
    public void addNewDeviceToGoogleActions_w_Light(String userId, String ip, String newDeviceName, String newDeviceNameLight, String shadeChannelID, String conMac, String accountEmailUsername) {
        JSONObject postBody = new JSONObject();
        JSONArray data = new JSONArray();

        try {
            // Create device entry for Shade
            JSONObject shadeEntry = new JSONObject();
            shadeEntry.put("id", shadeChannelID + "_Shade");
            shadeEntry.put("type", "action.devices.types.AWNING");
            List<String> traitList1 = new ArrayList<>();
            traitList1.add("action.devices.traits.OpenClose");
            shadeEntry.put("traits", new JSONArray(traitList1));
            shadeEntry.put("name", newDeviceName);
            shadeEntry.put("willReportState", true);
            // Add "states" to device entry
            JSONObject shadePropertyObj = new JSONObject();
            // Initial state reported at registration: on, online and openPercent 0.
            shadePropertyObj.put("on", true);
            shadePropertyObj.put("online", true);
            shadePropertyObj.put("openPercent", 0);
            shadeEntry.put("states", shadePropertyObj);
            // Add "customData" to device entry
            JSONObject shadeCustomDataObj = new JSONObject();
            shadeCustomDataObj.put("hub", ip);
            shadeCustomDataObj.put("deviceID", shadeChannelID);
            shadeCustomDataObj.put("conMac", conMac);
            shadeCustomDataObj.put("channel", 0);
            shadeCustomDataObj.put("isMultiChannel", false);
            shadeCustomDataObj.put("type", TYPE_SHADE);
            shadeEntry.put("customData", shadeCustomDataObj);
            // Add Shade device entry to request body
            data.put(shadeEntry);
            Log.d(TAG, "addMultiChannelDevicesToGoogleActions: Single Device=" + shadeEntry.toString());

            // Create device entry for Light
            JSONObject lightEntry = new JSONObject();
            lightEntry.put("id", shadeChannelID + "_Light");
            lightEntry.put("type", "action.devices.types.AWNING");
            List<String> traitList2 = new ArrayList<>();
            traitList2.add("action.devices.traits.OpenClose");
            lightEntry.put("traits", new JSONArray(traitList2));
            lightEntry.put("name", newDeviceNameLight);
            lightEntry.put("willReportState", true);
            // Add "states" to device entry
            JSONObject lightPropertyObj = new JSONObject();
            lightPropertyObj.put("on", true);
            lightPropertyObj.put("online", true);
            lightPropertyObj.put("openPercent", 0);
            lightEntry.put("states", lightPropertyObj);
            // Add "customData" to device entry
            JSONObject lightCustomDataObj = new JSONObject();
            lightCustomDataObj.put("hub", ip);
            lightCustomDataObj.put("deviceID", shadeChannelID);
            lightCustomDataObj.put("conMac", conMac);
            lightCustomDataObj.put("channel", 0);
            lightCustomDataObj.put("isMultiChannel", false);
            lightCustomDataObj.put("type", TYPE_LIGHT);
            lightEntry.put("customData", lightCustomDataObj);
            // Add Light device entry to request body
            data.put(lightEntry);
            Log.d(TAG, "addMultiChannelDevicesToGoogleActions: Single Device=" + lightEntry.toString());

            // Create the request body to send to the Fullfilment Server
            postBody.put("userId", userId);
            postBody.put("email_username", accountEmailUsername);
            postBody.put("isMultiDevices",true);
            postBody.put("data", data);
            Log.d(TAG, "sendingPostRequest: " + postBody.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendToFillfulmentServer(postBody, endPointCreateDevices);
    }

    /**
     * Registers one device whose id is the channel id itself with no suffix. data holds a single
     * object rather than an array and isMultiDevices is false, matching deleteExistingDevice.
     * Neither the body nor customData has an email_username or type field.
     */
    public void addNewDeviceToGoogleActions(String userId, String ip, String newDeviceName, String shadeChannelID, String conMac) {
        JSONObject postBody = new JSONObject();
        JSONObject ASingleDevice = new JSONObject();
        try {
            // Add shade name
            ASingleDevice.put("id", shadeChannelID);
            ASingleDevice.put("type", "action.devices.types.AWNING");
            List<String> traitList = new ArrayList<>();
            traitList.add("action.devices.traits.OpenClose");
            ASingleDevice.put("traits", new JSONArray(traitList));
            ASingleDevice.put("name", newDeviceName);
            ASingleDevice.put("willReportState", true);
            // Add "states" to device entry
            JSONObject ASingPropertyObj = new JSONObject();
            ASingPropertyObj.put("on", true);
            ASingPropertyObj.put("online", true);
            ASingPropertyObj.put("openPercent", 0);
            ASingleDevice.put("states", ASingPropertyObj);
            // Add "customData" to device entry
            JSONObject ASingCustomDataObj = new JSONObject();
            ASingCustomDataObj.put("hub", ip);
            ASingCustomDataObj.put("deviceID", shadeChannelID);
            ASingCustomDataObj.put("other", "Notes");
            ASingCustomDataObj.put("channel", 0);
            ASingCustomDataObj.put("isMultiChannel", false);
            ASingCustomDataObj.put("conMac", conMac);
            ASingleDevice.put("customData", ASingCustomDataObj);

            postBody.put("userId", userId);
            postBody.put("data", ASingleDevice);
            postBody.put("isMultiDevices",false);
            Log.d(TAG, "sendingPostRequest: " + postBody.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendToFillfulmentServer(postBody, endPointCreateDevices);
    }

    /**
     * Builds six entries for channels 0 through 5. Entry 0 is named "All" and entries 1 to 5 take
     * channelName[0] to channelName[4], so channelName needs at least five elements. A shorter
     * array throws ArrayIndexOutOfBoundsException, which is not caught here. For example, i = 3
     * with "abc" gives id abc_3, name channelName[2] and channel 3.
     */
    public void addMultiChannelDevicesToGoogleActions(String userId, String ip, String[] channelName, String shadeChannelID, String conMac, String accountEmailUsername) {
        JSONObject postBody = new JSONObject();
        JSONArray deviceArr = new JSONArray();
        try {
            for (int i = 0; i <=5; i++) {
                JSONObject ASingleDevice = new JSONObject();
                ASingleDevice.put("id", shadeChannelID + "_" + i);
                ASingleDevice.put("type", "action.devices.types.AWNING");
                List<String> traitList = new ArrayList<>();
                traitList.add("action.devices.traits.OpenClose");
                ASingleDevice.put("traits", new JSONArray(traitList));
                if (i == 0) {
                    ASingleDevice.put("name", "All");
                } else {
                    ASingleDevice.put("name", channelName[i - 1]);
                }
                ASingleDevice.put("willReportState", true);
                // Add "states" to device entry
                JSONObject ASingPropertyObj = new JSONObject();
                ASingPropertyObj.put("on", true);
                ASingPropertyObj.put("online", true);
                ASingPropertyObj.put("openPercent", 0);
                ASingleDevice.put("states", ASingPropertyObj);
                // Add "customData" to device entry
                JSONObject ASingCustomDataObj = new JSONObject();
                ASingCustomDataObj.put("hub", ip);
                ASingCustomDataObj.put("deviceID", shadeChannelID);
                ASingCustomDataObj.put("conMac", conMac);
                // The channel equals the id suffix i, and isMultiChannel is true for all six
                // entries.
                ASingCustomDataObj.put("channel", i);
                ASingCustomDataObj.put("isMultiChannel", true);
                ASingleDevice.put("customData", ASingCustomDataObj);
                // Add to an array of devices
                deviceArr.put(ASingleDevice);
                Log.d(TAG, "addMultiChannelDevicesToGoogleActions: Single Device=" + ASingleDevice.toString());
            }

            postBody.put("userId", userId);
            postBody.put("email_username", accountEmailUsername);
            postBody.put("isMultiDevices",true);
            postBody.put("data", deviceArr);
            Log.d(TAG, "sendingPostRequest: " + postBody.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendToFillfulmentServer(postBody, endPointCreateDevices);
    }

    /**
     * Queues the POST and returns at once; Volley calls the listeners later on the main thread.
     * Volley calls getHeaders when it performs the request, so the access token is read then, not
     * when the body was built. A result other than the two success strings shows no dialog, and
     * errors are only logged.
     */
    private void sendToFillfulmentServer(JSONObject postBody, String endPoint) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, endPoint, postBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "--------------------------\n");
                Log.d(TAG, "onResponse: " + response.toString());
                try {
                    // Throws JSONException when the response has no "result" field; it is caught
                    // below and no dialog appears.
                    String result = response.getString("result");
                    Log.d(TAG, "onResponse: result=" + result);
                    if (result.equals(DEVICE_CREATATION_SUCCESSFUL)) {
                        // A new DialogHandler bound to blindActivity is created for each response.
                        new DialogHandler(blindActivity).displayConfirmation("Google Assistant Enabled", "Please head to Google assistant setting page for account linking.");
                    } else if(result.equals(DEVICE_DELETION_SUCCESSFUL)) {
                        new DialogHandler(blindActivity).displayConfirmation("Google Assistant Disabled", "This device has been removed from Google Assistant.");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "######\n" +
                        "onErrorResponse: " + error.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + AppHelper.getAccessTokenString());
                return params;
            }


        };
        queue.add(jsonObjectRequest);
    }

}
