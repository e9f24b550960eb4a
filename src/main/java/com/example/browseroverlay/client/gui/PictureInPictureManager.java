package com.example.browseroverlay.client.gui;

import com.example.browseroverlay.client.BrowserOverlayClient;
import com.example.browseroverlay.client.browser.BrowserTab;
import com.example.browseroverlay.client.config.OverlayConfig;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.lwjgl.glfw.GLFW;

/**
 * Manages pinned picture-in-picture windows and draws them as HUD overlays on
 * top of the game (rendered via Fabric's {@code HudRenderCallback}, so they
 * stay visible and interactive even with the overlay closed).
 *
 * <p>PiP windows hold live {@link BrowserTab}s, so the page keeps running.
 */
@Environment(EnvType.CLIENT)
public final class PictureInPictureManager {
    private static final PictureInPictureManager INSTANCE = new PictureInPictureManager();

    private final List<PictureInPictureWindow> windows = new ArrayList<>();

    /** Tabs whose PiP "back to tabs" button was clicked. The click only
     * queues them; the {@link OverlayScreen} drains the queue on init and on
     * each tick and adopts the tabs into its windows. */
    private final List<BrowserTab> pendingRestore = new ArrayList<>();

    /** The PiP window that last received a click; resize hotkeys target it. */
    private PictureInPictureWindow focusedWindow;

    /** Edge detection for the gameplay resize hotkeys. */
    private boolean growWasDown;
    private boolean shrinkWasDown;

    public static PictureInPictureManager get() {
        return INSTANCE;
    }

    private PictureInPictureManager() {}

    /**
     * Wires PiP rendering and input into Fabric's callbacks. PiP is drawn on
     * the HUD and after every screen; mouse clicks and releases it consumes
     * are kept from reaching the screen. The {@link OverlayScreen} is
     * excluded because it renders and routes PiP itself.
     */
    public void registerHooks() {
        // HUD drawing passes -1,-1, so cards show no hover and a title-bar drag does not follow
        // the mouse here; moves then come only from mouseDragged.
        HudRenderCallback.EVENT.register((guiGraphics, tickCounter) -> render(guiGraphics, -1, -1));

        ScreenEvents.AFTER_INIT.register(
                (client, screen, scaledWidth, scaledHeight) -> {
                    // The overlay draws and routes PiP itself; hooking it as well would paint
                    // cards twice and hit-test clicks twice.
                    if (screen instanceof OverlayScreen) {
                        return; // hosts its own windows (and renders PiP itself)
                    }
                    // Registered on the screen instance, so each newly initialized screen gets its
                    // own hooks.
                    ScreenEvents.afterRender(screen)
                            .register(
                                    (scr, guiGraphics, mouseX, mouseY, delta) -> {
                                        render(guiGraphics, mouseX, mouseY);
                                        // Paint the deferred tooltip above the
                                        // PiP windows drawn just above.
                                        Ui.flushTooltips(
                                                guiGraphics,
                                                guiGraphics.method_51421(),
                                                guiGraphics.method_51443());
                                    });
                    // Returning false cancels the screen's own handling, so a click a card
                    // consumes never reaches the screen beneath.
                    ScreenMouseEvents.allowMouseClick(screen)
                            .register(
                                    (scr, mouseX, mouseY, button) ->
                                            !mouseClicked(mouseX, mouseY, button, false));
                    ScreenMouseEvents.allowMouseRelease(screen)
                            .register(
                                    (scr, mouseX, mouseY, button) ->
                                            !mouseReleased(mouseX, mouseY, button));
                });

        // Gameplay-time hotkeys: PiP can stay open with the overlay closed, so
        // control+=/- resize while no screen is open (the overlay screen routes
        // the keys through its keyPressed instead - no double-handling).
        ClientTickEvents.END_CLIENT_TICK
                .register(this::pollGameplayResizeKeys);
    }

    /**
     * Gameplay-time resize hotkeys via GLFW polling with edge detection.
     */
    private void pollGameplayResizeKeys(class_310 client) {
        if (client.field_1755 != null || client.method_22683() == null) {
            return; // only while no screen is open
        }
        this.windows.removeIf(PictureInPictureWindow::isClosed);
        // With no cards there is nothing to resize, so the edge state is cleared and GLFW is not
        // polled.
        if (this.windows.isEmpty()) {
            this.growWasDown = false;
            this.shrinkWasDown = false;
            return;
        }

        long handle = client.method_22683().method_4490();
        // Either Control key counts.
        boolean ctrl =
                GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_LEFT_CONTROL) == GLFW.GLFW_PRESS
                        || GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_RIGHT_CONTROL) == GLFW.GLFW_PRESS;
        // Plain "=" or keypad "+" grows.
        boolean grow =
                ctrl
                        && (GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_EQUAL) == GLFW.GLFW_PRESS
                                || GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_KP_ADD) == GLFW.GLFW_PRESS);
        boolean shrink =
                ctrl
                        && (GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_MINUS) == GLFW.GLFW_PRESS
                                || GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_KP_SUBTRACT) == GLFW.GLFW_PRESS);

        // Edge detection: holding Control+= for 20 ticks grows the card once by RESIZE_STEP, not
        // 20 times.
        if (grow && !this.growWasDown) {
            resizeTargetPip(PictureInPictureWindow.RESIZE_STEP);
        }
        if (shrink && !this.shrinkWasDown) {
            // Shrinking divides by the same step, so one shrink undoes one grow, up to rounding
            // and the size minimums.
            resizeTargetPip(1f / PictureInPictureWindow.RESIZE_STEP);
        }
        this.growWasDown = grow;
        this.shrinkWasDown = shrink;
    }

    /** The hotkey target: the focused PiP window, or failing that the newest. */
    private void resizeTargetPip(float factor) {
        // A focused card that has since closed falls back to the newest card. The list is
        // non-empty here because the caller returns on empty after pruning.
        PictureInPictureWindow target =
                this.focusedWindow != null && !this.focusedWindow.isClosed()
                        ? this.focusedWindow
                        : this.windows.get(this.windows.size() - 1);
        target.resizeBy(factor);
    }

    public void render(class_332 guiGraphics, int mouseX, int mouseY) {
        // Closed cards are pruned and stale focus dropped every frame, before drawing.
        windows.removeIf(PictureInPictureWindow::isClosed);
        if (this.focusedWindow != null && this.focusedWindow.isClosed()) {
            this.focusedWindow = null;
        }
        // Later cards draw over earlier ones, matching the last-first hit order below.
        for (PictureInPictureWindow w : windows) {
            w.renderHud(guiGraphics, mouseX, mouseY);
        }
    }

    /** Pins a browser tab as a picture-in-picture window. */
    public PictureInPictureWindow shrinkToPip(BrowserTab tab) {
        OverlayConfig config = BrowserOverlayClient.getConfig();
        // Each new pin is offset by the current count so cards never stack
        // exactly on top of each other.
        int cascadeIndex = windows.size();
        // The count is taken before adding, so the first card gets index 0 and sits exactly in its
        // corner.
        PictureInPictureWindow pip =
                new PictureInPictureWindow(
                        tab,
                        config.pipWidth,
                        config.pipHeight,
                        config.pipCorner,
                        cascadeIndex);
        windows.add(pip);
        return pip;
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button, boolean doubled) {
        // Topmost (most recently pinned) first.
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (windows.get(i).mouseClicked(mouseX, mouseY, button, doubled)) {
                // The card that consumed the click becomes the target for keys and resize hotkeys.
                this.focusedWindow = windows.get(i);
                return true;
            }
        }
        return false;
    }

    /** Forwards mouse-up to every PiP window - completes drags started in one. */
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        boolean handled = false;
        // Every card sees the release, not just the first that takes it, so a drag ends even when
        // the mouse is let go over another card.
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (windows.get(i).mouseReleased(mouseX, mouseY, button)) {
                handled = true;
            }
        }
        return handled;
    }

    /** Routes drags (move-bar grabs and in-page drags) to the topmost card that takes them. */
    public boolean mouseDragged(double mouseX, double mouseY, int button) {
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (windows.get(i).mouseDragged(mouseX, mouseY, button)) {
                return true;
            }
        }
        return false;
    }

    /**
     * This is the live list, not a copy; changes made through it change what is drawn and
     * hit-tested.
     */
    public List<PictureInPictureWindow> getWindows() {
        return windows;
    }

    public void clearFocus() {
        this.focusedWindow = null;
    }

    /** True while a PiP window has keyboard focus. */
    public boolean hasKeyboardFocus() {
        // A closed card holding focus counts as no focus.
        return focusedWindow != null && !focusedWindow.isClosed();
    }

    public boolean keyPressed(int key, int modifiers) {
        // Short-circuits, so focusedWindow is non-null and open when it is called.
        return hasKeyboardFocus() && focusedWindow.keyPressed(key, modifiers);
    }

    public boolean keyReleased(int key, int modifiers) {
        return hasKeyboardFocus() && focusedWindow.keyReleased(key, modifiers);
    }

    public boolean charTyped(char chr) {
        return hasKeyboardFocus() && focusedWindow.charTyped(chr);
    }

    /** Queues a PiP->full restore for the overlay screen to pick up. */
    public void enqueueRestore(BrowserTab tab) {
        // Null tabs are dropped.
        if (tab != null) {
            pendingRestore.add(tab);
        }
    }

    /** Returns and clears the pending restores; called by the overlay screen. */
    public List<BrowserTab> drainPendingRestores() {
        if (pendingRestore.isEmpty()) {
            // The empty case returns an immutable list; callers must not add to the result.
            return List.of();
        }
        // A copy is handed out and the queue cleared, so tabs enqueued while the caller loops go
        // to the next drain, not into this list.
        List<BrowserTab> drained = new ArrayList<>(this.pendingRestore);
        this.pendingRestore.clear();
        return drained;
    }
}
