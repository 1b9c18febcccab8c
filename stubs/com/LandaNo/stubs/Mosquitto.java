package com.LandaNo.stubs;

import java.io.File;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stands in for the AWS IoT MQTT broker: Debian's mosquitto on 127.0.0.1, on the port of the
 * blinds.mqtt.broker setting, started once per JVM and stopped when the JVM exits.
 */
public final class Mosquitto {
    private static final String STARTED = "blinds.standin.mosquitto";

    public static synchronized void start() {
        // A system property marks it for the whole JVM (Robolectric loads this class once per sandbox).
        if (System.getProperty(STARTED) != null) {
            return;
        }
        try {
            int port = URI.create(System.getProperty("blinds.mqtt.broker")).getPort();
            Path conf = Files.createTempFile("mosquitto", ".conf");
            conf.toFile().deleteOnExit();
            Files.writeString(conf, "listener " + port + " 127.0.0.1\nallow_anonymous true\n");
            Process process = new ProcessBuilder("/usr/sbin/mosquitto", "-c", conf.toString())
                    .redirectErrorStream(true).redirectOutput(new File("/dev/null")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(100)) {
                try (Socket ignored = new Socket("127.0.0.1", port)) {
                    break;
                } catch (java.io.IOException notYet) {
                    if (!process.isAlive() || System.currentTimeMillis() > end) {
                        throw new IllegalStateException("mosquitto did not start on port " + port);
                    }
                }
            }
            System.setProperty(STARTED, "yes");
        } catch (java.io.IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
