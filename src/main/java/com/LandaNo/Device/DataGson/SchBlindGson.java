/*
 * Holds a type plus a nested command of channel and description, all set once in the constructor
 * and exposed by no getters.
 */
package com.LandaNo.Device.DataGson;

public class SchBlindGson {

    private String type;
    private SchCommand command;

    public SchBlindGson(String type, int channel, String description){
        this.type = type;
        this.command = new SchCommand(channel, description);
    }

    static class SchCommand {
        private int channel;
        private String description;

        public SchCommand (int channel, String description){
            this.channel = channel;
            this.description = description;
        }
    }
}
