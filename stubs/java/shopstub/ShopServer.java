// Replaces the shop's server (API https://api.shop.example, files http://cdn.shop.example) with a small
// HTTP server on this machine: the API paths (rules in Store), the CDN documents under /data/, plain
// placeholder pictures for image paths, and the ID-card photo upload.
package shopstub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public final class ShopServer {

    private static final String CDN = "http://cdn.shop.example";

    private final HttpServer http;
    private final Store store;
    // Uploaded files and generated placeholders, by request path.
    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    private final Map<String, byte[]> placeholders = new ConcurrentHashMap<String, byte[]>();

    private ShopServer(int port) throws IOException {
        InputStream in = ShopServer.class.getResourceAsStream("/shop-seed.json");
        if (in == null) {
            throw new IllegalStateException("/shop-seed.json is not on the class path");
        }
        try {
            store = new Store(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        } finally {
            in.close();
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    serve(ex);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    send(ex, 500, "application/json", envelope("500", String.valueOf(e)));
                } finally {
                    ex.close();
                }
            }
        });
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static ShopServer start(int port) {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        try {
            ShopServer server = new ShopServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        ShopServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.getBaseUrl());
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        String lower = path.toLowerCase();
        if (store.method(path) != null) {
            if (!store.method(path).equals(method)) {
                send(ex, 405, "application/json", envelope("4004", method + " is not allowed on " + path));
                return;
            }
            Map<String, String> params = new HashMap<String, String>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            if ("POST".equals(method)) {
                parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
            }
            send(ex, 200, "application/json", store.call(path, params).toString().getBytes(StandardCharsets.UTF_8));
        } else if ("/media/upload".equals(path) && "POST".equals(method)) {
            upload(ex);
        } else if ("GET".equals(method) && path.startsWith("/data/") && lower.endsWith(".json") && !path.contains("..")) {
            InputStream in = ShopServer.class.getResourceAsStream("/cdn" + path);
            if (in == null) {
                send(ex, 404, "application/json", envelope("4004", "no such file: " + path));
            } else {
                try {
                    send(ex, 200, "application/json", readAll(in));
                } finally {
                    in.close();
                }
            }
        } else if ("GET".equals(method) && (lower.endsWith(".png") || lower.endsWith(".jpg")
                || lower.endsWith(".jpeg") || lower.endsWith(".gif"))) {
            byte[] file = files.get(path);
            send(ex, 200, file != null ? "application/octet-stream" : "image/png", file != null ? file : placeholder(path));
        } else {
            send(ex, 404, "application/json", envelope("4004", "unknown path: " + path));
        }
    }

    /** Multipart upload: stores the first file part and answers a top-level {"url": ...}. */
    private void upload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        byte[] body = readAll(ex.getRequestBody());
        if (at >= 0) {
            byte[] boundary = ("--" + type.substring(at + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, boundary, 0);
            while (pos >= 0) {
                int headStart = pos + boundary.length + 2;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
                int next = indexOf(body, boundary, headStart);
                if (headEnd < 0 || next < 0) {
                    break;
                }
                String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
                if (head.contains("filename=")) {
                    String url = "/upload/" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
                    files.put(url, Arrays.copyOfRange(body, headEnd + 4, next - 2));
                    JsonObject answer = new JsonObject();
                    answer.addProperty("url", CDN + url);
                    send(ex, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
                    return;
                }
                pos = next;
            }
        }
        send(ex, 400, "application/json", "{\"msg\":\"no file part\"}".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A plain solid-colour PNG; the colour comes from the path, so different pictures differ. A
     * banner is wide, everything else square.
     */
    private byte[] placeholder(String path) throws IOException {
        byte[] png = placeholders.get(path);
        if (png == null) {
            int height = path.contains("banner") ? 80 : 200;
            int[] pixels = new int[200 * height];
            Arrays.fill(pixels, Color.HSBtoRGB((path.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f));
            BufferedImage image = new BufferedImage(200, height, BufferedImage.TYPE_INT_RGB);
            image.setRGB(0, 0, 200, height, pixels, 0, 200);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            png = out.toByteArray();
            placeholders.put(path, png);
        }
        return png;
    }

    private static void parseForm(String text, Map<String, String> params) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                params.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static byte[] envelope(String code, String msg) {
        JsonObject env = new JsonObject();
        env.addProperty("code", code);
        env.addProperty("msg", msg);
        return env.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type.startsWith("application/json") ? type + "; charset=utf-8" : type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
            int j = 0;
            while (j < part.length && data[i + j] == part[j]) {
                j++;
            }
            if (j == part.length) {
                return i;
            }
        }
        return -1;
    }
}
