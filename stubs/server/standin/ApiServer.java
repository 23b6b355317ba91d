/*
 * Stand-in API server: the content API, oEmbed and tweet servers the app reads, which can't be had
 * here. Serves the data files in stubs/data on this machine (the port the app's api_base_url names).
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

public class ApiServer {
    public static final int PORT = 18080;
    public static final String ROOT = "/api";

    private final List<JsonObject> mPosts = new ArrayList<JsonObject>();
    private final List<JsonObject> mPages = new ArrayList<JsonObject>();
    private final JsonObject mOembeds;
    private final JsonObject mTweets;
    private HttpServer mServer;
    /** Every request answered, as path?decoded-query, for checking what the app asked. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public ApiServer(File dataDir) throws IOException {
        for (JsonElement e : read(new File(dataDir, "posts.json")).getAsJsonArray()) mPosts.add(e.getAsJsonObject());
        for (JsonElement e : read(new File(dataDir, "pages.json")).getAsJsonArray()) mPages.add(e.getAsJsonObject());
        mOembeds = read(new File(dataDir, "oembeds.json")).getAsJsonObject();
        mTweets = read(new File(dataDir, "tweets.json")).getAsJsonObject();
    }

    private static JsonElement read(File file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    public ApiServer start() throws IOException {
        System.setProperty("java.awt.headless", "true");
        mServer = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        return this;
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            requests.add(path + "?" + exchange.getRequestURI().getQuery());
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (path.equals(ROOT + "/posts")) {
                send(exchange, 200, "application/json", posts(query).toString());
            } else if (path.equals(ROOT + "/pages")) {
                send(exchange, 200, "application/json", pages(query.get("slug")).toString());
            } else if (path.equals(ROOT + "/analytics/tags")) {
                send(exchange, 200, "application/json", tags(query.get("category")).toString());
            } else if (path.equals("/oembed") && mOembeds.has(String.valueOf(query.get("url")))) {
                send(exchange, 200, "application/json", mOembeds.get(query.get("url")).toString());
            } else if (path.startsWith("/tweets/") && mTweets.has(path.substring(8))) {
                send(exchange, 200, "application/json", mTweets.get(path.substring(8)).toString());
            } else if (path.startsWith("/images/") && path.endsWith(".png")) {
                send(exchange, 200, "image/png", image(path));
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        } finally {
            exchange.close();
        }
    }

    /** The last value of each parameter, decoded. */
    static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new LinkedHashMap<String, String>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            query.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return query;
    }

    JsonObject posts(Map<String, String> query) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject post : mPosts) {
            if (matches(post, query)) found.add(post);
        }
        if ("1".equals(query.get("realtime"))) {
            found.sort((a, b) -> Integer.compare(meta(b, "facebook_count", 0), meta(a, "facebook_count", 0)));
        } else {
            found.sort((a, b) -> created(b).compareTo(created(a)));
        }
        int page = Math.max(1, number(query.get("page"), 1));
        int limit = Math.max(1, number(query.get("limit"), 10));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(found.size(), page * limit); i++) data.add(found.get(i));
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return answer;
    }

    private boolean matches(JsonObject post, Map<String, String> query) {
        String category = query.get("category");
        if (category != null && !uris(post, "categories").contains(category)) return false;
        String tag = query.get("tag");
        if (tag != null && !uris(post, "tags").contains(tag)) return false;
        String title = query.get("title");
        if (title != null && !post.get("title").getAsString().toLowerCase(Locale.ROOT).contains(title.toLowerCase(Locale.ROOT))) return false;
        String slug = query.get("slug");
        if (slug != null && !slug.equals(post.get("slug").getAsString())) return false;
        String format = query.get("format");
        if (format != null && !format.equals(post.get("format").getAsString())) return false;
        if ("1".equals(query.get("sticky")) && !post.get("sticky").getAsBoolean()) return false;
        String visibility = query.get("meta[post_visibility]");
        return visibility == null || visibility.equals(metaString(post, "post_visibility", "show_on_all"));
    }

    private static List<String> uris(JsonObject post, String member) {
        List<String> uris = new ArrayList<String>();
        for (JsonElement e : post.getAsJsonObject(member).getAsJsonArray("data")) {
            uris.add(e.getAsJsonObject().get("uri").getAsString());
        }
        return uris;
    }

    private static String metaString(JsonObject post, String key, String fallback) {
        for (JsonElement e : post.getAsJsonObject("meta").getAsJsonArray("data")) {
            JsonObject item = e.getAsJsonObject();
            if (key.equals(item.get("key").getAsString())) return item.get("value").getAsString();
        }
        return fallback;
    }

    private static int meta(JsonObject post, String key, int fallback) {
        return number(metaString(post, key, null), fallback);
    }

    private static String created(JsonObject post) {
        return post.getAsJsonObject("date").get("created").getAsString();
    }

    private static int number(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    JsonObject pages(String slug) {
        JsonArray data = new JsonArray();
        for (JsonObject page : mPages) {
            if (page.get("slug").getAsString().equals(slug)) data.add(page);
        }
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return answer;
    }

    /** Tags counted over the category's posts (all posts without one), most used first. */
    JsonArray tags(String category) {
        Map<String, JsonObject> counted = new LinkedHashMap<String, JsonObject>();
        for (JsonObject post : mPosts) {
            if (category != null && !uris(post, "categories").contains(category)) continue;
            for (JsonElement e : post.getAsJsonObject("tags").getAsJsonArray("data")) {
                JsonObject tag = e.getAsJsonObject();
                String uri = tag.get("uri").getAsString();
                JsonObject count = counted.get(uri);
                if (count == null) {
                    count = new JsonObject();
                    count.addProperty("name", tag.get("name").getAsString());
                    count.addProperty("uri", uri);
                    count.addProperty("count", 0);
                    counted.put(uri, count);
                }
                count.addProperty("count", count.get("count").getAsInt() + 1);
            }
        }
        List<JsonObject> sorted = new ArrayList<JsonObject>(counted.values());
        Collections.sort(sorted, (a, b) -> b.get("count").getAsInt() - a.get("count").getAsInt());
        return new Gson().toJsonTree(sorted).getAsJsonArray();
    }

    /** A plain placeholder: one solid colour picked from the image's name. */
    private static byte[] image(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 48; y++) image.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        send(exchange, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
