package com.LandaNo.Device;

import android.os.Bundle;
import android.widget.Toast;

import com.LandaNo.BaseBleServiceActivity;
import com.igloo.db.DeviceDB;

/**
 * Base of a device's own screen. The device comes in the "Device" extra and is reached over BLE
 * (TELE_MOD_CURNT 1) or through the cloud (2, when it is cloud connected). onCreateInit runs once
 * the subclass's onCreate has built the screen; here it connects to the device over BLE.
 */
public class DeviceBaseBleActivity extends BaseBleServiceActivity {
    public Device selected_dev;
    protected DeviceDB deviceDB;
    protected int TELE_MOD_CURNT;
    /** A BLE task is running; the buttons wait for it. */
    protected boolean mIsProcessing = false;
    private boolean mIsConnected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selected_dev = (Device) getIntent().getSerializableExtra("Device");
        deviceDB = new DeviceDB(this);
        TELE_MOD_CURNT = selected_dev.isCloudInternetConnected() == 1 ? 2 : 1;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        onCreateInit();
    }

    public void onCreateInit() {
        if (!bleConnect(selected_dev.getDeviceAddress())) {
            bleFailureWarning();
        }
    }

    /** Connected, with the remote's serial service found: commands can be sent. */
    public boolean getmIsConnected() {
        return mIsConnected;
    }

    @Override
    public void onBleGattServiceDiscovered() {
        super.onBleGattServiceDiscovered();
        mIsConnected = bleInstrDoer != null;
    }

    @Override
    public void onBleGattDisconnect() {
        mIsConnected = false;
        super.onBleGattDisconnect();
    }

    public void bleFailureWarning() {
        Toast.makeText(this, "Bluetooth command failed. Please make sure the device is nearby and try again.",
                Toast.LENGTH_LONG).show();
    }

    public void startProcessingUI() {
        mIsProcessing = true;
    }

    public void endProcessingUI() {
        mIsProcessing = false;
    }

    /** The cloud path has no BLE task to wait for. */
    public void cloudUIModeInit() {
        mIsProcessing = false;
    }
}
