/*
 * Assembles a blind description holding one command whose steps are appended in order. setCommand
 * must be called before appendCmdList, and both return this so the calls can be chained. The
 * command stores delay, command and reply entries in a fixed-size array sized when the command is
 * created.
 */
package com.LandaNo.Device.DataGson;

import android.util.Log;

public class BlindCmdGson {
    private String type;
    private String mac;
    private String name;
    private String make;
    private int channels;
    private Command command;

    public BlindCmdGson(String mac, String name, String type, String make, int channels){
        this.mac = mac;
        this.name = name;
        this.type = type;
        this.make = make;
        this.channels = channels;
        this.command = null;
    }

    /**
     * The first argument is stored as the command's channel. Calling this again discards any steps
     * appended so far.
     */
    public BlindCmdGson setCommand(int state, String description, int totalCmdCount){
        command = new Command (state, description, totalCmdCount);
        return this;
    }

    /**
     * Without a prior setCommand the step is dropped and only an error is logged.
     */
    public BlindCmdGson appendCmdList(double delay, String cmd, String rpl){
        if (command != null)    {
            command.appendCmdList(delay, cmd, rpl);
            Log.d("BlindCmdGson", "appendCmdList : " + delay + cmd + rpl);
        }
        else
        {
            Log.e("BlindCmdGson","appendCmdList : command null, check if setCommand() is called.");
        }
        return this;
    }

    static class Command {
        private int channel;
        private String description;

        private Cmd[] cmdList;
        /**
         * Counts the filled slots. It is transient, so it is left out when the object is
         * serialized.
         */
        private transient int cmdIndex;

        /* cmdList size is fixed; entries are appended one at a time */
        public Command (int channel, String description, int totalCmdCount){
            this.channel = channel;
            this.description = description;
            // Slots that are never appended stay null; a negative count throws
            // NegativeArraySizeException.
            cmdList = new Cmd[totalCmdCount];
            cmdIndex = 0;
        }

        /* idx starts from 0 */
        public Command appendCmdList(double dly, String cmd, String rpl){
            // Once totalCmdCount steps are stored, further appends are silently ignored; with a
            // count of 2, the third call changes nothing.
            if (cmdIndex < cmdList.length)  {
                cmdList[cmdIndex] = new Cmd(dly, cmd, rpl);
                cmdIndex++;
            }

            return this;
        }

        static class Cmd {
            private double dly;
            private String cmd;
            private String rpl;

            public Cmd(double dly_, String cmd_, String rpl_){
                dly = dly_;
                cmd = cmd_;
                rpl = rpl_;
            }
        }
    }
}
