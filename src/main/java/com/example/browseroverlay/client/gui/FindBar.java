package com.example.browseroverlay.client.gui;

import com.example.browseroverlay.client.browser.BrowserTab;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
final class FindBar {
    private static final int CHAR_W = 6;

    private final StringBuilder query = new StringBuilder();
    private boolean visible = false;
    private int caret = 0;
    /**
     * currentMatch is shown as is next to matchCount and is only meaningful once a result has been
     * reported.
     */
    private int matchCount = -1;   // -1 = unknown / not yet reported
    private int currentMatch = -1;

    void open() {
        visible = true;
    }

    /**
     * matchCount and currentMatch are kept here, so a reopened bar shows the last reported counter
     * until a new result arrives.
     */
    void close(BrowserTab tab) {
        visible = false;
        query.setLength(0);
        caret = 0;
        if (tab != null) tab.stopFind();
    }

    boolean isVisible() {
        return visible;
    }

    void reportResult(int matchCount, int currentMatch) {
        this.matchCount = matchCount;
        this.currentMatch = currentMatch;
    }

    /** Renders the find bar across the given width, starting at {@code y}. */
    void render(class_332 guiGraphics, int x, int y, int width, Theme theme, int alpha) {
        if (!visible) return;
        int barHeight = 22;
        guiGraphics.method_25294(x, y, x + width, y + barHeight, Theme.withAlpha(theme.navBarBg, alpha));
        guiGraphics.method_25294(x, y, x + width, y + 1, Theme.withAlpha(theme.accent, alpha));

        int textCol = theme.light ? 0xFF1A1D21 : 0xFFE8EAED;
        boolean empty = query.length() == 0;
        String display = empty ? "Find in page…  (Enter = next, Shift+Enter = prev, Esc = close)" : query.toString();
        guiGraphics.method_51433(Ui.font(), display, x + 6, y + 7,
                empty ? Theme.withAlpha(theme.mutedTextColor, alpha) : Theme.withAlpha(textCol, alpha), false);

        if (!empty) {
            // The caret is clamped 60 px short of the right edge, which leaves room for the
            // right-aligned counter.
            int caretX = Math.min(x + 6 + Ui.caretX(query.toString(), caret), x + width - 60);
            guiGraphics.method_25294(caretX, y + 5, caretX + 1, y + barHeight - 5, Theme.withAlpha(theme.accent, alpha));
        }

        // Match counter — right-aligned, muted. "i/n" once a result has been reported,
        // nothing while the count is unknown.
        String counter = matchCount < 0 ? "" : (currentMatch + "/" + matchCount);
        if (!counter.isEmpty()) {
            int cw = Ui.textWidth(counter);
            guiGraphics.method_51433(Ui.font(), counter, x + width - cw - 8, y + 7,
                    Theme.withAlpha(theme.mutedTextColor, alpha), false);
        }
    }

    /** Handles a key while the find bar is focused. Returns true if consumed. */
    boolean keyPressed(BrowserTab tab, int keyCode, int modifiers) {
        if (!visible) return false;
        // Shift only changes the search direction on Enter.
        boolean shift = (modifiers & GLFW.GLFW_MOD_SHIFT) != 0;
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            close(tab);
            return true;
        }
        // Enter, like text edits, passes true as the last find argument: a follow-up search that
        // moves to the next match (false would start over at the first).
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) { // next / prev match
            if (tab != null) tab.find(query.toString(), !shift, true);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_LEFT) { if (caret > 0) caret--; return true; }
        if (keyCode == GLFW.GLFW_KEY_RIGHT) { if (caret < query.length()) caret++; return true; }
        if (keyCode == GLFW.GLFW_KEY_HOME) { caret = 0; return true; }
        if (keyCode == GLFW.GLFW_KEY_END) { caret = query.length(); return true; }
        // Backspace at caret 0 and Delete at the end fall through to the final return, so they are
        // still consumed.
        if (keyCode == GLFW.GLFW_KEY_BACKSPACE && caret > 0) {
            query.deleteCharAt(caret - 1);
            caret--;
            if (tab != null) tab.find(query.toString(), true, true);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_DELETE && caret < query.length()) {
            query.deleteCharAt(caret);
            if (tab != null) tab.find(query.toString(), true, true);
            return true;
        }
        // Every key is consumed while the bar is open, so none leak to the page or game behind it.
        return true; // swallow other keys while focused
    }

    /** Handles typed characters. Returns true if consumed. */
    boolean charTyped(BrowserTab tab, char chr) {
        if (!visible) return false;
        // Characters are inserted at the caret without filtering, and each edit re-runs the
        // search.
        query.insert(caret, chr);
        caret++;
        if (tab != null) tab.find(query.toString(), true, true);
        return true;
    }
}
