/*
 * Maps each of the four button tasks to one remote pin. Each button runs either as a two-step BLE
 * task or as JSON for the cloud command path. onBleTaskStepComplete routes each step by task name:
 * the battery check goes to Device's handler, while inside temperature and the buttons have
 * handlers here. In each handler, step 0 queues commands on bleInstrDoer with this device as the
 * step listener, and step 1 gets the replies, null meaning none, and reports to the async
 * listener.
 */
package com.LandaNo.Device.Blind;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.CONFIG;
import com.LandaNo.Device.DataGson.BlindCmdGson;
import com.LandaNo.Device.Device;
import com.LandaNo.Zone;
import com.LandaNo.ZoneContentsActivity;
import com.google.gson.Gson;
import com.igloo.commands.BleCommand;
import com.igloo.commands.BleInstructions;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Single-channel blind (BND-S, or BND-A with a light) driven over BLE by pulsing its remote's
 * output pins: each button is a press (AT+PIOx1) followed by a release (AT+PIOx0). The remote uses
 * pins B, A, 9 and 8, the set BlindMultiChannel.init_BleCommand loads for inverted buttons: up B,
 * stop A, down 9, light 8.
 */
public class Blind extends Device {
    private static final String TAG = "Blind";
    /**
     * The same strings serve as BLE task indexes and as the cmd passed to commandToPostParas.
     */
    public static final String TASK_IDX_UP = "UP",
            TASK_IDX_STOP = "STOP",
            TASK_IDX_DOWN = "DOWN",
            TASK_IDX_LIGHT = "LIGHT",
            TASK_IDX_INSIDETEMPCHECK = "Task_InsideTempCheck";

    /**
     * Copies the base device's fields, then replaces its id with the one given.
     */
    public Blind(int id, Device device) {
        super(device);
        this.id = id;
    }

    /** The remote's pin for a button task, or null for any other task. */
    private static String pinOf(String task) {
        // A switch on a String throws NullPointerException when task is null.
        switch (task) {
            case TASK_IDX_UP:
                return "B";
            case TASK_IDX_STOP:
                return "A";
            case TASK_IDX_DOWN:
                return "9";
            case TASK_IDX_LIGHT:
                return "8";
            default:
                return null;
        }
    }

    @Override
    public void toDeviceActivity(Context context, ZoneContentsActivity zoneContentsActivity, Zone zone) {
        Intent intent = new Intent(context, BlindActivity.class);
        // The extra is a plain Device copy, so the screen gets the base class with no transient
        // BLE state.
        intent.putExtra("Device", new Device(this));
        intent.putExtra("Zone", zone);
        zoneContentsActivity.startActivity(intent);
    }

    /** The Wi-Fi path: n, d and the button's press/release as JSON in c. */
    @Override
    public HashMap<String, String> commandToPostParas(String cmd) {
        return super.commandToPostParas(buildCmdJson(cmd));
    }

    private String buildCmdJson(String cmd) {
        // The header holds this phone's id, the device name and the type derived from that name.
        BlindCmdGson blindCmdJson = new BlindCmdGson(CONFIG.MOBILE_INFO.UUID,
                getName(),
                Device.decideJsonTypeByName(getName()),
                "Example Shades",
                1);
        String pin = pinOf(cmd);
        // Like BlindMultiChannel: a press at 0.0 and a release at 0.5, each with the remote's reply.
        if (pin != null) {
            String press = "AT+PIO" + pin + "1", release = "AT+PIO" + pin + "0";
            blindCmdJson.setCommand(getChannel(), cmd, 2)
                    .appendCmdList(0.0, press, BlindMultiChannel.produceRplBasedCmd(press))
                    .appendCmdList(0.5, release, BlindMultiChannel.produceRplBasedCmd(release));
        }
        return new Gson().toJson(blindCmdJson);
    }

    @Override
    public void onBleTaskStepComplete(String taskIndex, int step, ArrayList<String> resultData) {
        // The base call only logs the step.
        super.onBleTaskStepComplete(taskIndex, step, resultData);
        switch (taskIndex) {
            case TASK_BATT_CHECK:
                bleBattCheckSteps(step, resultData);
                break;
            case TASK_IDX_INSIDETEMPCHECK:
                bleInsideTempCheckSteps(step, resultData);
                break;
            case TASK_IDX_UP:
            case TASK_IDX_STOP:
            case TASK_IDX_DOWN:
            case TASK_IDX_LIGHT:
                bleButtonTaskSteps(taskIndex, step, resultData);
                break;
            default:
                Log.e(TAG, "onBleTaskStepComplete: illegal task index: " + taskIndex);
                // An unknown task is reported as a failure, with its name as the result.
                bleAsyncTaskCompleteListener.onActionCommandsTaskComplete(false, taskIndex);
        }
    }

    private void bleButtonTaskSteps(String task, int step, ArrayList<String> resultData) {
        String pin = pinOf(task);
        switch (step) {
            case 0:
                ArrayList<BleCommand> bleCommands = new ArrayList<>();
                // Press first, then release. For DOWN this sends AT+PIO91 and then AT+PIO90.
                bleCommands.add(new BleCommand("AT+PIO" + pin + "1", 500));
                bleCommands.add(new BleCommand("AT+PIO" + pin + "0", 250));
                // Starts from step 0. Per OnBleTaskStepCompleteListener, the doer reports back
                // with step 1, the next step to run.
                bleInstrDoer.bleCommandListApplyStep(bleCommands, bleTaskStepCompleteListener, task, 0);
                break;
            case 1:
                // No replies: the remote did not take the press.
                bleAsyncTaskCompleteListener.onActionCommandsTaskComplete(resultData != null, task);
                break;
            default:
                Log.e(TAG, "bleButtonTaskSteps: illegal step: " + step);
        }
    }

    private void bleInsideTempCheckSteps(int step, ArrayList<String> resultData) {
        switch (step) {
            case 0:
                ArrayList<BleCommand> bleCommands = new ArrayList<>();
                // Asks the remote for its temperature in a single command, and step 1 reads the
                // reply.
                bleCommands.add(new BleCommand("AT+TEMP?", 500));
                bleInstrDoer.bleCommandListApplyStep(bleCommands, bleTaskStepCompleteListener, TASK_IDX_INSIDETEMPCHECK, 0);
                break;
            case 1:
                if (resultData == null) {
                    bleAsyncTaskCompleteListener.onActionCommandsTaskComplete(false, TASK_IDX_INSIDETEMPCHECK);
                } else {
                    // Only the first reply is parsed.
                    float insideTemp = BleInstructions.extractInsideTempValue(resultData.get(0));
                    BlindActivity.setInsideTemp(insideTemp);
                    // The screen keeps the exact value, and the listener gets it rounded; for
                    // example, 21.6 becomes 22.
                    bleAsyncTaskCompleteListener.onInsideTempTaskComplete(Math.round(insideTemp));
                }
                break;
            default:
                Log.e(TAG, "bleInsideTempCheckSteps: illegal step: " + step);
        }
    }
}
