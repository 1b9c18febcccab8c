package com.LandaNo.stubs;

import com.CONFIG;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the account server (CONFIG.ACCOUNT_SERVER) that RegisterActivity registers with
 * through ServerRequests: POST of the form parameters email and password. It keeps the registered
 * emails, answers "Registered" to a new email and refuses one already registered.
 */
public final class AccountServerStandIn {
    public static final String ALREADY_REGISTERED = "This email is already registered.";

    private final Set<String> emails = new HashSet<>();

    /** Serves the account server's path on the loopback HTTP stand-in, with no email registered yet. */
    public static AccountServerStandIn start() {
        AccountServerStandIn standIn = new AccountServerStandIn();
        HttpStandIn.get().handle(URI.create(CONFIG.ACCOUNT_SERVER).getPath(), standIn::register);
        return standIn;
    }

    public boolean isRegistered(String email) {
        synchronized (emails) {
            return emails.contains(email);
        }
    }

    private void register(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            HttpStandIn.reply(exchange, 405, "text/plain", "Only POST is served.");
            return;
        }
        String email = null;
        for (String pair : HttpStandIn.body(exchange).split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2 && nameValue[0].equals("email")) {
                email = URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8);
            }
        }
        boolean added;
        synchronized (emails) {
            added = emails.add(email);
        }
        HttpStandIn.reply(exchange, 200, "text/plain; charset=utf-8", added ? "Registered" : ALREADY_REGISTERED);
    }
}
