// Stand-in for the shop's API server: HTTP front (api.bakeryapp.example, api.shop.example, img.bakeryapp.example) over com.sun.net.httpserver.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class ShopServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    // the colours of the pictures it serves: light ones, so that text beside or over them stays readable
    static final int[] COLOURS = {0xF8BBD0, 0xFFE0B2, 0xC5E1A5, 0xB3E5FC, 0xD1C4E9, 0xFFCCBC, 0xB2DFDB, 0xF0F4C3};
    private static ShopServer running;

    private final HttpServer http;
    private volatile Shop shop;
    private final Map<String, byte[]> uploads = new HashMap<>();

    private ShopServer(int port) throws IOException {
        shop = new Shop("stubs/backend/shop-data.json");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
    }

    public static synchronized ShopServer start() {
        if (running == null) {
            try {
                running = new ShopServer(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return running;
    }

    /** Back to the shipped catalogue, with no members, carts or orders: each test starts from here. */
    public void reset() throws IOException {
        shop = new Shop("stubs/backend/shop-data.json");
        uploads.clear();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        running = new ShopServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Shop API server at " + running.url());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            String lower = path.toLowerCase();
            Shop.Route route = shop.routes.get(lower);
            if (route != null) {
                Map<String, JsonElement> p = params(ex.getRequestURI().getRawQuery(), body);
                String token = ex.getRequestHeaders().getFirst("u-token");
                Object out;
                synchronized (shop) {
                    out = shop.call(route, p, token);
                }
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
            } else if ("POST".equals(ex.getRequestMethod()) && lower.endsWith("/upload")) {
                String name;
                synchronized (uploads) {
                    name = "/uploads/" + (uploads.size() + 1) + ".jpg";
                    uploads.put(name, body);
                }
                send(ex, 200, "application/json; charset=utf-8",
                        GSON.toJson(Shop.m("code", 0, "msg", "上传成功", "content", "https://img.bakeryapp.example" + name)).getBytes(StandardCharsets.UTF_8));
            } else if ("GET".equals(ex.getRequestMethod())) {
                byte[] img;
                synchronized (uploads) {
                    img = uploads.get(path);
                }
                send(ex, 200, img != null ? "image/jpeg" : "image/png", img != null ? img : png(path));
            } else {
                send(ex, 404, "application/json; charset=utf-8", "{\"code\":-1,\"msg\":\"接口不存在\"}".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 200, "application/json; charset=utf-8",
                    GSON.toJson(Shop.m("code", -1, "msg", "服务器错误: " + e)).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, JsonElement> params(String query, byte[] body) {
        Map<String, JsonElement> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (query != null) {
            for (String kv : query.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                            new JsonPrimitive(URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8)));
                }
            }
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            JsonObject o = JsonParser.parseString(text).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                p.put(e.getKey(), e.getValue());
            }
        } else if (text.contains("=")) {
            p.putAll(params(text, new byte[0]));
        }
        return p;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** A picture of the shop: a 160 px square of one colour, which the path picks, so that pictures side by side differ. */
    static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[160 * 160];
        Arrays.fill(pixels, COLOURS[Math.floorMod(path.hashCode(), COLOURS.length)]);
        img.setRGB(0, 0, 160, 160, pixels, 0, 160);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }
}
