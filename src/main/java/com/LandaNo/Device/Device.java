/*
 * Holds a device's stored columns and converts them to and from ContentValues. The constructor and
 * toRow use the same column names, with five numbered channel slots. The class is Serializable so
 * screens can pass it in Intents, but its transient fields (the BLE doer, the listeners and the
 * grid cell) are not serialized. deviceViewAsyncTask stores those fields and calls
 * onBleTaskStepComplete with step 0. Subclasses route each step by task name to handlers that send
 * commands in step 0 and read replies in step 1, while the base class only logs steps.
 */
package com.LandaNo.Device;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.CONFIG;
import com.LandaNo.BTtask.OnBleAsyncTaskCompleteListener;
import com.LandaNo.BTtask.OnBleTaskStepCompleteListener;
import com.LandaNo.Device.DataGson.SchBlindGson;
import com.LandaNo.R;
import com.LandaNo.Zone;
import com.LandaNo.ZoneContentsActivity;
import com.google.gson.Gson;
import com.igloo.commands.BleCommand;
import com.igloo.commands.BleInstructions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * A device stored in a zone (a row of DeviceDB's devices table). Subclasses (Blind,
 * BlindMultiChannel, Weather) add their screen, their grid cell and their BLE tasks; a BLE task runs
 * step by step through onBleTaskStepComplete.
 */
public class Device implements Serializable, OnBleTaskStepCompleteListener {
    private static final String TAG = "Device";
    /**
     * Blind's step dispatch also uses this index to route to bleBattCheckSteps.
     */
    public static final String TASK_BATT_CHECK = "Task_BattCheck";

    /** Types with no BLE link: the Wi-Fi hub and the weather. */
    public static final List<String> NoBluetoohSupDev = Arrays.asList("Wifi Hub", "Weather");

    protected int id;
    protected String name;
    protected String description;
    protected String type;
    protected String address;
    protected int zoneId;
    protected boolean connected;
    /**
     * A value of 1 makes DeviceBaseBleActivity choose the cloud mode (2).
     */
    protected int cloudInternetConnected;
    protected String isCloudConnected;
    protected int rssi;
    protected String state;
    protected int channel;
    protected int battery_level;
    /**
     * There are five slots, with index i holding channel i + 1. The constructor, toRow and the
     * getters all assume length 5.
     */
    protected int[] isChannel = new int[5];
    protected String[] channelNames = new String[5];

    /**
     * These fields are null after deserialization until deviceViewAsyncTask or showInAdapter sets
     * them.
     */
    protected transient Context mContext;
    protected transient BleInstructions bleInstrDoer;
    protected transient OnBleTaskStepCompleteListener bleTaskStepCompleteListener;
    protected transient OnBleAsyncTaskCompleteListener bleAsyncTaskCompleteListener;
    /** The grid cell that showInAdapter last filled. */
    protected transient View cellView;

    /** Builds the device from a devices row (see DeviceDB). */
    public Device(ContentValues row) {
        // getAsInteger returns null for a missing column, and unboxing that into an int throws
        // NullPointerException.
        id = row.getAsInteger("device_id");
        name = row.getAsString("device_name");
        description = row.getAsString("device_description");
        type = row.getAsString("device_type");
        address = row.getAsString("device_address");
        zoneId = row.getAsInteger("zone_id");
        isCloudConnected = row.getAsString("device_cloud");
        state = row.getAsString("device_state");
        channel = row.getAsInteger("device_channel");
        battery_level = row.getAsInteger("device_battery");
        for (int i = 0; i < 5; i++) {
            // The keys run from device_is_channel_1 and device_channel_1_name up to the 5
            // versions.
            isChannel[i] = row.getAsInteger("device_is_channel_" + (i + 1));
            channelNames[i] = row.getAsString("device_channel_" + (i + 1) + "_name");
        }
    }

    public Device(Device device) {
        id = device.id;
        name = device.name;
        description = device.description;
        type = device.type;
        address = device.address;
        zoneId = device.zoneId;
        connected = device.connected;
        cloudInternetConnected = device.cloudInternetConnected;
        isCloudConnected = device.isCloudConnected;
        rssi = device.rssi;
        state = device.state;
        channel = device.channel;
        battery_level = device.battery_level;
        // The arrays are cloned so the copy can change its channels without touching the original.
        // Transient fields are not copied.
        isChannel = device.isChannel.clone();
        channelNames = device.channelNames.clone();
    }

    /** The stored columns of this device, for DeviceDB.updateDevice. */
    public ContentValues toRow() {
        // id is not written, and neither are connected, rssi or cloudInternetConnected, so those
        // never reach the table through this row.
        ContentValues row = new ContentValues();
        row.put("device_name", name);
        row.put("device_description", description);
        row.put("device_type", type);
        row.put("device_address", address);
        row.put("zone_id", zoneId);
        row.put("device_cloud", isCloudConnected);
        row.put("device_state", state);
        row.put("device_channel", channel);
        row.put("device_battery", battery_level);
        for (int i = 0; i < 5; i++) {
            row.put("device_is_channel_" + (i + 1), isChannel[i]);
            row.put("device_channel_" + (i + 1) + "_name", channelNames[i]);
        }
        return row;
    }

    public static Uri getServerDBUri() {
        return Uri.parse(CONFIG.COMMAND_SERVER);
    }

    /** The device type its BLE name stands for: BND-S / BND-A blinds, BEC- multi-channel blinds, HUB- hubs. */
    public static String decideJsonTypeByName(String name) {
        // The checks are case-sensitive prefix tests: "BEC-12" gives Blind MultiChannel and
        // "bnd-s1" gives Device. A null name throws NullPointerException.
        if (name.startsWith("BND-S") || name.startsWith("BND-A")) {
            return "Blind";
        } else if (name.startsWith("BEC-")) {
            return "Blind MultiChannel";
        } else if (name.startsWith("HUB-")) {
            return "Wifi Hub";
        }
        return "Device";
    }

    /** Opens the device's own screen; a plain device has none. */
    public void toDeviceActivity(Context context, ZoneContentsActivity zoneContentsActivity, Zone zone) {
        Log.d(TAG, "toDeviceActivity: no screen for type " + type);
    }

    /** Fills the grid cell (grid_device_item) with the nickname and the type, and keeps the cell. */
    public void showInAdapter(Context context, View view) {
        // The cell is kept so that animationEffects and closePBConnecting can act on it later.
        cellView = view;
        ((TextView) view.findViewById(R.id.type)).setText(description);
        ((TextView) view.findViewById(R.id.description)).setText(type);
    }

    /** Fades this device's grid cell over durationMs. */
    public void animationEffects(Animation animation, int durationMs) {
        animation.setDuration(durationMs);
        // Before showInAdapter has run, the duration is still set but nothing plays.
        if (cellView != null) {
            cellView.startAnimation(animation);
        }
    }

    /** Ends the cell's "connecting" look (the fade kept after the tap). */
    public void closePBConnecting() {
        if (cellView != null) {
            cellView.clearAnimation();
        }
    }

    public String getScheduleDeviceName() {
        return name;
    }

    public String getScheduleCommand(String idx) {
        // The type comes from the name prefix, not from the stored type field.
        return new Gson().toJson(new SchBlindGson(decideJsonTypeByName(name), channel, idx));
    }

    public HashMap<String, String> commandToPostParas(String cmd) {
        // n is fixed, d is the device name, and c is passed through unchanged; subclasses put JSON
        // in c.
        HashMap<String, String> paras = new HashMap<>();
        paras.put("n", "CMDS.JSON");
        paras.put("d", getScheduleDeviceName());
        paras.put("c", cmd);
        return paras;
    }

    public ArrayList<String> getAvailScheduleOptions() {
        // A new empty list is returned on each call, since a plain device has no schedule options.
        return new ArrayList<>();
    }

    /** Runs a BLE task of this device: keeps what the steps need, then runs step 0. */
    public void deviceViewAsyncTask(Context context, BleInstructions instrDoer,
                                    OnBleAsyncTaskCompleteListener listener, String task) {
        mContext = context;
        bleInstrDoer = instrDoer;
        bleAsyncTaskCompleteListener = listener;
        // The device is its own step listener, so each step the doer reports comes back to the
        // subclass's onBleTaskStepComplete.
        bleTaskStepCompleteListener = this;
        // Step 0 gets null results because nothing has been received yet.
        onBleTaskStepComplete(task, 0, null);
    }

    /** The action queued by a grid tap once the device's BLE service is found: read its battery. */
    public void onGridClickAsynctask(Context context, BleInstructions instrDoer,
                                     OnBleAsyncTaskCompleteListener listener) {
        deviceViewAsyncTask(context, instrDoer, listener, TASK_BATT_CHECK);
    }

    @Override
    public void onBleTaskStepComplete(String taskIndex, int step, ArrayList<String> resultData) {
        Log.d(TAG, "onBleTaskStepComplete: " + name + " " + taskIndex + " step " + step + " " + resultData);
    }

    /** Step 0 asks the remote for its battery; step 1 keeps the level from the reply ("OK+BATT:087"). */
    public void bleBattCheckSteps(int step, ArrayList<String> resultData) {
        switch (step) {
            case 0:
                ArrayList<BleCommand> bleCommands = new ArrayList<>();
                bleCommands.add(new BleCommand("AT+BATT?", 500));
                // Only step 0 is given here; the doer reports back with step 1.
                bleInstrDoer.bleCommandListApplyStep(bleCommands, bleTaskStepCompleteListener, TASK_BATT_CHECK, 0);
                break;
            case 1:
                // No reply (write failed or the remote was silent): the task failed.
                if (resultData == null) {
                    bleAsyncTaskCompleteListener.onActionCommandsTaskComplete(false, TASK_BATT_CHECK);
                    break;
                }
                String reply = resultData.get(0);
                // This parses the text after the first colon, so "OK+BATT:087" gives 87. A reply
                // with no colon is parsed from index 0, and that text, like any non-numeric text,
                // throws NumberFormatException.
                battery_level = Integer.parseInt(reply.substring(reply.indexOf(':') + 1).trim());
                // The level is kept only in this object; it is not written to DeviceDB here.
                bleAsyncTaskCompleteListener.onBattTaskComplete(battery_level);
                break;
            default:
                Log.e(TAG, "bleBattCheckSteps illegal step:" + step);
        }
    }

    public int getDeviceID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public String getDeviceAddress() {
        return address;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setIsConnected(boolean connected) {
        this.connected = connected;
    }

    public int isCloudInternetConnected() {
        return cloudInternetConnected;
    }

    public void setIsCloudInternetConnected(int cloudInternetConnected) {
        this.cloudInternetConnected = cloudInternetConnected;
    }

    public String getIsCloudConnected() {
        return isCloudConnected;
    }

    public void setIsCloudConnected(String isCloudConnected) {
        this.isCloudConnected = isCloudConnected;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public String getState() {
        return state;
    }

    public int getChannel() {
        return channel;
    }

    public int getBattery_level() {
        return battery_level;
    }

    public int getIsChannel1() {
        // Each getter reads one flag slot, with index 0 for channel 1.
        return isChannel[0];
    }

    public int getIsChannel2() {
        return isChannel[1];
    }

    public int getIsChannel3() {
        return isChannel[2];
    }

    public int getIsChannel4() {
        return isChannel[3];
    }

    public int getIsChannel5() {
        return isChannel[4];
    }

    public String getChannel1_name() {
        return channelNames[0];
    }

    public String getChannel2_name() {
        return channelNames[1];
    }

    public String getChannel3_name() {
        return channelNames[2];
    }

    public String getChannel4_name() {
        return channelNames[3];
    }

    public String getChannel5_name() {
        return channelNames[4];
    }

    /** The name of channel i + 1. */
    public String getChannelNameBasedOnIndex(int i) {
        // i must be between 0 and 4; any other value throws ArrayIndexOutOfBoundsException.
        return channelNames[i];
    }
}
