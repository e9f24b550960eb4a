package com.example.browseroverlay.client;

import com.example.browseroverlay.client.browser.BrowserEngine;
import com.example.browseroverlay.client.browser.BrowserTab;
import com.example.browseroverlay.client.gui.BrowserWindow;
import com.example.browseroverlay.client.gui.BrowserWindowManager;
import com.example.browseroverlay.client.gui.OverlayScreen;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import net.fabricmc.loader.impl.launch.knot.KnotClient;
import net.minecraft.class_310;

import org.junit.jupiter.api.Assumptions;
import org.lwjgl.glfw.GLFW;

/**
 * Runs the stand-in client with the mod, started from fabric.mod.json as the game starts it, on a
 * render thread of its own, and drives it with real X input (xdotool). Every test class runs in a
 * JVM of its own (see pom.xml), so each gets a fresh client.
 */
public final class Client {
    private static class_310 mc;
    private static Thread loop;
    private static HttpServer server;

    private Client() {}

    /** Starts the client with a default config, written afresh as on a first run. */
    public static class_310 start() throws Exception {
        return start(false);
    }

    public static synchronized class_310 start(boolean keepConfigFile) throws Exception {
        if (mc != null) return mc;
        if (!keepConfigFile) Files.deleteIfExists(Path.of("config", "browseroverlay.json"));
        CompletableFuture<class_310> started = new CompletableFuture<>();
        loop = new Thread(() -> {
            class_310 client;
            try {
                client = KnotClient.launch();
            } catch (Throwable t) {
                started.completeExceptionally(t);
                return;
            }
            started.complete(client);
            client.run();
        }, "Render thread");
        loop.start();
        mc = started.get();
        return mc;
    }

    /** Closes the client window and waits for the loop to end (CLIENT_STOPPING has run). */
    public static void stop() throws Exception {
        run(() -> GLFW.glfwSetWindowShouldClose(mc.method_22683().method_4490(), true));
        loop.join(30_000);
    }

    public static <T> T call(Callable<T> task) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        mc.execute(() -> {
            try {
                result.complete(task.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return result.get(20, TimeUnit.SECONDS);
    }

    public static void run(Runnable task) throws Exception {
        call(() -> {
            task.run();
            return null;
        });
    }

    /** Polls the condition on the render thread until it holds. */
    public static void await(String what, BooleanSupplier condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!call(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(50);
        }
    }

    /** Waits for the engine; where it cannot start (no Chromium for this machine), skips the test. */
    public static void assumeEngine() throws Exception {
        start();
        BrowserEngine engine = BrowserEngine.get();
        await("the engine to start or fail", () -> engine.isAvailable() || engine.getInitError() != null);
        Assumptions.assumeTrue(engine.isAvailable(), "No Chromium build is served for "
                + System.getProperty("os.arch") + ": " + engine.getInitError());
    }

    /** Opens the overlay afresh with the hotkey and waits for its homepage window's first frame. */
    public static BrowserWindow openOverlay(String homepage) throws Exception {
        assumeEngine();
        run(() -> {
            mc.method_1507(null);
            BrowserWindowManager.get().disposeAll();
            BrowserOverlayClient.getConfig().homepage = homepage;
            BrowserOverlayClient.getConfig().hotkeyModifier = GLFW.GLFW_KEY_LEFT_SHIFT;
            BrowserOverlayClient.getConfig().hotkeyKey = GLFW.GLFW_KEY_TAB;
        });
        hold("shift", "Tab");
        await("the overlay window's first frame", () -> mc.field_1755 instanceof OverlayScreen
                && !windows().isEmpty() && windows().get(0).getActiveTab().hasFrame());
        Thread.sleep(300); // the fade-in
        return call(() -> windows().get(0));
    }

    /** Waits until the tab's page reports the title. */
    public static void awaitTitle(BrowserTab tab, String title) throws Exception {
        try {
            await("the title '" + title + "'", () -> title.equals(tab.getTitle()));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ", still '" + tab.getTitle() + "'");
        }
    }

    /** The overlay's first window, its active tab at the URL and loaded. */
    public static BrowserTab tabAt(String url) throws Exception {
        BrowserTab tab = openOverlay(url).getActiveTab();
        // A fragment of its own: from the homepage this does not load the page again.
        String target = url + "#" + System.nanoTime();
        run(() -> tab.navigate(target));
        await(target + " loaded", () -> target.equals(tab.getUrl()) && !tab.isLoading());
        return tab;
    }

    /** A private int field of the mod's (a window's or card's geometry), read on the render thread. */
    public static int field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return call(() -> f.getInt(owner));
    }

    /** x, y, width and height of a window or card. */
    public static int[] bounds(Object windowOrCard) throws Exception {
        return new int[] {field(windowOrCard, "x"), field(windowOrCard, "y"),
                field(windowOrCard, "width"), field(windowOrCard, "height")};
    }

    public static List<BrowserWindow> windows() {
        return BrowserWindowManager.get().windows();
    }

    // --- real X input ---

    public static void xdotool(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = "xdotool";
        System.arraycopy(args, 0, command, 1, args.length);
        if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0) {
            throw new IOException("xdotool failed: " + String.join(" ", args));
        }
        Thread.sleep(120); // the next frame polls GLFW
    }

    public static void click(int x, int y) throws Exception {
        xdotool("mousemove", "" + x, "" + y, "click", "1");
    }

    public static void drag(int x1, int y1, int x2, int y2) throws Exception {
        xdotool("mousemove", "" + x1, "" + y1, "mousedown", "1");
        xdotool("mousemove", "" + (x1 + x2) / 2, "" + (y1 + y2) / 2);
        xdotool("mousemove", "" + x2, "" + y2, "mouseup", "1");
    }

    public static void key(String... keys) throws Exception {
        for (String k : keys) xdotool("key", k);
    }

    public static void type(String text) throws Exception {
        xdotool("type", "--delay", "40", text);
    }

    /** Holds the keys for a few ticks, for keys the mod polls once a tick. */
    public static void hold(String... keys) throws Exception {
        for (String k : keys) xdotool("keydown", k);
        Thread.sleep(200);
        for (int i = keys.length - 1; i >= 0; i--) xdotool("keyup", keys[i]);
    }

    public static Color pixel(int x, int y) throws Exception {
        return new Robot().getPixelColor(x, y);
    }

    public static BufferedImage capture(int x, int y, int width, int height) throws Exception {
        return new Robot().createScreenCapture(new Rectangle(x, y, width, height));
    }

    // --- pages served from this machine ---

    public static String serve(String path, String html) throws IOException {
        return serve(path, html, 0);
    }

    /** Serves the page on this machine, answering after the delay. */
    public static synchronized String serve(String path, String html, long delayMillis) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
            server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
            server.start();
        }
        byte[] body = html.getBytes(StandardCharsets.UTF_8);
        try {
            server.removeContext(path); // another test's page under the same path
        } catch (IllegalArgumentException none) {
            // the path is new
        }
        server.createContext(path, exchange -> {
            try {
                Thread.sleep(delayMillis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        return "http://localhost:" + server.getAddress().getPort() + path;
    }
}
