package com.example.browseroverlay.client.browser;

import com.example.browseroverlay.client.config.OverlayConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.swing.SwingUtilities;

import me.friwi.jcefmaven.CefAppBuilder;
import me.friwi.jcefmaven.EnumProgress;
import me.friwi.jcefmaven.MavenCefAppHandlerAdapter;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

import org.cef.CefApp;
import org.cef.CefClient;
import org.cef.CefSettings;
import org.cef.browser.CefBrowser;
import org.cef.browser.CefRequestContext;
import org.cef.browser.HeadlessOsrBrowser;
import org.cef.handler.CefRequestContextHandlerAdapter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Thin wrapper around the embedded JCEF runtime.
 *
 * Uses offscreen rendering so every browser view can be rendered inline inside Minecraft.
 */
@Environment(EnvType.CLIENT)
public final class BrowserEngine {

    private static final Logger LOGGER = LoggerFactory.getLogger("BrowserOverlay/Engine");

    /**
     * One daemon thread runs every initialize() build in order, so a slow Chromium download never
     * blocks the client thread or keeps the JVM alive. After shutdown() calls shutdownNow, it
     * accepts no new work.
     */
    private static final ScheduledExecutorService INIT_EXECUTOR =
            Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "BrowserOverlay-CEF-Init");
                t.setDaemon(true);
                return t;
            });

    private static BrowserEngine instance;

    /**
     * Created lazily on first call; every caller shares this one engine.
     */
    public static BrowserEngine get() {
        if (instance == null) {
            instance = new BrowserEngine();
        }
        return instance;
    }

    /**
     * Everything that comes out of creating an offscreen browser:
     * the client (kept so it can be disposed separately from the browser),
     * the browser itself, and the texture bridge it renders into.
     */
    @Environment(EnvType.CLIENT)
    public record BrowserHandle(CefClient client, CefBrowser browser, CefTextureBridge bridge) {}

    /**
     * These are volatile because they are written on the init thread and read on the client
     * thread.
     */
    private volatile boolean available = false;
    private volatile String initError = null;
    private volatile CefApp cefApp = null;

    private final List<BrowserTab> activeTabs = new ArrayList<>();

    private BrowserEngine() {}

    /**
     * Returns a completed future once the engine is available. Otherwise it queues a build. A
     * failed build still completes the future normally, leaving available false and the message in
     * initError.
     */
    public CompletableFuture<Void> initialize(OverlayConfig config) {
        if (available) {
            return CompletableFuture.completedFuture(null);
        }

        return CompletableFuture.runAsync(() -> {
            try {
                CefAppBuilder builder = new CefAppBuilder();

                File installDir = FabricLoader.getInstance().getGameDir().resolve("overcast-cef").toFile();
                builder.setInstallDir(installDir);

                builder.setProgressHandler((EnumProgress state, float percent) -> {
                    // A negative percent is logged as a plain state line rather than as a
                    // percentage.
                    if (state == EnumProgress.DOWNLOADING && percent >= 0) {
                        LOGGER.info("Downloading Chromium runtime: {}%", Math.round(percent));
                    } else {
                        LOGGER.info("CEF startup: {}", state);
                    }
                });

                CefSettings settings = builder.getCefSettings();
                // Off-Screen Render: frames go to our texture bridge, not an AWT window.
                settings.windowless_rendering_enabled = true;
                settings.background_color = settings.new ColorType(0, 0, 0, 0); // transparent

                // Persist cache + cookies across sessions.
                settings.cache_path = new File(installDir, "cache").getAbsolutePath();
                settings.persist_session_cookies = true;

                // Log CefApp state changes.
                builder.setAppHandler(new MavenCefAppHandlerAdapter() {
                    @Override
                    public void stateHasChanged(CefApp.CefAppState state) {
                        LOGGER.debug("CefApp state: {}", state);
                    }
                });

                cefApp = builder.build();
                // Set only after build() returns, so createTab never sees a half-built app.
                available = true;
                LOGGER.info("Chromium browser engine initialized successfully (embedded JCEF, no external mod)");

            } catch (Throwable t) {
                available = false;
                // May be null when the throwable carries no message.
                initError = t.getMessage();
                LOGGER.error("Failed to initialize embedded browser engine", t);
            }
        }, INIT_EXECUTOR);
    }

    public boolean isAvailable() {
        return available;
    }

    public String getInitError() {
        return initError;
    }

    /**
     * Opens a new tab and navigates it to the URL.
     *
     * @param url           initial URL (may be a search query; it is normalized first)
     * @param width         initial pixel width of the rendered page
     * @param height        initial pixel height of the rendered page
     * @param transparent   render with an alpha channel so the page composites cleanly
     * @return the new tab
     */
    public synchronized BrowserTab createTab(String url, int width, int height, boolean transparent) {
        return createTab(url, width, height, transparent, false);
    }

    /**
     * Opens a new tab, optionally as an incognito tab.
     *
     * <p>Incognito tabs get their own request context instead of the shared
     * global one.
     */
    public synchronized BrowserTab createTab(String url, int width, int height, boolean transparent, boolean incognito) {
        // Callers must check isAvailable() first; otherwise this throws.
        if (!available || cefApp == null) {
            throw new IllegalStateException("Browser engine not initialized; check isAvailable() first");
        }
        // The browser loads the normalized URL, so an empty string opens about:blank.
        BrowserHandle handle = newBrowser(BrowserTab.normalizeUrl(url), transparent, width, height, incognito);
        BrowserTab tab = new BrowserTab(handle, url, incognito);
        activeTabs.add(tab);
        LOGGER.debug("Created {}browser tab {} ({}x{})", incognito ? "incognito " : "", tab.getId(), width, height);
        return tab;
    }

    /**
     * Spins up a fresh browser handle at the given URL so a suspended
     * {@link BrowserTab} can be woken up without rebuilding the CEF app.
     */
    public synchronized BrowserHandle recreateBrowserForResume(String url, boolean transparent, int width, int height, boolean incognito) {
        if (cefApp == null) {
            throw new IllegalStateException("Browser engine not initialized");
        }
        return newBrowser(BrowserTab.normalizeUrl(url), transparent, width, height, incognito);
    }

    private BrowserHandle newBrowser(String url, boolean transparent, int width, int height, boolean incognito) {
        // Sizes are clamped to at least 1, so a 0x0 or negative request becomes a 1x1 surface.
        int w = Math.max(1, width);
        int h = Math.max(1, height);
        CefTextureBridge bridge = new CefTextureBridge(w, h);
        CefClient client = cefApp.createClient();
        // Incognito tabs get a separate request context; others use the global one.
        CefRequestContext ctx = incognito
                ? CefRequestContext.createContext(new CefRequestContextHandlerAdapter() {})
                : null;
        HeadlessOsrBrowser browser = new HeadlessOsrBrowser(client, url, transparent, ctx, null);
        // The frame sink, surface size and bridge attachment are all set before createImmediately,
        // so the first painted frame has a target of the right size.
        browser.setFrameSink(bridge::onFrame);
        // Size the surface before the native browser is created.
        browser.setSurfaceSize(w, h);
        bridge.attach(browser);
        browser.createImmediately();
        return new BrowserHandle(client, browser, bridge);
    }

    /**
     * A tab not in the list is still closed; close() returns at once for a tab that is already
     * closed.
     */
    public synchronized void closeTab(BrowserTab tab) {
        activeTabs.remove(tab);
        tab.close();
    }

    public synchronized void shutdown() {
        // Every tracked tab is closed before the CEF app is disposed.
        for (BrowserTab tab : new ArrayList<>(activeTabs)) {
            tab.close();
        }
        activeTabs.clear();
        // A dispose failure is only logged; the executor is still stopped and available is still
        // cleared. CefApp.dispose locks the app, then each client; a closing browser's
        // onBeforeClose locks its client, then the app, on the AWT event thread. Disposing on that
        // same thread keeps the two from waiting on each other.
        try {
            if (cefApp != null) {
                SwingUtilities.invokeAndWait(cefApp::dispose);
            }
        } catch (Throwable t) {
            LOGGER.warn("Error disposing CEF on shutdown", t);
        }
        INIT_EXECUTOR.shutdownNow();
        available = false;
    }
}
