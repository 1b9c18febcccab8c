package com.LandaNo.DeviceMessenger;

/** Hears what a device messenger reports: its connection set-up and finished message tasks. */
public interface DeviceMessageListener {

    void onEstablishFinish(int result);

    void onMessageTaskFinishBLE(int resultType, MessageTask task);

    void onMessageTaskFinishHTTP(int resultType, MessageTask task);
}
