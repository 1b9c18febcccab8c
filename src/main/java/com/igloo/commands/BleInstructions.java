package com.igloo.commands;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.LandaNo.BTtask.OnBleTaskStepCompleteListener;
import com.LandaNo.BaseBleServiceActivity;
import com.LandaNo.Device.DeviceBaseBleActivity;

import java.util.ArrayDeque;
import java.util.ArrayList;

/**
 * Sends command lists to the remote's serial characteristic and collects its replies. The remote
 * takes one command at a time, so a list waits while another is on the air; each command waits
 * its delay, is written, and its reply is awaited before the next one. When a list is done its
 * listener gets onBleTaskStepComplete(task, step + 1, replies) on the main thread, with null
 * replies when a write failed or the remote did not answer in time.
 */
public class BleInstructions {
    private static final String TAG = "BleInstructions";
    /** How long the remote has to answer one command. */
    private static final int REPLY_TIMEOUT_MS = 2000;

    private final BaseBleServiceActivity owner;
    private final BluetoothGatt gatt;
    private final BluetoothGattCharacteristic serial;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayDeque<Step> waiting = new ArrayDeque<>();
    private Step current;

    public BleInstructions(BaseBleServiceActivity owner, BluetoothGatt gatt, BluetoothGattCharacteristic serial) {
        this.owner = owner;
        this.gatt = gatt;
        this.serial = serial;
    }

    public void bleCommandListApplyStep(ArrayList<BleCommand> bleCommands, OnBleTaskStepCompleteListener listener,
                                        String task, int step) {
        // A copy: callers keep filling and clearing their own list.
        waiting.add(new Step(new ArrayList<>(bleCommands), listener, task, step));
        if (current == null) {
            startNext();
        }
    }

    /** Drops what is still to be sent: the screen has left the remote. */
    public void cancel() {
        handler.removeCallbacksAndMessages(null);
        waiting.clear();
        current = null;
    }

    /** A reply of the remote (a notification of the serial characteristic). */
    public void onReply(String reply) {
        if (current == null || !current.awaiting) {
            Log.w(TAG, "onReply: no command waits for " + reply);
            return;
        }
        current.awaiting = false;
        handler.removeCallbacks(current.noReply);
        current.replies.add(reply);
        current.sendNext();
    }

    /** The temperature in a reply to AT+TEMP?, e.g. 21.5 from "OK+TEMP:21.50": the number after the colon. */
    public static float extractInsideTempValue(String reply) {
        return Float.parseFloat(reply.substring(reply.indexOf(':') + 1).trim());
    }

    private void startNext() {
        current = waiting.poll();
        if (current == null) {
            return;
        }
        // A device screen shows its busy state while a list runs.
        if (owner instanceof DeviceBaseBleActivity) {
            ((DeviceBaseBleActivity) owner).startProcessingUI();
        }
        current.sendNext();
    }

    private class Step {
        final ArrayList<BleCommand> commands;
        final OnBleTaskStepCompleteListener listener;
        final String task;
        final int step;
        final ArrayList<String> replies = new ArrayList<>();
        int sent;
        boolean awaiting;
        final Runnable noReply = new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "no reply from the remote, task " + task);
                finish(null);
            }
        };

        Step(ArrayList<BleCommand> commands, OnBleTaskStepCompleteListener listener, String task, int step) {
            this.commands = commands;
            this.listener = listener;
            this.task = task;
            this.step = step;
        }

        void sendNext() {
            if (sent == commands.size()) {
                finish(replies);
                return;
            }
            final BleCommand command = commands.get(sent++);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    serial.setValue(command.getCmd());
                    awaiting = true;
                    if (gatt.writeCharacteristic(serial)) {
                        handler.postDelayed(noReply, REPLY_TIMEOUT_MS);
                    } else {
                        Log.e(TAG, "write failed: " + command.getCmd());
                        finish(null);
                    }
                }
            }, command.getDelayMs());
        }

        void finish(ArrayList<String> result) {
            awaiting = false;
            current = null;
            if (owner instanceof DeviceBaseBleActivity) {
                ((DeviceBaseBleActivity) owner).endProcessingUI();
            }
            listener.onBleTaskStepComplete(task, step + 1, result);
            if (current == null) {
                startNext();
            }
        }
    }
}
