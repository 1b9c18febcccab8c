package com.LandaNo.stubs;

/**
 * Starts every server stand-in on loopback for a run of the app outside the tests (the tests start
 * the ones they use): mosquitto + the device shadow, and on one HTTP server the cloud command
 * server, fulfillment server, S3, account server and weather server. Prints the settings to pass
 * and runs until stopped. Arguments: [httpPort [mqttPort [weatherCelsius]]], by default 18080
 * 18830 20 (the ports pom.xml gives the tests).
 */
public final class StandIns {
    public static void main(String[] args) throws InterruptedException {
        String http = "http://127.0.0.1:" + (args.length > 0 ? args[0] : "18080");
        String[][] settings = {
                {"blinds.command.server", http + "/cmd"},
                {"blinds.weather.server", http + "/weather"},
                {"blinds.account.server", http + "/register"},
                {"blinds.fulfillment.server", http},
                {"blinds.s3.endpoint", http},
                {"blinds.mqtt.broker", "tcp://127.0.0.1:" + (args.length > 1 ? args[1] : "18830")},
        };
        StringBuilder flags = new StringBuilder();
        for (String[] setting : settings) {
            System.setProperty(setting[0], setting[1]);
            flags.append(" -D").append(setting[0]).append('=').append(setting[1]);
        }
        ShadowStandIn.start();
        CommandServerStandIn.start();
        FulfillmentStandIn.start();
        S3StandIn.start();
        AccountServerStandIn.start();
        WeatherServerStandIn.answer(args.length > 2 ? Double.parseDouble(args[2]) : 20);
        System.out.println("Stand-ins running; pass these settings:" + flags);
        Thread.currentThread().join();
    }
}
