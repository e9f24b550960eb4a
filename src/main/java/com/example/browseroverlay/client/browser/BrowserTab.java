package com.example.browseroverlay.client.browser;

import static org.lwjgl.glfw.GLFW.GLFW_KEY_APOSTROPHE;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_BACKSPACE;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_DELETE;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_DOWN;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_END;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_F1;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_F12;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_GRAVE_ACCENT;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_HOME;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_INSERT;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_KP_ENTER;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_LEFT;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_LEFT_ALT;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_LEFT_CONTROL;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_LEFT_SHIFT;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_PAGE_DOWN;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_PAGE_UP;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_RIGHT;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_RIGHT_ALT;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_RIGHT_CONTROL;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_RIGHT_SHIFT;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_TAB;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_UP;
import static org.lwjgl.glfw.GLFW.GLFW_MOD_ALT;
import static org.lwjgl.glfw.GLFW.GLFW_MOD_CONTROL;
import static org.lwjgl.glfw.GLFW.GLFW_MOD_SHIFT;
import static org.lwjgl.glfw.GLFW.GLFW_MOD_SUPER;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.function.Function;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

import org.cef.CefClient;
import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.browser.HeadlessOsrBrowser;
import org.cef.handler.CefDisplayHandlerAdapter;
import org.cef.handler.CefLoadHandler;
import org.cef.handler.CefLoadHandlerAdapter;
import org.cef.handler.CefRequestHandler;
import org.cef.handler.CefRequestHandlerAdapter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One "tab" in the browser UI.
 *
 * Wraps a single JCEF {@link CefBrowser} configured for Off-Screen Rendering, forwards input
 * to it, navigates, and exposes the page's latest frame as a Minecraft texture.
 *
 * <p>Inactive tabs can be {@linkplain #suspend(java.util.function.Function) suspended}
 * (their browser closed) to reclaim memory, then {@linkplain #resume() resumed}
 * by navigating a fresh browser back to the remembered URL.
 */
@Environment(EnvType.CLIENT)
public final class BrowserTab {

    private static final Logger LOGGER = LoggerFactory.getLogger("BrowserOverlay/Tab");

    /**
     * A shared AWT {@link Component} used as the {@code source} of the synthetic
     * mouse and key events handed to {@link HeadlessOsrBrowser}.
     */
    private static final Component AWT_SRC = new Canvas();

    /**
     * Random per tab. It appears in log lines and stays the same through suspend and resume, which
     * replace the browser but keep this id.
     */
    private final UUID id = UUID.randomUUID();

    private CefBrowser browser;
    private CefClient client;
    /** Receives the browser's frames and exposes them as a texture. */
    private CefTextureBridge bridge;

    private volatile String title = "New Tab";
    private volatile boolean loading = true;
    private volatile boolean crashed = false;
    private volatile boolean incognito = false;
    private volatile double zoomLevel = 1.0;
    private volatile boolean inputFocused = false;
    private volatile boolean suspended = false;
    /**
     * The idle timer starts at construction, so a tab that is never shown still accumulates idle
     * time from creation.
     */
    private volatile long lastActiveAtMillis = System.currentTimeMillis();
    /** URL to restore when this tab was suspended. */
    private String suspendedUrl;
    /** Recreates this tab's CEF browser at the given URL on resume. */
    private Function<String, BrowserEngine.BrowserHandle> browserFactory;

    /**
     * Zoom is a page scale factor clamped to 0.25..3.0. Steps add in double arithmetic, so three
     * zoomIn calls from 1.0 give 1.3000000000000003, not exactly 1.3.
     */
    private static final double ZOOM_STEP = 0.1;
    private static final double ZOOM_MIN = 0.25;
    private static final double ZOOM_MAX = 3.0;

    public BrowserTab(BrowserEngine.BrowserHandle handle, String initialUrl) {
        this(handle, initialUrl, false);
    }

    public BrowserTab(BrowserEngine.BrowserHandle handle, String initialUrl, boolean incognito) {
        this.incognito = incognito;
        adopt(handle);
    }

    /**
     * Called on construction and again on every resume. Handlers are attached to each new client
     * because the previous client is disposed in teardownBrowser().
     */
    private void adopt(BrowserEngine.BrowserHandle handle) {
        this.browser = handle.browser();
        this.client = handle.client();
        this.bridge = handle.bridge();
        attachHandlers(client);
    }

    private void attachHandlers(CefClient c) {
        c.addLoadHandler(new CefLoadHandlerAdapter() {
            @Override
            public void onLoadingStateChange(CefBrowser browser, boolean isLoading, boolean canGoBack, boolean canGoForward) {
                // Runs on a CEF thread, which is why loading and title are volatile.
                loading = isLoading;
                // A zoom set before the page existed (new tab, resume) was dropped by CEF, and a
                // loaded page takes its host's stored zoom: the tab's own level is applied again.
                if (!isLoading) {
                    setZoom(zoomLevel);
                }
            }

            @Override
            public void onLoadError(CefBrowser browser, CefFrame frame, CefLoadHandler.ErrorCode errorCode,
                                    String errorText, String failedUrl) {
                LOGGER.warn("Tab {} failed to load {}: {} ({})", id, failedUrl, errorText, errorCode);
            }
        });

        c.addDisplayHandler(new CefDisplayHandlerAdapter() {
            @Override
            public void onTitleChange(CefBrowser browser, String newTitle) {
                // Null or blank titles keep the previous title, so the tab shows "New Tab" until a
                // page reports a real one. The title is never reset on navigation or resume.
                if (newTitle != null && !newTitle.isBlank()) {
                    title = newTitle;
                }
            }
        });

        c.addRequestHandler(new CefRequestHandlerAdapter() {
            @Override
            public void onRenderProcessTerminated(CefBrowser browser, CefRequestHandler.TerminationStatus status,
                                                  int errorCode, String errorString) {
                markCrashed();
            }
        });

    }

    /**
     * Null after close() and while suspended; every caller checks for that.
     */
    private CefBrowser cef() {
        return browser;
    }

    // ---------------------------------------------------------------------
    // Navigation
    // ---------------------------------------------------------------------

    public void navigate(String url) {
        CefBrowser cef = cef();
        // While the tab is suspended or closed, the request is dropped, not queued for resume.
        if (cef == null) {
            return;
        }
        try {
            cef.loadURL(normalizeUrl(url));
        } catch (Exception e) {
            LOGGER.error("Navigation failed for url '{}'", url, e);
        }
    }

    public void goBack() {
        CefBrowser c = cef();
        if (c != null && c.canGoBack()) {
            c.goBack();
        }
    }

    public void goForward() {
        CefBrowser c = cef();
        if (c != null && c.canGoForward()) {
            c.goForward();
        }
    }

    public void reload() {
        CefBrowser c = cef();
        if (c != null) {
            c.reload();
        }
    }

    public void stopLoad() {
        CefBrowser c = cef();
        if (c != null) {
            c.stopLoad();
        }
    }

    /**
     * Normalizes raw address-bar input into a navigable URL. Empty input becomes
     * {@code about:blank}, input with a scheme is kept, input that looks like a domain
     * gets {@code https://}, and anything else becomes a DuckDuckGo search.
     */
    public static String normalizeUrl(String input) {
        // A null input throws NullPointerException.
        String trimmed = input.trim();
        if (trimmed.isEmpty()) {
            return "about:blank";
        }
        // Any text containing "://" is passed through unchanged, whatever else it contains.
        if (trimmed.contains("://")) {
            return trimmed;
        }
        if (trimmed.matches("^[\\w.-]+\\.[a-zA-Z]{2,}(/.*)?$")) {
            return "https://" + trimmed;
        }
        return "https://duckduckgo.com/?q=" + URLEncoder.encode(trimmed, StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------------
    // Input forwarding
    // ---------------------------------------------------------------------
    //
    // All coordinates are in *page pixel* space.

    /**
     * Dispatches a mouse move to the click position followed by a press.
     *
     * @param localX page-space X
     * @param localY page-space Y
     * @param button GLFW mouse button code
     * @param doubleClick whether to send {@code clickCount=2} on the press
     */
    public void onMouseClickedLocal(int localX, int localY, int button, boolean doubleClick) {
        if (browser == null) {
            return;
        }
        // The move is sent first so the page sees the pointer at the click point before the button
        // goes down.
        sendMouse(MouseEvent.MOUSE_MOVED, localX, localY, -1, 0);
        sendMouse(MouseEvent.MOUSE_PRESSED, localX, localY, button, doubleClick ? 2 : 1);
        // Any click or release gives the browser input focus.
        setInputFocus(true);
    }

    /** Dispatches a mouse-released event. */
    public void onMouseReleasedLocal(int localX, int localY, int button) {
        if (browser == null) {
            return;
        }
        sendMouse(MouseEvent.MOUSE_RELEASED, localX, localY, button, 1);
        setInputFocus(true);
    }

    /** Pointer motion, in page-pixel coordinates. */
    public void onMouseMoved(int x, int y) {
        // No null check here; sendMouse drops the event when there is no browser.
        sendMouse(MouseEvent.MOUSE_MOVED, x, y, -1, 0);
    }

    /**
     * Resize the browser's paint surface to the given page-pixel dimensions.
     */
    public void resize(int width, int height) {
        if (browser == null || bridge == null) {
            return;
        }
        // Only the bridge is resized; a size of 0 or less becomes 1.
        bridge.resize(Math.max(1, width), Math.max(1, height));
    }

    /**
     * Forwards a mouse-wheel notch to the page; only the sign of {@code amount} is used.
     */
    public void onMouseScrolled(int x, int y, double amount) {
        if (browser == null) {
            return;
        }
        // Only the direction survives: 3.5 and 0.2 both send one notch, and 0 sends a rotation of
        // 0.
        int rotation = (int) Math.signum(amount);
        MouseWheelEvent e = new MouseWheelEvent(
                AWT_SRC, MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(),
                0, x, y, 0, false,
                MouseWheelEvent.WHEEL_UNIT_SCROLL, 100, rotation);
        // Here and in the other dispatch calls, events are dropped for any browser that is not a
        // HeadlessOsrBrowser.
        if (browser instanceof HeadlessOsrBrowser h) {
            h.dispatchMouseWheelEvent(e);
        }
    }

    /**
     * Sends a synthetic {@link MouseEvent} through {@link HeadlessOsrBrowser},
     * mapping the caller's GLFW button to an AWT {@code BUTTON} index and
     * {@code InputEvent} modifier mask. Passing {@code -1} means "no button" —
     * used for pure motion events; any other unknown value maps to the left button.
     *
     * <p>{@code clickCount} is forwarded straight to CEF.
     */
    private void sendMouse(int id, int x, int y, int glfwButton, int clickCount) {
        if (browser == null) {
            return;
        }
        int awtButton = switch (glfwButton) {
            case -1     -> MouseEvent.NOBUTTON;
            case 1      -> MouseEvent.BUTTON3;   // GLFW right button
            case 2      -> MouseEvent.BUTTON2;   // GLFW middle button
            default     -> MouseEvent.BUTTON1;   // GLFW left (0) and anything unknown
        };
        int mods = switch (awtButton) {
            case MouseEvent.BUTTON1 -> MouseEvent.BUTTON1_DOWN_MASK;
            case MouseEvent.BUTTON2 -> MouseEvent.BUTTON2_DOWN_MASK;
            case MouseEvent.BUTTON3 -> MouseEvent.BUTTON3_DOWN_MASK;
            default -> 0;
        };
        // Motion events carry no button modifiers.
        if (id == MouseEvent.MOUSE_MOVED) {
            mods = 0;
        }

        // Press and release both carry the button's down mask; motion carries none.
        MouseEvent e = new MouseEvent(
                AWT_SRC, id, System.currentTimeMillis(),
                mods, x, y,
                clickCount, false, awtButton);

        if (browser instanceof HeadlessOsrBrowser h) {
            h.dispatchMouseEvent(e);
        }
    }

    /**
     * Forwards a raw GLFW key event to the page.
     * Printable text arrives separately through {@link #onCharTyped(char)}.
     */
    public void onKeyPressed(int key, int modifiers) {
        if (browser == null) {
            return;
        }
        setInputFocus(true);
        // The pressed event carries no character; text comes only from onCharTyped or the Enter
        // branch below.
        sendKey(KeyEvent.KEY_PRESSED, key, KeyEvent.CHAR_UNDEFINED, modifiers);
        /*
         * Enter also sends a typed carriage return.
         */
        if (key == GLFW_KEY_ENTER || key == GLFW_KEY_KP_ENTER) {
            // GLFW produces no character event for Enter, so the typed carriage return is sent
            // here.
            onCharTyped('\r');
        }
    }

    public void onKeyReleased(int key, int modifiers) {
        if (browser == null) {
            return;
        }
        sendKey(KeyEvent.KEY_RELEASED, key, KeyEvent.CHAR_UNDEFINED, modifiers);
    }

    public void onCharTyped(char c) {
        // A NUL char is dropped.
        if (browser == null || c == 0) {
            return;
        }
        // Typed characters go out as KEY_TYPED events without modifiers.
        KeyEvent ke = new KeyEvent(AWT_SRC, KeyEvent.KEY_TYPED, System.currentTimeMillis(),
                0, KeyEvent.VK_UNDEFINED, c);
        if (browser instanceof HeadlessOsrBrowser h) {
            h.dispatchKeyEvent(ke);
        }
    }

    /**
     * Sends a {@link KeyEvent} with the given {@code awtId} for a GLFW key,
     * translating the GLFW keycode and modifier bits to AWT
     * ({@code VK_*}/{@code *_DOWN_MASK}) on the way.
     */
    private void sendKey(int awtId, int glfwKey, char keyChar, int glfwMods) {
        int vk = glfwToAwtVk(glfwKey);
        int mods = awtKeyModifiers(glfwMods);
        KeyEvent e = new KeyEvent(AWT_SRC, awtId, System.currentTimeMillis(), mods, vk, keyChar);
        if (browser instanceof HeadlessOsrBrowser h) {
            h.dispatchKeyEvent(e);
        }
    }

    /**
     * Super maps to META; other GLFW modifier bits, such as Caps Lock, are ignored.
     */
    private static int awtKeyModifiers(int glfwMods) {
        int m = 0;
        if ((glfwMods & GLFW_MOD_SHIFT) != 0)   m |= InputEvent.SHIFT_DOWN_MASK;
        if ((glfwMods & GLFW_MOD_CONTROL) != 0) m |= InputEvent.CTRL_DOWN_MASK;
        if ((glfwMods & GLFW_MOD_ALT) != 0)     m |= InputEvent.ALT_DOWN_MASK;
        if ((glfwMods & GLFW_MOD_SUPER) != 0)   m |= InputEvent.META_DOWN_MASK;
        return m;
    }

    /**
     * Maps a GLFW key code to the closest AWT {@code KeyEvent.VK_*} value so the
     * browser can route navigation keys (arrows, Enter, Backspace, Tab, Esc, etc.).
     * Other keys pass through unchanged — printable letters/digits already share
     * the same integer between GLFW ({@code GLFW_KEY_A}, i.e. {@code 'A'}) and
     * {@code VK_A}; the apostrophe and backtick do not, and are mapped.
     */
    private static int glfwToAwtVk(int glfw) {
        return switch (glfw) {
            case GLFW_KEY_ENTER, GLFW_KEY_KP_ENTER -> KeyEvent.VK_ENTER;
            case GLFW_KEY_BACKSPACE                -> KeyEvent.VK_BACK_SPACE;
            case GLFW_KEY_TAB                      -> KeyEvent.VK_TAB;
            case GLFW_KEY_ESCAPE                   -> KeyEvent.VK_ESCAPE;
            case GLFW_KEY_DELETE                   -> KeyEvent.VK_DELETE;
            case GLFW_KEY_LEFT                     -> KeyEvent.VK_LEFT;
            case GLFW_KEY_RIGHT                    -> KeyEvent.VK_RIGHT;
            case GLFW_KEY_UP                       -> KeyEvent.VK_UP;
            case GLFW_KEY_DOWN                     -> KeyEvent.VK_DOWN;
            case GLFW_KEY_HOME                     -> KeyEvent.VK_HOME;
            case GLFW_KEY_END                      -> KeyEvent.VK_END;
            case GLFW_KEY_PAGE_UP                  -> KeyEvent.VK_PAGE_UP;
            case GLFW_KEY_PAGE_DOWN                -> KeyEvent.VK_PAGE_DOWN;
            case GLFW_KEY_INSERT                   -> KeyEvent.VK_INSERT;
            case GLFW_KEY_LEFT_SHIFT, GLFW_KEY_RIGHT_SHIFT     -> KeyEvent.VK_SHIFT;
            case GLFW_KEY_LEFT_CONTROL, GLFW_KEY_RIGHT_CONTROL -> KeyEvent.VK_CONTROL;
            case GLFW_KEY_LEFT_ALT, GLFW_KEY_RIGHT_ALT         -> KeyEvent.VK_ALT;
            case GLFW_KEY_APOSTROPHE               -> KeyEvent.VK_QUOTE;
            case GLFW_KEY_GRAVE_ACCENT             -> KeyEvent.VK_BACK_QUOTE;
            default -> glfw >= GLFW_KEY_F1 && glfw <= GLFW_KEY_F12 ? KeyEvent.VK_F1 + glfw - GLFW_KEY_F1 : glfw;
        };
    }

    /**
     * The flag is kept even without a browser, so resume() can restore focus.
     */
    public void setInputFocus(boolean focused) {
        inputFocused = focused;
        if (browser != null) {
            browser.setFocus(focused);
        }
    }

    public boolean hasInputFocus() {
        return inputFocused;
    }

    // ---------------------------------------------------------------------
    // Zoom
    // ---------------------------------------------------------------------

    public void zoomIn() {
        setZoom(zoomLevel + ZOOM_STEP);
    }

    public void zoomOut() {
        setZoom(zoomLevel - ZOOM_STEP);
    }

    public void zoomReset() {
        setZoom(1.0);
    }

    /**
     * While suspended, the level is only stored; resume() reapplies it.
     */
    public void setZoom(double level) {
        zoomLevel = Math.max(ZOOM_MIN, Math.min(ZOOM_MAX, level));
        CefBrowser cef = cef();
        // The CEF level is log base 1.2 of the factor: 1.0 gives 0, 1.44 gives 2, 0.25 gives about
        // -7.6, and 3.0 about 6.03.
        if (!suspended && cef != null) {
            // CEF's internal zoom levels are logarithmic.
            cef.setZoomLevel(Math.log(zoomLevel) / Math.log(1.2));
        }
    }

    public double getZoom() {
        return zoomLevel;
    }

    // ---------------------------------------------------------------------
    // Find / search within page
    // ---------------------------------------------------------------------

    /** Finds text on the page. */
    public void find(String query, boolean forward, boolean findNext) {
        CefBrowser cef = cef();
        // Empty queries are ignored; a null query throws NullPointerException.
        if (suspended || cef == null || query.isEmpty()) {
            return;
        }
        // Arguments: (searchText, forward, matchCase, findNext)
        cef.find(query, forward, false, findNext);
    }

    public void stopFind() {
        CefBrowser cef = cef();
        if (suspended || cef == null) {
            return;
        }
        // true also clears the selection left by the last match.
        cef.stopFinding(true);
    }

    // ---------------------------------------------------------------------
    // Incognito tabs
    // ---------------------------------------------------------------------

    public boolean isIncognito() {
        return incognito;
    }

    // ---------------------------------------------------------------------
    // Suspension / tab sleeping
    // ---------------------------------------------------------------------

    /** Records this tab as just-used, resetting its idle timer. */
    public void markActive() {
        lastActiveAtMillis = System.currentTimeMillis();
    }

    /** Milliseconds since this tab was last marked active. */
    public long idleMillis() {
        return System.currentTimeMillis() - lastActiveAtMillis;
    }

    public boolean isSuspended() {
        return suspended;
    }

    /**
     * Closes this tab's {@link CefBrowser} to reclaim memory, remembering
     * its current URL so {@link #resume()} can navigate a fresh one back to it.
     *
     * @param recreateBrowser builds a brand-new browser handle navigated to the
     *                        given URL — called from {@link #resume()}
     */
    public void suspend(Function<String, BrowserEngine.BrowserHandle> recreateBrowser) {
        // A second suspend is ignored and keeps the first URL and factory.
        if (suspended) {
            return;
        }
        this.browserFactory = recreateBrowser;
        // Read before teardown and before suspended is set, so getUrl() still asks the live
        // browser; afterwards it would return about:blank.
        this.suspendedUrl = getUrl();
        LOGGER.debug("Suspending idle tab {} ({}) to reclaim memory", id, suspendedUrl);
        teardownBrowser();
        // Set last, after the browser is gone.
        suspended = true;
    }

    /**
     * Recreates the {@link CefBrowser} navigated back to the remembered URL from
     * {@link #suspend(java.util.function.Function)}.
     */
    public void resume() {
        if (!suspended) {
            return;
        }
        LOGGER.debug("Resuming suspended tab {} at {}", id, suspendedUrl);
        // New handlers go onto the new client. suspended must be false before setZoom, which skips
        // the CEF call while suspended.
        adopt(browserFactory.apply(suspendedUrl));
        suspended = false;
        markActive();
        setZoom(zoomLevel);
        if (inputFocused) {
            browser.setFocus(true);
        }
    }

    public void close() {
        // A suspended tab has no browser, so close() leaves it untouched and still suspended.
        if (browser == null) {
            return;
        }
        teardownBrowser();
    }

    /**
     * Closes the backing {@link CefBrowser}/{@link CefClient} and disposes the
     * frame bridge. Shared by {@link #close()} and
     * {@link #suspend(java.util.function.Function)}.
     */
    private void teardownBrowser() {
        // Each step has its own try, so a failing close still lets the bridge and client be
        // disposed; the fields are always nulled.
        try {
            if (browser != null) {
                browser.close(true);
            }
        } catch (Exception e) {
            LOGGER.warn("Error closing browser for tab {}", id, e);
        }
        try {
            if (bridge != null) {
                bridge.dispose();
            }
        } catch (Exception ignored) {
        }
        try {
            if (client != null) {
                client.dispose();
            }
        } catch (Exception ignored) {
        }
        // With these null, input, navigation and texture calls become no-ops.
        browser = null;
        client = null;
        bridge = null;
    }

    /** Marks the tab active when it becomes visible. */
    public void setVisible(boolean visible) {
        // Hiding a tab changes nothing; only showing it resets the idle timer.
        if (visible) {
            markActive();
        }
    }

    // ---------------------------------------------------------------------
    // Render integration
    // ---------------------------------------------------------------------

    public UUID getId() {
        return id;
    }

    /** Title reported by the page (falls back to "New Tab"). */
    public String getTitle() {
        return title;
    }

    /**
     * Current URL. While suspended, returns the URL recorded at suspend-time.
     */
    public String getUrl() {
        if (suspended) {
            return suspendedUrl;
        }
        CefBrowser cef = cef();
        // A closed tab reports about:blank.
        return cef != null ? cef.getURL() : "about:blank";
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isCrashed() {
        return crashed;
    }

    /** Marks the tab crashed. */
    void markCrashed() {
        // The only writer of crashed; nothing resets it.
        this.crashed = true;
    }

    /**
     * Texture id Minecraft should bind when drawing this page, or {@code null} if the
     * tab is suspended or has no bridge.
     */
    public class_2960 getTextureId() {
        // Null while suspended or after close(); hasFrame() relies on this.
        if (suspended || bridge == null) {
            return null;
        }
        return bridge.textureId();
    }

    /** Width of the current bridging surface, or 1 without a bridge. */
    public int surfaceWidth() {
        // 1 matches the smallest surface newBrowser creates.
        return bridge == null ? 1 : bridge.surfaceWidth();
    }

    /** Height of the current bridging surface, or 1 without a bridge. */
    public int surfaceHeight() {
        return bridge == null ? 1 : bridge.surfaceHeight();
    }

    /** True when a texture is available to draw. */
    public boolean hasFrame() {
        return getTextureId() != null;
    }
}
