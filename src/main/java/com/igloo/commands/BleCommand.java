package com.igloo.commands;

/** One text command for the BLE remote, sent after delayMs milliseconds. */
public class BleCommand {
    private final String cmd;
    private final int delayMs;

    public BleCommand(String cmd, int delayMs) {
        this.cmd = cmd;
        this.delayMs = delayMs;
    }

    public String getCmd() {
        return cmd;
    }

    public int getDelayMs() {
        return delayMs;
    }
}
