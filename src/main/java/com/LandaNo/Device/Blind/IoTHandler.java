/*
 * Connects a blind activity to a cloud device shadow over MQTT and sends blind movement commands
 * through it. initMQTTConnection derives the shadow topics from the hub's name and creates the
 * messenger when the selected device reports a cloud connection. connectCloud must come after it,
 * because it uses that messenger. Once connected, the handler subscribes to the get/accepted topic
 * and publishes an empty get request; the reply sets the command counter cid and triggers a
 * subscription to the update topic. Each publish variant builds a JSON desired-state document with
 * the current cid, sends it to the update topic at QoS 1 and then increments cid.
 */
package com.LandaNo.Device.Blind;

import android.annotation.SuppressLint;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.PreferenceHelper;
import com.LandaNo.DeviceMessenger.DeviceMessageListener;
import com.LandaNo.DeviceMessenger.MessageTask;
import com.LandaNo.DeviceMessenger.amazonMessenger.MQTTMessage;
import com.LandaNo.DeviceMessenger.amazonMessenger.MQTTMessenger;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttNewMessageCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class IoTHandler {
    /**
     * Owning activity. It supplies the hub, the selected device, the waiting screen and the
     * onConnected callback, and every MQTT callback is moved onto its UI thread.
     */
    private BlindActivity blindActivity;
    /**
     * Created only by initMQTTConnection, and only when the selected device reports a cloud
     * connection; otherwise it stays null.
     */
    private MQTTMessenger messenger;
    final String TAG = this.getClass().getSimpleName() + "SSS";
    private String hub_name;
    /**
     * Holds the last payload built by either publish method.
     */
    private String msg = null;
    private String topicUpdate;
    private String topicGetAccepted;
    private String topicGet;
    /**
     * Command counter written into each payload as CID. It starts at 1000 and becomes the shadow's
     * CID plus one when a get/accepted reply parses, or falls back to 1000 when it does not. It
     * rises by one after each publish.
     */
    private int cid = 1000;
    /**
     * Delay for the first step of a command sequence; String.valueOf turns it into "12.0" in the
     * payload.
     */
    public static final double CONNECTION_DELAY = 12.0;

    /**
     * Only stores the activity; no topics or messenger exist until initMQTTConnection runs.
     */
    public IoTHandler(BlindActivity context) {
        blindActivity = context;
    }

    @SuppressLint("HardwareIds")
    public void initMQTTConnection() {

        // Inserts an underscore after the fifth character of the hub name, so "ABCDE123" becomes
        // "ABCDE_123". A name shorter than five characters makes substring throw.
        hub_name = blindActivity.device_hub.getName().substring(0, 5) + "_" + blindActivity.device_hub.getName().substring(5, blindActivity.device_hub.getName().length());

        // With the example above, "E_123" is stored.
        PreferenceHelper.write("hub id alexa", hub_name.substring(4)); // store hub id without its first four characters
        Log.d(TAG, "IoTHandler: hub name ?" + hub_name);
        // All three topics share the "$aws/things/WiFi_<hub_name>/shadow/" prefix, so the example
        // hub publishes updates to "$aws/things/WiFi_ABCDE_123/shadow/update".
        topicUpdate = "$aws/things/WiFi_" + hub_name + "/shadow/update";
        topicGetAccepted = "$aws/things/WiFi_" + hub_name + "/shadow/get/accepted";
        topicGet = "$aws/things/WiFi_" + hub_name + "/shadow/get";

        Log.d(TAG, "SSS initMQTTConnection: ");
        // onConnected is reported here before any MQTT connection exists. When the flag is
        // anything but 1, no messenger is created and later cloud calls have none to use.
        if (blindActivity.selected_dev.isCloudInternetConnected() == 1) {
            blindActivity.onConnected();
            // The device's Android ID is passed to the messenger as its first constructor
            // argument.
            String id = Settings.Secure.getString(blindActivity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            // The listener's callbacks are empty; shadow traffic is handled through the callbacks
            // that connectCloud and subscribeCloud install.
            messenger = new MQTTMessenger(id, new DeviceMessageListener() {

                @Override
                public void onEstablishFinish(int result) {
                }

                @Override
                public void onMessageTaskFinishBLE(int resultType, MessageTask task) {
                }

                @Override
                public void onMessageTaskFinishHTTP(int resultType, MessageTask task) {

                }
            });
            /* Context data for messenger */
            messenger.init(blindActivity.getApplicationContext());
        }

    }

    public void connectCloud() {
        messenger.setAWSIotMqttClientStatusCallback(new AWSIotMqttClientStatusCallback() {
            @Override
            public void onStatusChanged(final AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus status,
                                        final Throwable throwable) {
                // Each status change is forwarded to the activity's UI thread, because the
                // handlers below touch views and call back into the activity.
                blindActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Connecting needs no action. Only Connected changes state, while
                        // Reconnecting and ConnectionLost just log a non-null throwable.
                        if (status == AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connecting) {


                        } else if (status == AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected) {
                            System.out.println("SSS Connected");
                            // when connected to cloud we subscribe to get topic accepted
                            subscribeCloud(topicGetAccepted);
                            // The waiting screen is hidden as soon as the connection is up, before
                            // the shadow reply arrives.
                            blindActivity.waitingscreenLayout.setVisibility(View.GONE);

                            queryStatus(); // request the current shadow state

                        } else if (status == AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Reconnecting) {
                            if (throwable != null) {
                                Log.e(TAG, "SSS Connection error.", throwable);
                            }

                        } else if (status == AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.ConnectionLost) {
                            if (throwable != null) {
                                Log.e(TAG, "SSS Connection error.", throwable);
                                throwable.printStackTrace();
                            }

                        } else {

                            Log.d("SSS", "Status = " + String.valueOf(status));

                        }
                    }
                });
            }
        });
        // A connection failure thrown here is only logged, and the method returns normally.
        try {
            messenger.Connect();
        } catch (Exception e) {
            Log.e(TAG, "Connection error.", e);
        }
    }

    /**
     * Points the messenger at one topic, replaces its message callback with one that handles
     * shadow replies, then starts the subscription. It is called first for get/accepted and then,
     * from inside that callback, for update.
     */
    public void subscribeCloud(String subscription) {

        try {
            messenger.setSubscription(subscription);

            // Each call installs a new callback. A message on any topic calls onConnected, but
            // only a get/accepted message updates cid.
            messenger.setAWSIotMqttNewMessageCallback(new AWSIotMqttNewMessageCallback() {
                @Override
                public void onMessageArrived(final String topic, final byte[] data) {
                    blindActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // UTF-8 is a standard charset, so the catch below is there only
                                // because the constructor declares the exception.
                                String message = new String(data, "UTF-8");
                                Log.d(TAG, "SSS Message arrived:");
                                Log.d(TAG, "SSS Topic: " + topic);
                                Log.d(TAG, "SSS Message: " + message);


                                if (topic.equals(topicGetAccepted)) {
                                    Log.d(TAG, "run: process shadow");
                                    try {
                                        // Expects a reply shaped like
                                        // {"state":{"desired":{"CID":"1005"}}}. With that reply
                                        // cid becomes 1005 and then 1006, so the next publish does
                                        // not reuse the shadow's value.
                                        JSONObject root = new JSONObject(message);
                                        JSONObject state = root.getJSONObject("state");
                                        JSONObject desired = state.getJSONObject("desired");
                                        String val = desired.getString("CID");
                                        cid = Integer.parseInt(val);
                                        Log.d(TAG, "run: cid = " + cid);
                                        cid = cid + 1;

                                    } catch (JSONException | NumberFormatException e) {
                                        e.printStackTrace();
                                        // This also applies when "state", "desired" or "CID" is
                                        // missing from the reply, or the CID is not a number.
                                        cid = 1000;
                                    }
                                    // when  get data then subscribe to update topic
                                    subscribeCloud(topicUpdate);


                                }
                                blindActivity.onConnected();

                            } catch (UnsupportedEncodingException e) {
                                Log.e(TAG, "Message encoding error.", e);
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            // A failure while setting the subscription or callback is logged, and the method still
            // tries to start the subscription.
            e.printStackTrace();
            Log.e(TAG, "subscribeCloud: No HUB FOUND!");
        }

        try {
            messenger.startSubscribe();
        } catch (Exception e) {
            Log.e(TAG, "Subscription error.", e);
        }


    }

    /**
     * Builds and sends a channel-aware command. A channel of 0 becomes 6, and -1 skips channel
     * selection. Any other value n adds a fixed select pair plus n-1 step pairs before the
     * button's pair.
     */
    void publish(String btn_name, int channel) {

        if (channel == 0) {
            channel = 6;
        }

        System.out.println(blindActivity.device_hub.getName() + " PUBLISHING... " );

        String channelStr = null;
        String device_name_arr[];

        String ch_delay = "0.5";
        String ch_delay2 = String.valueOf(CONNECTION_DELAY);

        // The hub ID is the second "-"-separated part of the hub name without its first character,
        // so "HUB-X42" gives "42". A name with no "-" throws here.
        device_name_arr = blindActivity.device_hub.getName().split("-");
        System.out.println("SSS Device name arr:"+ Arrays.toString(device_name_arr));
        String hubId = device_name_arr[1].substring(1);

        StringBuilder chSteps = new StringBuilder();

        // For channel 3 this adds "70" after 12.0 and "71" after 0.5. The loop then runs for i = 1
        // and 2, adding two "51"/"50" pairs, which is four more steps.
        if (channel != -1) {
            chSteps.append("{\"D\" : " + ch_delay2 + ", \"C\"  : \"70\"},\n");
            chSteps.append("{\"D\" : " + ch_delay + ", \"C\"  : \"71\"},\n");

            // step through to the requested channel
            for (int i = 1; i < channel; i++) {

                chSteps.append("{\"D\" : " + "0.15" + ", \"C\"  : \"51\"},\n");

                chSteps.append("{\"D\" : " + "0.1" + ", \"C\"  : \"50\"},\n");
            }
        }

        switch (btn_name) {
            case "UP":

                // Without channel selection the button pair is the first step after CON, so it
                // gets the long delay; after channel steps it uses 0.5.
                if (channel == -1) {
                    chSteps.append("{\"D\" : " + ch_delay2 + ", \"C\"  : \"21\"},\n{\"D\" : " + ch_delay + ", \"C\"  : \"20\"},\n");

                } else {
                    chSteps.append("{\"D\" : " + ch_delay + ", \"C\"  : \"21\"},\n{\"D\" : " + ch_delay + ", \"C\"  : \"20\"},\n");
                }
                break;

            // STOP, like an unknown button name, adds no steps of its own, so the payload holds
            // only the CON, channel, NAME? and RESET steps.
            case "STOP":
                break;

            case "DOWN":

                if (channel == -1) {
                    chSteps.append("{\"D\" : " + ch_delay2 + ", \"C\"  : \"41\"},\n{\"D\" : " + ch_delay + ", \"C\"  : \"40\"},\n");
                } else {
                    chSteps.append("{\"D\" : " + ch_delay + ", \"C\"  : \"41\"},\n{\"D\" : " + ch_delay + ", \"C\"  : \"40\"},\n");
                }

                break;

            default:
        }

        channelStr = chSteps.toString();

        // The first step carries the selected device's address with colons removed, so "AA:BB:CC"
        // becomes "CONAABBCC".
        String  msg_details = "{\"D\" : 0, \"C\"  : \"CON"+blindActivity.selected_dev.getDeviceAddress().replace(":","")+"\"},";
        // Every step in channelStr ends with ",\n"; the list still parses because the NAME? and
        // RESET steps always follow them.
        msg = "{\n" +
                "    \"state\":\n" +
                "    {\n" +
                "        \"desired\":\n" +
                "        {\n" +
                "            \"CID\"  : \""+cid+"\",\n" +
                "            \"state\"  : \""+btn_name +"\",\n" +
                "           \"CMD_LST\" :\n" +
                "            {\n" +
                "                \"CMD_Name\"  : \""+btn_name+"\",\n" +
                "                   \"hubID\"  : \""+hubId+"\",\n" +
                "                  \"BT_ID\"   : \""+blindActivity.selected_dev.getName()+"\",\n" +
                "                \"channel\"   :  "+channel+",\n" +
                "                \"CMD_steps\" :\n" +
                "                [\n" +
                "                    "+msg_details+"\n" +
                channelStr+
                "                    {\"D\" : 0.5, \"C\"  : \"NAME?\"},\n" +
                "                    {\"D\" : 0.2, \"C\"  : \"RESET\"}\n" +
                "                ]\n" +
                "             }\n" +
                "        }\n" +
                "    }\n" +
                "}";
        // Incremented after the payload is built, so each message carries the value cid had on
        // entry.
        cid = cid + 1;

        System.out.println(msg+" is ready to be sent. SSS");

        try {
            // A failed send is only logged, and cid has already advanced.
            messenger.publishMessage(new MQTTMessage(topicUpdate, msg, "", "", AWSIotMqttQos.QOS1));

        } catch (Exception e) {
            Log.e(TAG, "Publish error.", e);
        }

    }


    /**
     * Variant without channel selection: the payload always reports channel 1. Each of UP, STOP
     * and DOWN adds a pair whose first step waits CONNECTION_DELAY. Here the lower code comes
     * first, so UP sends "20" then "21".
     */
    void publish(String btn_name) {

        System.out.println(blindActivity.device_hub.getName() + " PUBLISHING... ");

        String channelStr = null;
        String device_name_arr[];

        String ch_delay = "0.5";
        String ch_delay2 = String.valueOf(CONNECTION_DELAY);

        device_name_arr = blindActivity.device_hub.getName().split("-");
        System.out.println("SSS Device name arr:"+ Arrays.toString(device_name_arr));
        String hubId = device_name_arr[1].substring(1);

        StringBuilder chSteps = new StringBuilder();


        switch (btn_name) {
            case "UP":
                chSteps.append("{\"D\" : " + ch_delay2 + ", \"C\"  : \"20\"},\n{\"D\" : " + ch_delay + ", \"C\"  : \"21\"},\n");
                break;

            case "STOP":
                chSteps.append("{\"D\" : " + ch_delay2 + ", \"C\"  : \"30\"},\n{\"D\" : " + ch_delay + ", \"C\"  : \"31\"},\n");
                break;

            case "DOWN":
                chSteps.append("{\"D\" : " + ch_delay2 + ", \"C\"  : \"40\"},\n{\"D\" : " + ch_delay + ", \"C\"  : \"41\"},\n");
                break;
            // Any other button name adds no pair, which leaves only the CON, NAME? and RESET
            // steps.
            default:
                break;

        }

        channelStr = chSteps.toString();

        msg = "{\n" +
                "    \"state\":\n" +
                "    {\n" +
                "        \"desired\":\n" +
                "        {\n" +
                "            \"CID\"  : \""+cid+"\",\n" +
                "            \"state\"  : \""+btn_name +"\",\n" +
                "           \"CMD_LST\" :\n" +
                "            {\n" +
                "                \"CMD_Name\"  : \""+btn_name+"\",\n" +
                "                   \"hubID\"  : \""+hubId+"\",\n" +
                "                  \"BT_ID\"   : \""+blindActivity.selected_dev.getName()+"\",\n" +
                "                \"channel\"   :  1,\n" +
                "                \"CMD_steps\" :\n" +
                "                [\n" +
                "                    {\"D\" : 0, \"C\"  : \"CON"+blindActivity.selected_dev.getDeviceAddress().replace(":","")+"\"},\n" +
                channelStr+
                "                    {\"D\" : 0.5, \"C\"  : \"NAME?\"},\n" +
                "                    {\"D\" : 0.2, \"C\"  : \"RESET\"}\n" +
                "                ]\n" +
                "             }\n" +
                "        }\n" +
                "    }\n" +
                "}";
        // Same counter rule as the channel variant: the CID sent is the value before this
        // increment.
        cid = cid + 1;

        System.out.println(msg+" is ready to be sent. SSS");

        try {

            messenger.publishMessage(new MQTTMessage(topicUpdate, msg, "", "", AWSIotMqttQos.QOS1));

        } catch (Exception e) {
            Log.e(TAG, "Publish error.", e);
        }

    }

    /**
     * Does nothing when initMQTTConnection never created a messenger.
     */
    public void disconnectMQTT() {
        if (messenger != null) {
            messenger.onStop();
        }
    }

    /**
     * Publishes an empty payload to the get topic. The shadow's answer is handled by the
     * get/accepted callback, which connectCloud sets up before calling this.
     */
    public void queryStatus() {
        try {

            messenger.publishMessage(new MQTTMessage(topicGet, "", "", "", AWSIotMqttQos.QOS1));

        } catch (Exception e) {
            Log.e("SSS", "Publish error.", e);
        }
    }
}
