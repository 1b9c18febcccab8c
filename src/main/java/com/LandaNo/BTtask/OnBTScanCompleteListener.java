package com.LandaNo.BTtask;

import android.bluetooth.BluetoothDevice;

import com.LandaNo.Device.Device;

import java.util.ArrayList;
import java.util.List;

/** The screen that scans for BLE devices and hands the selected one to the instruction doer. */
public interface OnBTScanCompleteListener {
    void onBTScanComplete();

    ArrayList<BluetoothDevice> getBleDevices();

    List<Device> getDBDevices();

    Device getDevice();

    void setProcesing(boolean proc);
}
