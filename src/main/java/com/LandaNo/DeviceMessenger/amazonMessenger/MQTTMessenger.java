/*
 * Wraps one Paho asynchronous client for a given client id and turns its events into AWS IoT
 * status and message callbacks. Calls must go in order: init creates the client, the status
 * callback is set, Connect registers the event handler and starts connecting, and once connected,
 * setSubscription and the message callback come before startSubscribe. The connection outcome also
 * reaches the DeviceMessageListener as a result code. Arriving messages are routed through the
 * subscriptions map, which startSubscribe fills and Paho's callback thread reads. onStop
 * disconnects and then closes the client.
 */
package com.LandaNo.DeviceMessenger.amazonMessenger;

import android.content.Context;
import android.util.Log;

import com.CONFIG;
import com.LandaNo.DeviceMessenger.DeviceMessageListener;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttNewMessageCallback;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MqttDefaultFilePersistence;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * MQTT link to the AWS IoT broker (the CONFIG.MQTT_BROKER setting) through Eclipse Paho. It
 * reports the connection and arriving messages through the AWS IoT callback types: Connecting,
 * Connected (also after an automatic reconnect), Reconnecting when the link drops, ConnectionLost
 * when connecting fails. Each subscribed topic keeps the message callback set when it was
 * subscribed.
 */
public class MQTTMessenger {
    private static final String TAG = "MQTTMessenger";
    private final String clientId;
    private final DeviceMessageListener listener;
    /**
     * Null until init succeeds; the other methods use it without a check, so init must come first.
     */
    private MqttAsyncClient client;
    private AWSIotMqttClientStatusCallback statusCallback;
    private AWSIotMqttNewMessageCallback messageCallback;
    /**
     * Topic for the next startSubscribe; only the value set last is used.
     */
    private String subscription;
    /**
     * Maps topic to callback; concurrent because startSubscribe writes it while Paho's callback
     * thread reads it in messageArrived.
     */
    private final Map<String, AWSIotMqttNewMessageCallback> subscriptions = new ConcurrentHashMap<>();

    public MQTTMessenger(String clientId, DeviceMessageListener listener) {
        this.clientId = clientId;
        this.listener = listener;
    }

    /** Creates the client; messages in flight are kept in the app's files folder. */
    public void init(Context context) {
        try {
            // A failed creation is only logged, which leaves client null.
            client = new MqttAsyncClient(CONFIG.MQTT_BROKER, clientId,
                    new MqttDefaultFilePersistence(context.getFilesDir().getAbsolutePath()));
        } catch (MqttException e) {
            Log.e(TAG, "init: " + CONFIG.MQTT_BROKER, e);
        }
    }

    public void setAWSIotMqttClientStatusCallback(AWSIotMqttClientStatusCallback callback) {
        statusCallback = callback;
    }

    public void setAWSIotMqttNewMessageCallback(AWSIotMqttNewMessageCallback callback) {
        messageCallback = callback;
    }

    public void setSubscription(String topic) {
        subscription = topic;
    }

    /** Subscribes the topic set last, with the message callback set last. */
    public void startSubscribe() throws MqttException {
        // ConcurrentHashMap rejects null keys and values, so both the topic and the message
        // callback must be set before this; subscribing the same topic again replaces its
        // callback.
        subscriptions.put(subscription, messageCallback);
        // QoS 1 means the broker delivers at least once, so the same message can arrive twice.
        client.subscribe(subscription, 1);
    }

    public void Connect() throws MqttException {
        // The handler is set before connect so the first connectComplete is not missed.
        client.setCallback(new MqttCallbackExtended() {
            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
                // The reconnect flag is not looked at: the first connection and each automatic
                // reconnect both report Connected.
                statusCallback.onStatusChanged(AWSIotMqttClientStatus.Connected, null);
            }

            @Override
            public void connectionLost(Throwable cause) {
                // With automatic reconnect on, Paho starts retrying after a drop, which is why
                // Reconnecting is reported instead of ConnectionLost.
                statusCallback.onStatusChanged(AWSIotMqttClientStatus.Reconnecting, cause);
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                // The lookup uses the exact topic string that Paho delivers.
                AWSIotMqttNewMessageCallback callback = subscriptions.get(topic);
                if (callback != null) {
                    callback.onMessageArrived(topic, message.getPayload());
                }
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        MqttConnectOptions options = new MqttConnectOptions();
        options.setAutomaticReconnect(true);
        // A clean session means the broker keeps no state from earlier connections of this client
        // id.
        options.setCleanSession(true);
        // Reported before connect is called, so within this call Connecting comes before Connected
        // or ConnectionLost.
        statusCallback.onStatusChanged(AWSIotMqttClientStatus.Connecting, null);
        client.connect(options, null, new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken token) {
                listener.onEstablishFinish(0); // MQTT's "connection accepted"
            }

            @Override
            public void onFailure(IMqttToken token, Throwable exception) {
                // The listener gets Paho's reason code for the failure, where success gives 0.
                listener.onEstablishFinish(token.getException().getReasonCode());
                statusCallback.onStatusChanged(AWSIotMqttClientStatus.ConnectionLost, exception);
            }
        });
    }

    public void publishMessage(MQTTMessage message) throws MqttException {
        // Retained is false, so the broker does not keep the message for subscribers that join
        // later.
        client.publish(message.topic, message.payload.getBytes(StandardCharsets.UTF_8), message.qos.asInt(), false);
    }

    /** Drops the connection (no reconnect follows) and frees the client. */
    public void onStop() {
        try {
            // close runs only after the disconnect finishes or fails, because Paho will not close
            // a client that is still connected.
            client.disconnect(null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    close();
                }

                @Override
                public void onFailure(IMqttToken token, Throwable exception) {
                    close();
                }
            });
        } catch (MqttException e) {
            Log.e(TAG, "onStop", e);
            // If the disconnect cannot even start, close is still tried so that the client is
            // released.
            close();
        }
    }

    private void close() {
        try {
            client.close();
        } catch (MqttException e) {
            Log.e(TAG, "close", e);
        }
    }
}
