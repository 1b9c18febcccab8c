package com.LandaNo.DeviceMessenger;

/** A message task that a device messenger reports back to its DeviceMessageListener. */
public class MessageTask {
}
