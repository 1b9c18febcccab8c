package com.LandaNo.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Stands in for the blind's BLE remote: an HM-10 style serial module (service 0000ffe0, characteristic
 * 0000ffe1, commands and replies as text) whose PIO pins press the blind's buttons. It is hooked into
 * Robolectric's Bluetooth shadows: LE scans find it with its name and RSSI, a GATT connection to its
 * address is accepted and its serial service discovered, and every command written to it is recorded
 * and, once the app has switched notifications on, answered as the module does: AT+PIOxy gives
 * OK+PIOx:y (pins 2..9, A, B), AT+TEMP? gives OK+TEMP:t and AT+BATT? gives OK+BATT:nnn, with the
 * temperature (degrees C) and battery level (percent) a test gives it.
 */
public final class BleRemoteStandIn {
    private static final UUID SERIAL_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private static final UUID SERIAL_CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final Pattern PIO = Pattern.compile("AT\\+PIO([2-9AB])([01])");

    private final BluetoothDevice device;
    private final String name;
    private final int rssi;
    private final Handler air = new Handler(Looper.getMainLooper());
    private final List<String> commands = new ArrayList<>();
    private float temperature = 20f;
    private int battery = 100;
    private boolean answering = true;
    private boolean notifying;

    private BleRemoteStandIn(BluetoothDevice device, String name, int rssi) {
        this.device = device;
        this.name = name;
        this.rssi = rssi;
    }

    /** Switches Bluetooth on and puts a remote named name at address in range, seen with rssi. */
    public static BleRemoteStandIn advertise(String name, String address, int rssi) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        BleRemoteStandIn remote = new BleRemoteStandIn(device, name, rssi);
        shadowOf(device).setGattConnectionInterceptor(remote::accept);
        return remote;
    }

    /** Hands this remote's advertisement to every LE scan now running (startLeScan callbacks). */
    public void deliverScanResult() {
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        byte[] local = name.getBytes(StandardCharsets.UTF_8);
        record.write(2);
        record.write(0x01); // flags: LE general discoverable, no BR/EDR
        record.write(0x06);
        record.write(local.length + 1);
        record.write(0x09); // complete local name
        record.write(local, 0, local.length);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            scan.onLeScan(device, rssi, record.toByteArray());
        }
    }

    /** The inside temperature (degrees C) that AT+TEMP? reports. */
    public void setTemperature(float celsius) {
        temperature = celsius;
    }

    /** The battery level (percent) that AT+BATT? reports. */
    public void setBattery(int percent) {
        battery = percent;
    }

    /** false: the module still takes commands but sends no reply (as when it drops out of range). */
    public void setAnswering(boolean answering) {
        this.answering = answering;
    }

    /** Every command written to the module, in order. */
    public List<String> commands() {
        return new ArrayList<>(commands);
    }

    /** A new GATT client for this remote: offer the serial service, watch the client's writes, accept. */
    private void accept(BluetoothGatt gatt) {
        ShadowBluetoothGatt link = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERIAL_SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic serial = new BluetoothGattCharacteristic(SERIAL_CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        serial.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(serial);
        link.addDiscoverableService(service);
        link.allowCharacteristicNotification(serial);
        notifying = false;
        final BluetoothGattCallback app = link.getGattCallback();
        link.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(g, c, status);
                received(g, c, app);
            }
        });
        air.post(() -> link.notifyConnection(device.getAddress()));
    }

    private void received(BluetoothGatt gatt, BluetoothGattCharacteristic serial, BluetoothGattCallback app) {
        String command = new String(serial.getValue(), StandardCharsets.UTF_8);
        commands.add(command);
        final String reply = answer(command);
        if (reply == null || !answering || !notifying) {
            return;
        }
        air.post(() -> {
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            serial.setValue(bytes);
            app.onCharacteristicChanged(gatt, serial, bytes);
        });
    }

    /** The module's reply to one command; unknown commands get none. */
    private String answer(String command) {
        Matcher pin = PIO.matcher(command);
        if (pin.matches()) {
            return "OK+PIO" + pin.group(1) + ":" + pin.group(2);
        } else if (command.equals("AT+TEMP?")) {
            return String.format(Locale.US, "OK+TEMP:%.2f", temperature);
        } else if (command.equals("AT+BATT?")) {
            return String.format(Locale.US, "OK+BATT:%03d", battery);
        }
        return null;
    }
}
