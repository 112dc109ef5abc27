/*
 * Stand-in for the maker's update and report server, which cannot be had: plain JDK HTTP on
 * localhost. It offers the files of a folder: app-<versionCode>.apk and rom-<versionCode>.zip.
 *   GET /update?appVersion=N&romVersion=N  the newest app and ROM, each only when newer than sent
 *   GET /files/<name>                      a file of the folder
 *   POST /report                           an app list, printed and kept as lastReport
 * Run: java stubs/host/com/tellavex/stubs/UpdateServer.java <folder> [port, default 8765]
 */
package com.tellavex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateServer {
    public static volatile String lastReport;

    public static void main(String[] args) throws IOException {
        start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8765);
        System.out.println("update server on port " + (args.length > 1 ? args[1] : "8765") + ", offering " + args[0]);
    }

    public static HttpServer start(File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String files = "http://localhost:" + port + "/files/";
        server.createContext("/update", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String json = "{\"code\":0,\"msg\":\"ok\",\"data\":{\"app\":" + offer(folder, "app", ".apk", sent(query, "appVersion"), files)
                    + ",\"rom\":" + offer(folder, "rom", ".zip", sent(query, "romVersion"), files) + "}}";
            reply(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/files/", exchange -> {
            File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
            reply(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
        });
        server.createContext("/report", exchange -> {
            lastReport = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("report: " + lastReport);
            reply(exchange, 200, "{\"code\":0,\"msg\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
        });
        server.start();
        return server;
    }

    private static int sent(String query, String key) {
        Matcher m = Pattern.compile("(^|&)" + key + "=(\\d+)").matcher(query == null ? "" : query);
        return m.find() ? Integer.parseInt(m.group(2)) : 0;
    }

    /** The newest kind-<code>suffix file in the folder, as an entity of the answer, where its code is above the one sent. */
    private static String offer(File folder, String kind, String suffix, int sent, String files) {
        Pattern name = Pattern.compile(Pattern.quote(kind) + "-(\\d+)" + Pattern.quote(suffix));
        File newest = null;
        int code = sent;
        for (File file : folder.listFiles()) {
            Matcher m = name.matcher(file.getName());
            if (m.matches() && Integer.parseInt(m.group(1)) > code) {
                newest = file;
                code = Integer.parseInt(m.group(1));
            }
        }
        if (newest == null) return "{\"exist\":false}";
        return String.format("{\"exist\":true,\"update\":{\"versionCode\":%d,\"versionName\":\"%d\",\"versionSize\":%d,\"downloadUrl\":\"%s\"}}",
                code, code, newest.length(), files + newest.getName());
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
