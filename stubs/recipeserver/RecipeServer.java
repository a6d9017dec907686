/*
 * Stand-in for the app's recipe server and gallery host, which can't be had here. It serves, from
 * stubs/recipes.json and stubs/gallery/:
 *   POST /api/v4/data/get        the menu (category, kuhnya, menu)
 *   POST /api/v4/recepts/get     q=<query JSON>: the count of matching recipes, or a page of 10 from offset
 *   POST /api/v4/recepts/getOne  q={"id":N}: that recipe, 404 for an unknown id
 *   GET  /data/gallery/<name>    a picture
 * Run from the project's root: RecipeServer <port>; it listens on 127.0.0.1.
 */
package recipeserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class RecipeServer implements HttpHandler {
    static final int PAGE = 10;
    private final JsonObject data;
    private final Path gallery = Paths.get("stubs", "gallery");

    public RecipeServer() throws IOException {
        data = JsonParser.parseString(Files.readString(Paths.get("stubs", "recipes.json"))).getAsJsonObject();
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", new RecipeServer());
        server.start();
        System.out.println("RecipeServer on http://127.0.0.1:" + server.getAddress().getPort());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (path.startsWith("/data/gallery/")) {
            Path file = gallery.resolve(Paths.get(path).getFileName().toString());
            if (Files.isRegularFile(file)) send(exchange, 200, "image/png", Files.readAllBytes(file));
            else send(exchange, 404, "text/plain", new byte[0]);
        } else if (path.equals("/api/v4/data/get")) {
            JsonObject menu = data.deepCopy();
            menu.remove("about");
            menu.remove("recipes");
            send(exchange, 200, "application/json", menu.toString());
        } else if (path.equals("/api/v4/recepts/get")) {
            JsonObject query = query(body);
            JsonArray found = new JsonArray();
            for (JsonElement recipe : data.getAsJsonArray("recipes")) {
                if (matches(recipe.getAsJsonObject(), query)) found.add(recipe);
            }
            if (query.has("count")) {
                send(exchange, 200, "text/plain", String.valueOf(found.size()));
                return;
            }
            JsonArray page = new JsonArray();
            int offset = query.has("offset") ? query.get("offset").getAsInt() : 0;
            for (int i = offset; i < found.size() && i < offset + PAGE; i++) page.add(found.get(i));
            send(exchange, 200, "application/json", page.toString());
        } else if (path.equals("/api/v4/recepts/getOne")) {
            int id = query(body).get("id").getAsInt();
            for (JsonElement recipe : data.getAsJsonArray("recipes")) {
                if (recipe.getAsJsonObject().get("id").getAsInt() == id) {
                    send(exchange, 200, "application/json", recipe.toString());
                    return;
                }
            }
            send(exchange, 404, "text/plain", "no recipe " + id);
        } else {
            send(exchange, 404, "text/plain", "not found");
        }
    }

    /** The form field q, URL-encoded or, as the app sends it for locale ja, raw. */
    private static JsonObject query(String body) {
        String q = body.startsWith("q=") ? body.substring(2) : body;
        if (!q.startsWith("{")) q = URLDecoder.decode(q, StandardCharsets.UTF_8);
        return JsonParser.parseString(q).getAsJsonObject();
    }

    private static boolean matches(JsonObject recipe, JsonObject query) {
        JsonArray cats = recipe.getAsJsonArray("cats");
        if (query.has("ct")) {
            for (JsonElement name : query.getAsJsonArray("ct")) {
                if (!cats.contains(name)) return false;
            }
        }
        if (query.has("wr") && !query.get("wr").getAsString().isEmpty()) {
            String words = query.get("wr").getAsString().toLowerCase();
            String text = (recipe.get("name").getAsString() + " " + recipe.get("desctiption").getAsString()).toLowerCase();
            if (!text.contains(words)) return false;
        }
        return !(query.has("oi") && query.get("oi").getAsInt() == 1 && !recipe.get("step_photos").getAsBoolean());
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type + "; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
