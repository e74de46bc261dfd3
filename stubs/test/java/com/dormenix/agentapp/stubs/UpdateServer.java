/*
 * Stand-in for the app's update server, on this machine. It offers the files of one folder:
 * app-VERSIONCODE-BUILD.apk for the app update and bundle-NATIVEVERSION-RNVERSION.zip for the JS
 * bundle update. checkUpdate answers with the newest APK; checkRNUpdate answers whether a bundle
 * for the request's native version is newer than its rn_version. Files are served under files/,
 * Range requests included.
 */
package com.dormenix.agentapp.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateServer {
    private static final Pattern APK = Pattern.compile("app-(\\d+)-(\\d+)\\.apk");
    private static final Pattern BUNDLE = Pattern.compile("bundle-(\\d+)-(\\d+)\\.zip");

    private final File folder;
    private final String baseUrl;
    private final AtomicInteger answeredChecks = new AtomicInteger();

    /**
     * @param folder  the files it offers
     * @param baseUrl where it listens, http://127.0.0.1:PORT/
     */
    public UpdateServer(File folder, String baseUrl) {
        this.folder = folder;
        this.baseUrl = baseUrl;
    }

    public void start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(baseUrl).getPort()), 0);
        server.createContext("/checkUpdate", exchange -> answer(exchange, checkUpdate()));
        server.createContext("/checkRNUpdate", exchange -> answer(exchange, checkRNUpdate(query(exchange))));
        server.createContext("/files/", this::serveFile);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public int answeredChecks() {
        return answeredChecks.get();
    }

    private String checkUpdate() {
        int versionCode = 0, build = 0;
        String name = null;
        for (String file : offered()) {
            Matcher m = APK.matcher(file);
            if (!m.matches()) continue;
            int c = Integer.parseInt(m.group(1)), b = Integer.parseInt(m.group(2));
            if (c > versionCode || c == versionCode && b > build) {
                versionCode = c;
                build = b;
                name = file;
            }
        }
        return String.format("{\"version_code\":%d,\"build\":%d,\"url\":%s}", versionCode, build, url(name));
    }

    private String checkRNUpdate(Map<String, String> query) {
        int nativeVersion = Integer.parseInt(query.get("native_version"));
        int rnVersion = Integer.parseInt(query.get("rn_version"));
        String name = null;
        for (String file : offered()) {
            Matcher m = BUNDLE.matcher(file);
            if (m.matches() && Integer.parseInt(m.group(1)) == nativeVersion && Integer.parseInt(m.group(2)) > rnVersion) {
                rnVersion = Integer.parseInt(m.group(2));
                name = file;
            }
        }
        return String.format("{\"update\":%b,\"url\":%s}", name != null, url(name));
    }

    private String[] offered() {
        String[] names = folder.list();
        return names == null ? new String[0] : names;
    }

    private String url(String name) {
        return name == null ? "null" : "\"" + baseUrl + "files/" + name + "\"";
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return query;
    }

    private void answer(HttpExchange exchange, String data) throws IOException {
        byte[] body = ("{\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        answeredChecks.incrementAndGet();
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        File file = new File(folder, exchange.getRequestURI().getPath().substring("/files/".length()));
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        long length = file.length(), start = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        boolean partial = range != null && range.startsWith("bytes=");
        if (partial) {
            // Only the start position of the Range header is read. An end position, as in
            // bytes=0-99, is ignored, and the file is still sent from start to its last byte with
            // a matching Content-Range, whereas HTTP lets a client ask for just that span.
            start = Long.parseLong(range.substring(6, range.indexOf('-')));
            if (start >= length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                exchange.sendResponseHeaders(416, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (length - 1) + "/" + length);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(partial ? 206 : 200, length - start);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(start);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
