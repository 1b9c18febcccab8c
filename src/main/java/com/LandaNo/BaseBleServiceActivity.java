/*
 * Keeps at most one GATT connection to a BLE remote and turns its callbacks into events that
 * subclasses handle on the main thread. bleConnect closes any earlier connection before it opens a
 * new one. Every callback is posted through onMain, which drops the event if mBluetoothGatt no
 * longer holds the connection that raised it. After a connect, services are discovered, and
 * serialServiceFound builds bleInstrDoer for the serial characteristic and turns on its
 * notifications. onBleGattServiceDiscovered then runs, either at once or after the descriptor
 * write, and incoming notifications are decoded as UTF-8 and passed to bleInstrDoer.onReply.
 */
package com.LandaNo;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.LandaNo.BTtask.OnBleAsyncTaskCompleteListener;
import com.igloo.commands.BleInstructions;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Base of the screens that talk to a blind's BLE remote, an HM-10 style serial module: one service
 * (FFE0) with one characteristic (FFE1); commands are written to it as text and its replies come
 * back as notifications of it. GATT events reach the screen on the main thread through the
 * onBleGatt... callbacks; bleInstrDoer sends command lists once the serial service is found.
 */
public class BaseBleServiceActivity extends Activity implements OnBleAsyncTaskCompleteListener {
    private static final String TAG = "BaseBleServiceActivity";
    /**
     * These are the 16-bit ids FFE0, FFE1 and 2902 written in the standard 128-bit form on the
     * Bluetooth base UUID.
     */
    private static final UUID SERIAL_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private static final UUID SERIAL_CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    /**
     * This is the Client Characteristic Configuration descriptor. setCharacteristicNotification
     * only enables delivery on the phone, and the remote starts sending once this descriptor holds
     * ENABLE_NOTIFICATION_VALUE.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    protected Context mContext = this;
    protected BluetoothAdapter mBluetoothAdapter;
    protected BleInstructions bleInstrDoer;
    /**
     * Task results come to the activity itself by default, and here they are only logged;
     * subclasses may point this at another listener.
     */
    protected OnBleAsyncTaskCompleteListener bleAsyncTaskCompleteListener = this;
    /**
     * This is null when there is no connection. onMain compares each event's gatt against it, so
     * it must change only through bleConnect and bleServiceClose.
     */
    private BluetoothGatt mBluetoothGatt;
    /**
     * GATT callbacks arrive off the main thread, so every event is posted through this handler
     * before it reaches the screen.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // With no BluetoothManager the adapter stays null, bleConnect returns false, and the toast
        // below is shown.
        if (bluetoothManager != null) {
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }
        bluetoothServiceReady(mBluetoothAdapter != null && mBluetoothAdapter.isEnabled());
    }

    @Override
    protected void onDestroy() {
        // Closing and cancelling before super.onDestroy means no queued event or pending command
        // reaches a screen that is being torn down.
        unRegisterService();
        super.onDestroy();
    }

    public void bluetoothServiceReady(boolean isReady) {
        if (!isReady) {
            Toast.makeText(this, "Bluetooth is not available. Please turn Bluetooth on.", Toast.LENGTH_LONG).show();
        }
    }

    /** Opens a GATT connection to the remote at address; false when Bluetooth is not usable. */
    public boolean bleConnect(String address) {
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            return false;
        }
        // The previous connection is dropped first, so any of its events that are still queued
        // fail the onMain check.
        bleServiceClose();
        // autoConnect is false, so this is a direct connect attempt. getRemoteDevice throws
        // IllegalArgumentException for a malformed address.
        mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, gattCallback);
        return mBluetoothGatt != null;
    }

    /** Closes the GATT connection; its later events are dropped. */
    public void bleServiceClose() {
        if (mBluetoothGatt != null) {
            // The field is cleared before disconnect, so the STATE_DISCONNECTED event this
            // triggers fails onMain's identity check and does not call onBleGattDisconnect again.
            BluetoothGatt gatt = mBluetoothGatt;
            mBluetoothGatt = null;
            gatt.disconnect();
            gatt.close();
        }
    }

    /** Leaves the remote to another screen: closes the connection and drops its instruction doer. */
    public void unRegisterService() {
        bleServiceClose();
        if (bleInstrDoer != null) {
            // Cancelling the doer and then nulling the field turns any later reply into a no-op in
            // onBleGattDataReceived.
            bleInstrDoer.cancel();
        }
        bleInstrDoer = null;
    }

    public void onBleGattConnect() {
        Log.d(TAG, "onBleGattConnect: discovering services");
    }

    public void onBleGattDisconnect() {
        Log.d(TAG, "onBleGattDisconnect");
        // Closing clears mBluetoothGatt, so further events from this connection are discarded.
        bleServiceClose();
    }

    public void onBleGattDataReceived(String data) {
        // Replies that arrive before the serial service is found, or after unRegisterService, are
        // dropped.
        if (bleInstrDoer != null) {
            bleInstrDoer.onReply(data);
        }
    }

    public void onBleGattServiceDiscovered() {
        Log.d(TAG, "onBleGattServiceDiscovered: serial service " + (bleInstrDoer != null ? "found" : "missing"));
    }

    @Override
    public void onActionCommandsTaskComplete(boolean success, String result) {
        Log.d(TAG, "onActionCommandsTaskComplete: " + result + " " + success);
    }

    @Override
    public void onBattTaskComplete(int battLevel) {
        Log.d(TAG, "onBattTaskComplete: " + battLevel);
    }

    @Override
    public void onInsideTempTaskComplete(int insideTemp) {
        Log.d(TAG, "onInsideTempTaskComplete: " + insideTemp);
    }

    /** Runs a GATT event on the main thread, unless its connection has been closed since. */
    private void onMain(final BluetoothGatt gatt, final Runnable event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The check runs when the event is dispatched, not when it is posted. For example,
                // connect A, then connect B before A's queued event runs: the event finds
                // mBluetoothGatt == B and is skipped.
                if (gatt == mBluetoothGatt) {
                    event.run();
                }
            }
        });
    }

    /** Keeps the serial characteristic, switches its notifications on, then reports the services. */
    private void serialServiceFound(BluetoothGatt gatt) {
        BluetoothGattService service = gatt.getService(SERIAL_SERVICE);
        BluetoothGattCharacteristic serial = service == null ? null : service.getCharacteristic(SERIAL_CHARACTERISTIC);
        // A missing service and a missing characteristic both report at once and leave
        // bleInstrDoer as it was.
        if (serial == null) {
            onBleGattServiceDiscovered();
            return;
        }
        // The doer is created before notifications are switched on, and it writes through this
        // same characteristic.
        bleInstrDoer = new BleInstructions(this, gatt, serial);
        gatt.setCharacteristicNotification(serial, true);
        BluetoothGattDescriptor config = serial.getDescriptor(CLIENT_CONFIG);
        if (config != null) {
            // Reported once the remote has taken the descriptor (onDescriptorWrite).
            config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(config);
        } else {
            onBleGattServiceDiscovered();
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, final int newState) {
            onMain(gatt, new Runnable() {
                @Override
                public void run() {
                    // status is not inspected, so only the new state decides what happens, and
                    // other states such as connecting are ignored.
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        onBleGattConnect();
                        // Discovery starts on every connect, and its result comes back in
                        // onServicesDiscovered.
                        gatt.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        onBleGattDisconnect();
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            onMain(gatt, new Runnable() {
                @Override
                public void run() {
                    serialServiceFound(gatt);
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // onBleGattServiceDiscovered is reported whatever the write status was. CLIENT_CONFIG
            // is the only descriptor this class writes.
            onMain(gatt, new Runnable() {
                @Override
                public void run() {
                    onBleGattServiceDiscovered();
                }
            });
        }

        // Newer Android versions pass the value in directly, while older ones call the
        // two-argument form below. Both forms funnel into received.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            received(gatt, value);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            received(gatt, characteristic.getValue());
        }

        private void received(BluetoothGatt gatt, byte[] value) {
            // The bytes are decoded on the callback thread before posting, so the text is fixed
            // even if the characteristic's value changes before the runnable runs.
            final String data = new String(value, StandardCharsets.UTF_8);
            onMain(gatt, new Runnable() {
                @Override
                public void run() {
                    onBleGattDataReceived(data);
                }
            });
        }
    };
}
