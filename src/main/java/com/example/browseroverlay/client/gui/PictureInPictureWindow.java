package com.example.browseroverlay.client.gui;

import com.example.browseroverlay.client.BrowserOverlayClient;
import com.example.browseroverlay.client.browser.BrowserEngine;
import com.example.browseroverlay.client.browser.BrowserTab;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

import org.lwjgl.glfw.GLFW;

/**
 * A single picture-in-picture browser card.
 *
 * <p>Styled as a self-contained "app window": a dark rounded card with a
 * softly rounded top, the current page title, vector icon buttons (shrink /
 * grow / restore / close) grouped at the top-right, and the page drawn via
 * {@link BrowserFrameRenderer}.
 *
 * <p>Drag the title bar to move; clicks and keys over the page go to the tab.
 * The <strong>grow</strong> ({@code +}) button — and the <strong>control +</strong> /
 * <strong>control -</strong> hotkeys, which work with the overlay screen
 * closed — scale the card about its center (20% per step).
 */
@Environment(EnvType.CLIENT)
public final class PictureInPictureWindow {
    /** Height of the title bar. */
    private static final int TITLE_BAR_H = 14;

    private static final int PIP_CORNER_RADIUS = 6;

    /** Resize factor applied by one grow/shrink button press or hotkey tap. */
    static final float RESIZE_STEP = 1.2f;
    /** Smallest width/height a resize may produce (a usable remnant of a card). */
    private static final int MIN_WIDTH = 120;

    private static final int MIN_HEIGHT = 70;

    private final BrowserTab tab;
    private final String corner;
    private final int cascadeIndex;

    private int x;
    private int y;
    private int width;
    private int height;
    private boolean positioned = false;
    private boolean dragging;
    private double dragOffsetX;
    private double dragOffsetY;
    private boolean closed = false;
    /** Last frame's screen size - so resize can clamp without a GuiGraphics. */
    private int lastScreenW = -1;

    private int lastScreenH = -1;

    public PictureInPictureWindow(
            BrowserTab tab,
            int width,
            int height,
            String corner,
            int cascadeIndex) {
        this.tab = tab;
        this.width = width;
        this.height = height;
        // Unknown corner strings also reach the default branch in positionInCorner, which is
        // bottom-right.
        this.corner = corner == null ? "bottom-right" : corner;
        // Negative indexes act as 0, meaning no stagger.
        this.cascadeIndex = Math.max(0, cascadeIndex);
        tab.markActive();
        // The page is sized to the body only; the title bar sits above it.
        tab.resize(width, height);
    }

    private void positionInCorner(int screenW, int screenH) {
        int margin = 12;
        // Stagger successive cards so they don't stack; the offset always moves
        // inward from the corner. `y` is the TOP of the body (the title bar
        // hangs above), so top corners leave room for the title bar.
        int off = this.cascadeIndex * 26;
        switch (this.corner) {
            case "top-left" -> {
                this.x = margin + off;
                // Top corners add TITLE_BAR_H so the bar's top, at y - 14, lands on the margin.
                this.y = margin + TITLE_BAR_H + off;
            }
            case "top-right" -> {
                this.x = screenW - this.width - margin - off;
                this.y = margin + TITLE_BAR_H + off;
            }
            case "bottom-left" -> {
                this.x = margin + off;
                this.y = screenH - this.height - margin - off;
            }
            default -> {
                this.x = screenW - this.width - margin - off;
                this.y = screenH - this.height - margin - off;
            }
        }
        this.positioned = true;
    }

    /** Button slot (far right = 1), width one title bar so slots tile cleanly. */
    private Ui.Box slot(int fromRight) {
        // Slot 1 starts at x + width - 14; the four slots take the rightmost 56 px of the bar.
        return new Ui.Box(this.x + this.width - fromRight * TITLE_BAR_H, this.y - TITLE_BAR_H, TITLE_BAR_H, TITLE_BAR_H);
    }

    /** Renders this card at its screen position. */
    public void renderHud(class_332 guiGraphics) {
        renderHud(guiGraphics, -1, -1);
    }

    /** Renders this card; {@code mouseX/Y} of -1 means "ignore hover". */
    public void renderHud(class_332 guiGraphics, int mouseX, int mouseY) {
        if (this.closed) {
            return;
        }

        // Recorded every frame; resizeBy and clampToScreen skip all screen limits until this has
        // run once.
        this.lastScreenW = guiGraphics.method_51421();
        this.lastScreenH = guiGraphics.method_51443();
        // Placement waits for the first frame, since the screen size is not known before it.
        if (!this.positioned) {
            positionInCorner(this.lastScreenW, this.lastScreenH);
        }
        // Only real mouse coordinates move the card; the HUD pass sends -1.
        if (this.dragging && mouseX >= 0 && mouseY >= 0) {
            this.x = (int) (mouseX - this.dragOffsetX);
            this.y = (int) (mouseY - this.dragOffsetY);
        }
        // A resize, a drag or a smaller screen may have pushed the card past an
        // edge - pull it back on screen.
        clampToScreen();

        class_327 font = class_310.method_1551().field_1772;
        float opacity = BrowserOverlayClient.getConfig().pipOpacity;
        int accent = Theme.resolve(BrowserOverlayClient.getConfig()).accent;
        int alpha = Math.max(0, Math.min(255, Math.round(255f * opacity)));
        // The title bar is softly transparent so the page shows through, but
        // floored well above the body so its icon buttons stay the operating
        // surface even at very low opacity.
        int barAlpha = Math.max(176, Math.round(230f * opacity));
        int backdrop = (alpha << 24);
        // Example: pipOpacity 0.5 gives a bar alpha of 115, raised to the floor of 176; at 1.0 it
        // is 230.
        int barColor = (barAlpha << 24) | 0x14161A;

        // Window chrome: soft rounded title bar over a rounded body.
        Draw.fillRoundedTop(guiGraphics, this.x, this.y - TITLE_BAR_H, this.x + this.width, this.y, PIP_CORNER_RADIUS, barColor);
        // Backdrop first, then the page on top of it.
        Draw.fillRounded(guiGraphics, this.x, this.y, this.x + this.width, this.y + this.height, PIP_CORNER_RADIUS, backdrop);
        // Accent line along the title bar's bottom row, where the page drawn below does not cover it.
        guiGraphics.method_25294(this.x, this.y - 1, this.x + this.width, this.y, Theme.withAlpha(accent, barAlpha));

        // Page content.
        BrowserFrameRenderer.draw(guiGraphics, this.tab, this.x, this.y, this.width, this.height, opacity);
        // Runs after the page so its corners are painted over the page, not under it.
        Draw.maskBottomCorners(guiGraphics, this.x, this.y, this.x + this.width, this.y + this.height, PIP_CORNER_RADIUS, backdrop);

        // Title text in the bar, leaving room for the four buttons.
        int titleMax = (this.width - 4 * TITLE_BAR_H) - 8;
        // Example: a 200 px card leaves 200 - 56 - 8 = 136 px for the title.
        guiGraphics.method_51433(font, Ui.ellipsize(this.tab.getTitle(), titleMax), this.x + 5, this.y - TITLE_BAR_H + 3, 0xFFF4F5F7, false);

        // Flat vector buttons grouped at the top-right in the order: shrink,
        // grow, restore, close. Every button gets a hover tooltip (queued via
        // Ui.queueTooltip, painted later by Ui.flushTooltips).
        int body = 0xFFB8BCC2;
        pipButton(guiGraphics, slot(4), mouseX, mouseY, PipIcon.SHRINK, body, "Shrink");
        pipButton(guiGraphics, slot(3), mouseX, mouseY, PipIcon.GROW, body, "Grow");
        pipButton(guiGraphics, slot(2), mouseX, mouseY, PipIcon.RESTORE, body, "Back to tabs");
        pipButton(guiGraphics, slot(1), mouseX, mouseY, PipIcon.CLOSE, 0xFFFF6B6B, "Close");
    }

    @Environment(EnvType.CLIENT)
    private enum PipIcon {
        SHRINK,
        GROW,
        RESTORE,
        CLOSE
    }

    private void pipButton(class_332 g, Ui.Box b, int mouseX, int mouseY, PipIcon icon, int baseColor, String tip) {
        boolean hover = b.contains(mouseX, mouseY);
        if (hover) {
            Draw.fillRounded(g, b.x() + 1, b.y() + 1, b.x() + b.w() - 1, b.y() + b.h() - 1, 3, 0x33FFFFFF);
        }
        int col = hover ? (icon == PipIcon.CLOSE ? 0xFFFF8A8A : 0xFFFFFFFF) : baseColor;
        int ix = b.x() + 2;
        int iy = b.y() + 2;
        // Icons are inset 2 px, so a 14 px slot gives a 10 px icon.
        int s = b.w() - 4;
        switch (icon) {
            case SHRINK -> Icons.minus(g, ix, iy, s, col);
            case GROW -> Icons.plus(g, ix, iy, s, col);
            case RESTORE -> Icons.expand(g, ix, iy, s, col);
            case CLOSE -> Icons.close(g, ix, iy, s, col);
        }
        if (hover && tip != null) {
            Ui.queueTooltip(b.cx(), b.y(), tip);
        }
    }

    /**
     * @return true if the click was consumed. The title bar handles window
     *     drags and the shrink / grow / restore / close buttons; anywhere else
     *     forwards to the page.
     */
    public boolean mouseClicked(double mx, double my, int button, boolean doubled) {
        if (this.closed) {
            return false;
        }
        if (!contains(mx, my)) {
            return false;
        }
        if (my < this.y) {
            // Title bar: buttons flank the right, drag moves the card.
            if (mx >= this.x + this.width - TITLE_BAR_H) {
                // These bands run right to left and mirror slot(1)..slot(4) in renderHud: close,
                // restore, grow, shrink. Moving a button means changing both places.
                close();
            } else if (mx >= this.x + this.width - 2 * TITLE_BAR_H) {
                requestRestore();
            } else if (mx >= this.x + this.width - 3 * TITLE_BAR_H) {
                resizeBy(RESIZE_STEP);
            } else if (mx >= this.x + this.width - 4 * TITLE_BAR_H) {
                resizeBy(1f / RESIZE_STEP);
            } else {
                this.dragging = true;
                this.dragOffsetX = mx - this.x;
                this.dragOffsetY = my - this.y;
            }
            // Button clicks and drag starts are all consumed.
            return true;
        }
        // A click on the page gives the tab input focus, then sends coordinates relative to the
        // body's top-left.
        tab.setInputFocus(true);
        tab.onMouseClickedLocal((int) (mx - this.x), (int) (my - this.y), button, doubled);
        return true;
    }

    /** Ends a drag on the title bar. @return true if a drag was in progress or the release landed on the card. */
    public boolean mouseReleased(double mx, double my, int button) {
        boolean wasDragging = this.dragging;
        // Cleared before the hit test, so a release anywhere ends a drag. Outside the card, the
        // release counts as handled only if a drag was running.
        this.dragging = false;
        if (!contains(mx, my)) {
            return wasDragging;
        }
        // Releasing over the page: let the engine see the matching mouse-up.
        if (my >= this.y) {
            // Releases over the title bar are not forwarded to the page.
            tab.onMouseReleasedLocal((int) (mx - this.x), (int) (my - this.y), button);
        }
        return true;
    }

    /** Drag = move the card; over the page = in-page drag tracking. */
    public boolean mouseDragged(double mx, double my, int button) {
        if (this.dragging) {
            this.x = (int) (mx - this.dragOffsetX);
            this.y = (int) (my - this.dragOffsetY);
            // Moves are clamped as they happen, so the card cannot be dragged off screen.
            clampToScreen();
            return true;
        }
        if (contains(mx, my) && my >= this.y) {
            // Only motion is forwarded; the button is not passed to the page.
            tab.onMouseMoved((int) (mx - this.x), (int) (my - this.y));
            return true;
        }
        return false;
    }

    /**
     * Grow (factor {@code > 1}) or shrink ({@code < 1}) the card: width/height
     * scale about the CENTER, so a resize never teleports the window, then the
     * card is pulled back on screen.
     */
    public void resizeBy(float factor) {
        if (this.closed) {
            return;
        }
        int cx = this.x + this.width / 2;
        int cy = this.y + this.height / 2;
        // Example: 300x160 grown by 1.2 becomes 360x192; shrunk by 1/1.2 it becomes 250x133.
        // Nothing goes below 120x70.
        int newW = Math.max(MIN_WIDTH, Math.round(this.width * factor));
        int newH = Math.max(MIN_HEIGHT, Math.round(this.height * factor));
        // Before the first frame only the minimums apply. The height cap leaves room for the title
        // bar.
        if (this.lastScreenW > 0 && this.lastScreenH > 0) {
            newW = Math.min(newW, this.lastScreenW);
            newH = Math.min(newH, this.lastScreenH - TITLE_BAR_H);
        }
        // At a limit the size is unchanged, so position and page size are left alone.
        if (newW == this.width && newH == this.height) {
            return;
        }
        this.width = newW;
        this.height = newH;
        // Re-centred on the old centre; integer halving can shift it by 1 px.
        this.x = cx - this.width / 2;
        this.y = cy - this.height / 2;
        clampToScreen();
        tab.resize(this.width, this.height);
    }

    /**
     * Pulls the card fully on-screen: clamps its size to the last seen screen
     * (re-sizing the page if that changed it), then clamps its position so the
     * title bar and body stay visible.
     */
    private void clampToScreen() {
        // Before the first frame there is no screen size to clamp against.
        if (this.lastScreenW <= 0 || this.lastScreenH <= 0) {
            return;
        }
        int prevW = this.width;
        int prevH = this.height;
        // On a screen narrower than MIN_WIDTH the minimum wins, the card overhangs, and x is
        // pinned to 0 below.
        this.width = Math.max(MIN_WIDTH, Math.min(this.width, this.lastScreenW));
        this.height = Math.max(MIN_HEIGHT, Math.min(this.height, this.lastScreenH - TITLE_BAR_H));
        this.x = Math.max(0, Math.min(this.x, this.lastScreenW - this.width));
        // y is at least TITLE_BAR_H so the title bar stays on screen.
        this.y = Math.max(TITLE_BAR_H, Math.min(this.y, this.lastScreenH - this.height));
        // The page is resized only when the size actually changed.
        if (this.width != prevW || this.height != prevH) {
            this.tab.resize(this.width, this.height);
        }
    }

    public boolean keyPressed(int key, int modifiers) {
        if (this.closed) {
            return false;
        }
        // control + =/- while the card has focus (the hotkeys also work with
        // no PiP focus and no screen open - see pollGameplayResizeKeys).
        boolean ctrl = (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;
        // Control is read from the event's modifier bits, not by polling as the gameplay hotkeys
        // do.
        if (ctrl && (key == GLFW.GLFW_KEY_EQUAL || key == GLFW.GLFW_KEY_KP_ADD)) {
            resizeBy(RESIZE_STEP);
            return true;
        }
        if (ctrl && (key == GLFW.GLFW_KEY_MINUS || key == GLFW.GLFW_KEY_KP_SUBTRACT)) {
            resizeBy(1f / RESIZE_STEP);
            return true;
        }
        // Every other key goes to the page and is reported consumed, so while a card has focus
        // nothing later in the routing sees it.
        tab.onKeyPressed(key, modifiers);
        return true;
    }

    public boolean keyReleased(int key, int modifiers) {
        if (this.closed) {
            return false;
        }
        tab.onKeyReleased(key, modifiers);
        return true;
    }

    public boolean charTyped(char chr) {
        if (this.closed) {
            return false;
        }
        tab.onCharTyped(chr);
        return true;
    }

    private boolean contains(double mx, double my) {
        // Edges are inclusive, and the area includes the title bar.
        return mx >= this.x && mx <= this.x + this.width && my >= this.y - TITLE_BAR_H && my <= this.y + this.height;
    }

    /**
     * "Back to tabs" button: closes the card without closing its tab and
     * queues the tab in the manager for the overlay screen to adopt.
     */
    private void requestRestore() {
        if (this.closed) {
            return;
        }
        // Marked closed before enqueueing, so a second click cannot queue the tab twice. The tab
        // itself stays open.
        this.closed = true;
        PictureInPictureManager.get().enqueueRestore(this.tab);
    }

    /** Closes the card and its tab. */
    public void close() {
        // Unlike requestRestore, this also closes the tab.
        this.closed = true;
        BrowserEngine.get().closeTab(this.tab);
    }

    public boolean isClosed() {
        return this.closed;
    }
}
