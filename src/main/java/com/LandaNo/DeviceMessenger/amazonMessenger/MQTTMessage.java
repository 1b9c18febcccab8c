/*
 * Carries what publishMessage sends: the topic, the payload text (sent as UTF-8 bytes) and the
 * quality of service, all fixed when the message is built.
 */
package com.LandaNo.DeviceMessenger.amazonMessenger;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;

/** One message to publish on an MQTT topic. */
public class MQTTMessage {
    final String topic;
    final String payload;
    final String clientToken;
    final String userData;
    /**
     * Its integer level is what Paho receives on publish.
     */
    final AWSIotMqttQos qos;

    public MQTTMessage(String topic, String payload, String clientToken, String userData, AWSIotMqttQos qos) {
        this.topic = topic;
        this.payload = payload;
        this.clientToken = clientToken;
        this.userData = userData;
        this.qos = qos;
    }
}
