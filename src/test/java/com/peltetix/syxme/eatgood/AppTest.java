/*
 * Shared base for the Robolectric tests. One in-process HTTP server runs RecipeServer behind a
 * recording filter, and system properties tell the app to use it for data and gallery pictures.
 * Helpers start Main as the launcher would, open the recipe list through Main's button, and pick
 * out one app instance's requests by its androidID. Replies come from background threads, so tests
 * poll with await, which runs pending main-thread work between checks.
 */
package com.peltetix.syxme.eatgood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.Filter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import recipeserver.RecipeServer;

/** Starts the stub server once, points the app at it and records each request as "path locale androidID body". */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Set by the first startStub in the JVM and then kept, so all test classes share one server.
     * requests is a concurrent list because the server's thread adds to it while tests read it.
     */
    static String url;
    static final List<String> requests = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startStub() throws IOException {
        if (url != null) return;
        // Port 0 lets the system pick a free port, which is read back for url.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new RecipeServer()).getFilters().add(new Filter() {
            @Override
            public void doFilter(HttpExchange exchange, Chain chain) throws IOException {
                // Reading the body uses up the request stream, so a copy is put back for
                // RecipeServer; null leaves the response stream unchanged.
                byte[] body = exchange.getRequestBody().readAllBytes();
                // A missing header is recorded as the word null.
                requests.add(exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("locale")
                        + " " + exchange.getRequestHeaders().getFirst("androidID") + " " + new String(body, StandardCharsets.UTF_8));
                exchange.setStreams(new ByteArrayInputStream(body), null);
                chain.doFilter(exchange);
            }

            @Override
            public String description() {
                return "records requests";
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("eatgood.gallery", url);
    }

    @Before
    public void pointAtStub() {
        // Reset before each test because some tests set a dead address. Clearing requests does not
        // stop late requests from earlier work, which is why requestsOf filters by androidID.
        System.setProperty("eatgood.server", url);
        requests.clear();
    }

    /** A server address where nothing listens. */
    static String deadServer() throws IOException {
        // The port is closed on return, so connections to it are refused unless something else
        // takes it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    /** Runs the main looper until done holds: replies arrive from background threads. */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Runs posted main-thread work such as finished requests and decoded pictures.
            // Background threads run on their own, so the loop sleeps 10 ms between checks and
            // fails after 10 seconds.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** The requests of one app instance: work left running by earlier tests may still send others. */
    static List<String> requestsOf(String androidID) {
        List<String> own = new ArrayList<>();
        for (String request : requests) {
            // Spaces on both sides stop one androidID from matching inside a longer one.
            if (request.contains(" " + androidID + " ")) own.add(request);
        }
        return own;
    }

    /** The offsets of the list requests sent so far. */
    static List<Integer> offsets(String androidID) throws Exception {
        List<Integer> offsets = new ArrayList<>();
        for (String request : requestsOf(androidID)) {
            // The trailing space leaves out getOne and the check leaves out count queries. The
            // rest after " q=" is URL-decoded JSON, so a body decoding to {"offset":10,…} adds 10.
            if (request.startsWith("/api/v4/recepts/get ") && !request.contains("count")) {
                String q = URLDecoder.decode(request.substring(request.indexOf(" q=") + 3), "UTF-8");
                offsets.add(new JSONObject(q).getInt("offset"));
            }
        }
        return offsets;
    }

    /** Main's button pressed: the intent it starts the recipe list with. */
    static Intent pressButton(Main main) {
        main.loadBtn.performClick();
        // Robolectric records the started activity instead of opening it, so callers build the
        // list from this intent themselves.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityListRecept.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The recipe list started the way Main's button starts it. */
    static ActivityListRecept openList(Main main) {
        return Robolectric.buildActivity(ActivityListRecept.class, pressButton(main)).setup().get();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Main as the launcher starts it, its menu loaded. */
    static Main startMain() throws InterruptedException {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.peltetix.syxme.eatgood");
        assertEquals(Main.class.getName(), launch.getComponent().getClassName());
        final Main main = Robolectric.buildActivity(Main.class, launch).setup().get();
        // The menu counts as loaded once category is set and the progress bar is no longer
        // visible.
        await(() -> main.category != null && main.progressBar.getVisibility() != View.VISIBLE);
        return main;
    }
}
