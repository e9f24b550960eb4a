package com.example.browseroverlay.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Small UI primitives: per-control hover/pressed state, button backgrounds and icon colors,
 * font-accurate text fit + caret placement, and a styled single-line tooltip queue.
 *
 * <p>Everything here is pure (no game state) except the tooltip queue, which is drawn and
 * cleared by {@link #flushTooltips}.
 */
@Environment(EnvType.CLIENT)
final class Ui {

    private Ui() {}

    /** Interaction state of a control, resolved from the cursor each frame. */
    @Environment(EnvType.CLIENT)
    enum State { IDLE, HOVER, PRESSED }

    /** A clickable rectangle used for hit-testing. */
    @Environment(EnvType.CLIENT)
    record Box(int x, int y, int w, int h) {
        boolean contains(double mx, double my) {
            // Right and bottom edges are exclusive, so two boxes sharing an edge never both
            // contain the same point.
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }

        /**
         * Integer division, so an odd width rounds the center down.
         */
        int cx() { return x + w / 2; }

        int cy() { return y + h / 2; }
    }

    static State stateFor(Box b, double mouseX, double mouseY, boolean pressed) {
        if (!b.contains(mouseX, mouseY)) return State.IDLE;
        // The press flag only matters while the cursor is inside the box.
        return pressed ? State.PRESSED : State.HOVER;
    }

    /**
     * A rounded pill behind a button that reacts to state. IDLE draws nothing.
     */
    static void buttonBg(net.minecraft.class_332 g, Box b, State state, Theme theme, int alpha) {
        switch (state) {
            case HOVER -> Draw.fillRounded(g, b.x, b.y, b.x + b.w, b.y + b.h, 3,
                    Theme.withAlpha(theme.hoverBg, alpha));
            case PRESSED -> Draw.fillRounded(g, b.x, b.y, b.x + b.w, b.y + b.h, 3,
                    Theme.withAlpha(theme.pressedBg, alpha));
            default -> {
            }
        }
    }

    /** Icon ink for a state — muted at rest, full text on hover, accent while pressed. */
    static int iconColor(State state, Theme theme, int alpha) {
        int base = switch (state) {
            case IDLE -> theme.mutedTextColor;
            case HOVER -> theme.textColor;
            case PRESSED -> theme.accent;
        };
        return Theme.withAlpha(base, alpha);
    }

    /* ---------- font-accurate text fit + caret placement ---------- */

    static net.minecraft.class_327 font() {
        return net.minecraft.class_310.method_1551().field_1772;
    }

    /** Pixel width of {@code s} in the vanilla font. */
    static int textWidth(String s) {
        return font().method_1727(s);
    }

    /**
     * The longest prefix of {@code s} that fits {@code maxWidthPx}, marking the cut with a
     * trailing ellipsis. Measured in real font pixels.
     */
    static String ellipsize(String s, int maxWidthPx) {
        net.minecraft.class_327 f = font();
        if (s == null) return "";
        if (f.method_1727(s) <= maxWidthPx) return s;
        String ell = "…";
        int ellW = f.method_1727(ell);
        // If even the ellipsis does not fit, the result is an empty string.
        if (maxWidthPx <= ellW) return "";
        int end = s.length();
        while (end > 0 && f.method_1727(s.substring(0, end)) + ellW > maxWidthPx) end--;
        return s.substring(0, end) + ell;
    }

    /** Pixel x of a caret placed at {@code caret} in {@code text}. */
    static int caretX(String text, int caret) {
        // The caret is clamped to 0..length, so an out-of-range index lands at either end of the
        // text.
        caret = Math.max(0, Math.min(caret, text.length()));
        return textWidth(text.substring(0, caret));
    }

    /* ---------- styled, single-line tooltip queue ---------- */

    @Environment(EnvType.CLIENT)
    private record Tip(int x, int y, String text) {}

    /**
     * A single static queue shared by every caller; entries stay in it until flushTooltips runs.
     */
    private static final List<Tip> TIPS = new ArrayList<>();

    /**
     * Queues a tooltip for the next {@link #flushTooltips}. Null or empty text is ignored.
     */
    static void queueTooltip(int anchorX, int anchorY, String text) {
        if (text == null || text.isEmpty()) return;
        TIPS.add(new Tip(anchorX, anchorY, text));
    }

    /** Draws every queued tooltip above its anchor, then clears the queue. */
    static void flushTooltips(net.minecraft.class_332 g, int screenW, int screenH) {
        if (TIPS.isEmpty()) return;
        net.minecraft.class_327 f = font();
        for (Tip t : TIPS) {
            int w = f.method_1727(t.text()) + 8;
            int h = 12;
            int x = t.x();
            // The tooltip is 12 px tall and sits 3 px above its anchor.
            int y = t.y() - h - 3;
            // The tooltip is pulled in from the right edge first and then the left. If it is wider
            // than the screen, it ends up at x = 0.
            if (x + w > screenW) x = screenW - w;
            if (x < 0) x = 0;
            if (y < 0) y = t.y() + 6; // no room above → drop below
            Draw.fillRounded(g, x, y, x + w, y + h, 3, 0xF01B1D21);
            Draw.strokeRounded(g, x, y, x + w, y + h, 3, 0x40FFFFFF);
            g.method_51433(f, t.text(), x + 4, y + 2, 0xFFF4F5F7, false);
        }
        // The queue is cleared after drawing, so each queued tip appears for exactly one flush.
        TIPS.clear();
    }

}
