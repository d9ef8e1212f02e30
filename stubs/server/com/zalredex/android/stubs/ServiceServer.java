/*
 * Stand-in for the game service's server, which can't be had here: a JDK HttpServer on
 * loopback for runs and tests. It does two parts of the service for real:
 *  - POST /xmlrpc, XML-RPC image.upload(name, base64): keeps the image and answers its id;
 *  - POST /push/register and /push/unregister (service, device_code, reg_id): keeps the
 *    push registrations.
 * The app is pointed at it by a setting: the JVM's http.proxyHost / http.proxyPort send the
 * service's http:// addresses here (see proxyServiceAddresses).
 */
package com.zalredex.android.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServiceServer {

    private static final Pattern METHOD = Pattern.compile("<methodName>\\s*([^<\\s]+)\\s*</methodName>");
    private static final Pattern STRING = Pattern.compile("<value>\\s*<string>([^<]*)</string>\\s*</value>");
    private static final Pattern BASE64 = Pattern.compile("<base64>([^<]*)</base64>");

    private final HttpServer server;
    private final Map<String, byte[]> images = new LinkedHashMap<>();
    private final Map<String, String> registrations = new LinkedHashMap<>();

    public ServiceServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/xmlrpc", this::xmlRpc);
        server.createContext("/push/register", exchange -> push(exchange, true));
        server.createContext("/push/unregister", exchange -> push(exchange, false));
        server.start();
    }

    /** Sends the JVM's http:// requests (the service's addresses) to this server. */
    public void proxyServiceAddresses() {
        System.setProperty("http.proxyHost", server.getAddress().getAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /** Stops answering; the proxy setting stays until clearProxy. */
    public void stop() {
        server.stop(0);
    }

    public static void clearProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    public synchronized byte[] image(String id) {
        return images.get(id);
    }

    /** reg_id -> device_code of the registrations that stand. */
    public synchronized Map<String, String> registrations() {
        return new HashMap<>(registrations);
    }

    private void xmlRpc(HttpExchange exchange) throws IOException {
        String call = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher method = METHOD.matcher(call);
        Matcher data = BASE64.matcher(call);
        String response;
        if (!"POST".equals(exchange.getRequestMethod()) || !method.find() || !method.group(1).equals("image.upload")
                || !STRING.matcher(call).find() || !data.find()) {
            response = fault("image.upload(name, base64) expected");
        } else {
            byte[] image;
            try {
                image = Base64.getMimeDecoder().decode(data.group(1));
            } catch (IllegalArgumentException e) {
                image = null;
            }
            if (image == null || image.length == 0) {
                response = fault("empty image");
            } else {
                String id;
                synchronized (this) {
                    id = String.valueOf(images.size() + 1);
                    images.put(id, image);
                }
                response = "<?xml version=\"1.0\"?><methodResponse><params><param><value><string>" + id
                        + "</string></value></param></params></methodResponse>";
            }
        }
        answer(exchange, 200, "text/xml", response);
    }

    private void push(HttpExchange exchange, boolean register) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String regId = form.get("reg_id");
        if (!"POST".equals(exchange.getRequestMethod()) || regId == null || regId.isEmpty()) {
            answer(exchange, 400, "text/plain", "reg_id required");
            return;
        }
        synchronized (this) {
            if (register) {
                registrations.put(regId, form.get("device_code"));
            } else {
                registrations.remove(regId);
            }
        }
        answer(exchange, 200, "text/plain", "ok");
    }

    private static String fault(String message) {
        return "<?xml version=\"1.0\"?><methodResponse><fault><value><struct><member><name>faultString</name>"
                + "<value><string>" + message + "</string></value></member></struct></value></fault></methodResponse>";
    }

    private static void answer(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
