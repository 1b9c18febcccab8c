package com.LandaNo.stubs;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the AWS IoT device shadow service, over MQTT on the mosquitto stand-in: it keeps
 * each thing's last $aws/things/THING/shadow/update payload and answers .../shadow/get on
 * .../shadow/get/accepted with it (the desired state document), or on .../shadow/get/rejected
 * with AWS IoT's 404 when the thing has no shadow yet.
 */
public final class ShadowStandIn implements MqttCallback {
    private static ShadowStandIn instance;
    private final Map<String, String> shadows = new ConcurrentHashMap<>();
    private final MqttClient client;

    private ShadowStandIn() throws MqttException {
        client = new MqttClient(System.getProperty("blinds.mqtt.broker"), "shadow-stand-in", new MemoryPersistence());
        client.setCallback(this);
        client.connect();
        client.subscribe(new String[]{"$aws/things/+/shadow/update", "$aws/things/+/shadow/get"}, new int[]{1, 1});
    }

    /** Starts the broker and the shadow service once. */
    public static synchronized ShadowStandIn start() {
        Mosquitto.start();
        if (instance == null) {
            try {
                instance = new ShadowStandIn();
            } catch (MqttException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    /** The thing's last shadow update, or null. */
    public String shadow(String thing) {
        return shadows.get(thing);
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) throws MqttException {
        String thing = topic.split("/")[2];
        String shadowTopic = "$aws/things/" + thing + "/shadow";
        if (topic.endsWith("/update")) {
            shadows.put(thing, new String(message.getPayload(), StandardCharsets.UTF_8));
        } else if (shadows.containsKey(thing)) {
            client.publish(shadowTopic + "/get/accepted", shadows.get(thing).getBytes(StandardCharsets.UTF_8), 1, false);
        } else {
            String error = "{\"code\":404,\"message\":\"No shadow exists with name: '" + thing + "'\"}";
            client.publish(shadowTopic + "/get/rejected", error.getBytes(StandardCharsets.UTF_8), 1, false);
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
        System.err.println("ShadowStandIn: connection lost: " + cause);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
