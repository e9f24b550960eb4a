package com.example.browseroverlay.client.gui;

import com.example.browseroverlay.client.BrowserOverlayClient;
import com.example.browseroverlay.client.browser.BrowserEngine;
import com.example.browseroverlay.client.browser.BrowserTab;
import com.example.browseroverlay.client.config.OverlayConfig;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * The full-screen overlay hosting one or more {@link BrowserWindow}s. Windows
 * are rendered <em>and</em> receive input here.
 *
 * State machine:
 * <ul>
 *   <li>initialized (engine started, windows reparented to this screen)
 *   <li>open - user interacts with windows; closing may be requested
 *   <li>closing - a short fade-out, after which the screen returns to the
 *       previous screen
 * </ul>
 */
@Environment(EnvType.CLIENT)
public final class OverlayScreen extends class_437 {
    private static final long FADE_MS = 180L;

    private final class_437 previousScreen;
    private final List<BrowserWindow> windows = BrowserWindowManager.get().windows();
    private final long openedAt = System.currentTimeMillis();
    private boolean closing = false;
    private long closeRequestedAt = -1;

    public OverlayScreen(class_437 previousScreen) {
        super(class_2561.method_43470("Browser Overlay"));
        this.previousScreen = previousScreen;
    }

    @Override
    protected void method_25426() {
        OverlayConfig config = BrowserOverlayClient.getConfig();
        BrowserEngine engine = BrowserEngine.get();
        engine.initialize(config);

        // Reparent existing windows to this screen so clicks route to us.
        for (BrowserWindow w : windows) {
            // Windows kept from an earlier opening point at the old screen until this runs.
            w.setParentScreen(this);
        }

        // Pending restores are adopted before the default-window check, so a restored tab takes
        // the place of the homepage window.
        drainPipRestores();

        // Open a default window if none exist yet.
        ensureDefaultWindow();
    }

    private void ensureDefaultWindow() {
        // Skipped during the fade, so closing the last window does not spawn a replacement.
        if (closing) return;
        // The tick calls this too, so the default window appears on the first tick after the
        // engine becomes available.
        if (windows.isEmpty() && BrowserEngine.get().isAvailable()) {
            windows.add(new BrowserWindow(this, BrowserOverlayClient.getConfig().homepage, 80, 60, 900, 600));
            windows.get(windows.size() - 1).focusActiveTabForInput();
        }
    }

    /** Returns PiP-restored tabs to the overlay as full windows. */
    private void drainPipRestores() {
        for (BrowserTab tab : PictureInPictureManager.get().drainPendingRestores()) {
            restoreFromPip(tab);
        }
    }

    public BrowserWindow openNewWindow(String url) {
        BrowserWindow w = new BrowserWindow(this, url, 120, 90, 900, 600);
        windows.add(w);
        return w;
    }

    /** Opens a separate window whose first tab is an incognito session. */
    public BrowserWindow openNewIncognitoWindow() {
        BrowserWindow w =
                new BrowserWindow(
                        this, BrowserOverlayClient.getConfig().homepage, 140, 110, 900, 600, true);
        windows.add(w);
        return w;
    }

    public void restoreFromPip(BrowserTab tab) {
        // Adopt the live tab into an existing window (or create a fresh one).
        if (!windows.isEmpty()) {
            // The last window is the topmost one.
            windows.get(windows.size() - 1).adoptTab(tab);
        } else {
            windows.add(new BrowserWindow(this, tab, 150, 120, 900, 600));
        }
    }

    public void closeWindow(BrowserWindow window) {
        // Disposed before removal; removing the last window starts the fade-out.
        window.dispose();
        windows.remove(window);
        if (windows.isEmpty()) {
            requestClose();
        }
    }

    public void bringToFront(BrowserWindow window) {
        // Moving a window to the end makes it drawn last and hit-tested first; a window not in the
        // list is not added.
        if (windows.remove(window)) {
            windows.add(window);
        }
    }

    public void requestClose() {
        // Repeated requests keep the first timestamp, so the fade never restarts.
        if (!closing) {
            closing = true;
            closeRequestedAt = System.currentTimeMillis();
        }
    }

    // ---- animation ----

    private float currentAlpha() {
        // Both phases take FADE_MS. Opening: 90 ms after openedAt gives linear 0.5, eased to
        // 0.875; from 180 ms on it stays at 1. Closing runs the same curve backwards and is
        // floored at 0.
        long now = System.currentTimeMillis();
        float linear;
        if (closing) {
            linear = Math.max(0f, 1f - (now - closeRequestedAt) / (float) FADE_MS);
        } else {
            linear = Math.min(1f, (now - openedAt) / (float) FADE_MS);
        }
        return easeOutCubic(linear);
    }

    /** Ease-out cubic: fast start, gentle settle. */
    private static float easeOutCubic(float t) {
        // t=0 gives 0, t=1 gives 1, t=0.5 gives 0.875, so most of the change happens early.
        float u = 1f - t;
        return 1f - u * u * u;
    }

    // ---- lifecycle ----

    @Override
    public void method_25393() {
        // Drained every tick as well, because a PiP card can be restored while this screen is
        // already open.
        drainPipRestores();
        // Once the full FADE_MS has passed, the previous screen is shown and the rest of the tick
        // is skipped, so windows are not ticked after leaving.
        if (closing && System.currentTimeMillis() - closeRequestedAt >= FADE_MS) {
            field_22787.method_1507(previousScreen);
            return;
        }
        ensureDefaultWindow();
        for (BrowserWindow w : windows) {
            w.tick();
        }
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float delta) {
        float alpha = currentAlpha();

        // Translucent backdrop so the game faintly shows through.
        OverlayConfig config = BrowserOverlayClient.getConfig();
        // The backdrop follows the fade. For example, backdropOpacity 0.5 at full alpha gives
        // (int) 127.5 = 127 in the top byte, over black RGB.
        int backdropAlpha = (int) (255 * config.backdropOpacity * alpha);
        guiGraphics.method_25294(0, 0, this.field_22789, this.field_22790, (backdropAlpha << 24) | 0x000000);

        // Without the engine only the backdrop and a status line are drawn; windows, PiP cards and
        // queued tooltips are skipped.
        if (!BrowserEngine.get().isAvailable()) {
            renderEngineStatus(guiGraphics);
            return;
        }

        // List order is paint order: the last window is drawn last and sits on top. The reverse
        // loops in the input handlers rely on this.
        for (BrowserWindow w : windows) {
            w.render(guiGraphics, mouseX, mouseY, delta, alpha * config.defaultOpacity);
        }

        // PiP is drawn after the windows so it sits above them, matching its first-hit input
        // routing.
        PictureInPictureManager.get().render(guiGraphics, mouseX, mouseY);

        // One flush at the end paints every deferred tooltip (app chrome and
        // any PiP overlay that ran just before this) above all windows.
        Ui.flushTooltips(guiGraphics, this.field_22789, this.field_22790);
    }

    private void renderEngineStatus(class_332 g) {
        // An init error takes precedence; with none, the engine is reported as still starting.
        String message =
                BrowserEngine.get().getInitError() != null
                        ? "Browser engine failed to start: " + BrowserEngine.get().getInitError()
                        : "Starting browser engine...";
        g.method_25300(this.field_22793, message, this.field_22789 / 2, this.field_22790 / 2, 0xFFFFFFFF);
    }

    // ---- input routing (topmost window first) ----

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Pinned PiP windows sit on top of the overlay, so they get first hit.
        if (PictureInPictureManager.get().mouseClicked(mouseX, mouseY, button, false)) {
            return true;
        }
        // Reverse order so the topmost (last drawn) window wins the click.
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (windows.get(i).mouseClicked(mouseX, mouseY, button, false)) {
                // A window that takes the click also takes keyboard focus from PiP, whose key
                // handlers otherwise run before the windows'.
                PictureInPictureManager.get().clearFocus();
                return true;
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (PictureInPictureManager.get().mouseReleased(mouseX, mouseY, button)) {
            return true;
        }
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (windows.get(i).mouseReleased(mouseX, mouseY, button)) {
                return true;
            }
        }
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dx, double dy) {
        if (PictureInPictureManager.get().mouseDragged(mouseX, mouseY, button)) {
            return true;
        }
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (windows.get(i).mouseDragged(mouseX, mouseY, button, dx, dy)) {
                return true;
            }
        }
        return super.method_25403(mouseX, mouseY, button, dx, dy);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (windows.get(i).mouseScrolled(mouseX, mouseY, verticalAmount)) {
                return true;
            }
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (PictureInPictureManager.get().keyPressed(keyCode, modifiers)) {
            return true;
        }
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (windows.get(i).keyPressed(keyCode, modifiers)) {
                return true;
            }
        }
        // ESC is consumed by the address bar or find bar it closes; otherwise it reaches the
        // page unconsumed, and ESC closes the overlay.
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_16803(int keyCode, int scanCode, int modifiers) {
        if (PictureInPictureManager.get().keyReleased(keyCode, modifiers)) {
            return true;
        }
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (windows.get(i).keyReleased(keyCode, modifiers)) {
                return true;
            }
        }
        return super.method_16803(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (PictureInPictureManager.get().charTyped(chr)) {
            return true;
        }
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (windows.get(i).charTyped(chr)) {
                return true;
            }
        }
        return super.method_25400(chr, modifiers);
    }

    @Override
    public void method_25419() {
        // Starts the fade instead of switching screens at once; the tick switches after FADE_MS.
        requestClose();
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25432() {
        // Windows are left alive; they're reparented when the overlay next opens.
    }
}
