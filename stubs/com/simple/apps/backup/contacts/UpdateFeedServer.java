/*
 * Stand-in for the static file host behind AdmobUtil.ADMOB_URL: serves a feed (stubs/update.json
 * or a variant of it) from 127.0.0.1 with the JDK's HttpServer and points ADMOB_URL at it.
 */
package com.simple.apps.backup.contacts;

import com.simple.apps.backup.contacts.util.AdmobUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class UpdateFeedServer {

    public static String feed() throws IOException {
        return new String(Files.readAllBytes(Paths.get("stubs/update.json")), StandardCharsets.UTF_8);
    }

    public static HttpServer start(String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/update.html", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        AdmobUtil.ADMOB_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/update.html";
        return server;
    }
}
