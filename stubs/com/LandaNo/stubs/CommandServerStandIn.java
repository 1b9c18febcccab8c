package com.LandaNo.stubs;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the cloud command server (Device.getServerDBUri(), the blinds.command.server
 * setting): a form POST with a command's n, d and c is kept, in order of arrival.
 */
public final class CommandServerStandIn {
    private static final List<Map<String, String>> commands = new CopyOnWriteArrayList<>();

    public static void start() {
        HttpStandIn.get().handle(URI.create(System.getProperty("blinds.command.server")).getPath(), exchange -> {
            if (!exchange.getRequestMethod().equals("POST")) {
                HttpStandIn.reply(exchange, 405, "text/plain", "POST only");
                return;
            }
            Map<String, String> command = new HashMap<>();
            for (String pair : HttpStandIn.body(exchange).split("&")) {
                String[] nameValue = pair.split("=", 2);
                command.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
            commands.add(command);
            HttpStandIn.reply(exchange, 200, "text/plain", "OK");
        });
    }

    /** The commands kept so far, oldest first. */
    public static List<Map<String, String>> commands() {
        return commands;
    }
}
