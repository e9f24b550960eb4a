/*
 * Runs one floating browser window inside an overlay screen. It keeps a list of live browser tabs
 * and draws a title bar, a tab strip, a navigation bar, an optional find bar and one or two page
 * panes, then routes mouse and keyboard input to them. Geometry is recomputed from x, y, width and
 * height on every call, so drawing, hit-testing and tabAt share the same helper methods and stay
 * in step. activeTabIndex, splitTabIndex and focusedInputTab are the shared state. Every change to
 * tabs, split mode, window size or find-bar visibility is followed by syncTabVisibility and
 * syncContentSize, so browser visibility and pixel sizes match what is drawn. tick resumes tabs
 * shown in a pane and suspends hidden idle ones, and dispose closes every tab's browser.
 */
package com.example.browseroverlay.client.gui;

import com.example.browseroverlay.client.BrowserOverlayClient;
import com.example.browseroverlay.client.browser.BrowserEngine;
import com.example.browseroverlay.client.browser.BrowserTab;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import org.lwjgl.glfw.GLFW;

/**
 * A single draggable/resizable browser window with a full browser-UI layer:
 * - title bar (globe icon, page title, settings/split/PiP buttons)
 * - rounded tab strip (dynamic widths, hover highlight, close buttons)
 * - navigation bar (back/forward/reload/home + address bar)
 * - content area (browser frame, split view, or a suspended placeholder)
 * - edge and corner resizing, bottom-corner mask so content never hides the rounded rim
 */
@Environment(EnvType.CLIENT)
public final class BrowserWindow {

    // --- Layout constants ----------------------------------------------------
    private static final int TITLE_BAR_HEIGHT = 28;
    private static final int TAB_STRIP_HEIGHT = 26;
    private static final int NAV_BAR_HEIGHT   = 28;
    /**
     * The title bar, tab strip and nav bar stack to 28 + 26 + 28 = 82 px. Everything that places
     * page content or maps clicks to it offsets by this sum, plus the find bar's 22 px while that
     * bar is open.
     */
    private static final int CHROME_HEIGHT    = TITLE_BAR_HEIGHT + TAB_STRIP_HEIGHT + NAV_BAR_HEIGHT;
    private static final int CORNER_RADIUS    = 8;
    private static final int FIND_BAR_HEIGHT  = 22;

    private static final int    RESIZE_CORNER    = 16;    // corner grab area (drawn size)
    private static final int    RESIZE_EDGE      = 5;     // invisible hit thickness, not drawn
    /**
     * This is the floor for both mouse resizing and clampToScreen, and clampToScreen keeps these
     * minimums even on a screen smaller than them.
     */
    private static final int    MIN_WIDTH        = 300;
    private static final int    MIN_HEIGHT       = 200;
    // --- State ---------------------------------------------------------------
    private OverlayScreen parent;
    /**
     * Order here is the strip's left-to-right order. activeTabIndex and splitTabIndex are
     * positions in this list, so they must be re-derived whenever an entry is removed.
     */
    private final List<BrowserTab> tabs = new ArrayList<>();
    /**
     * Kept in range while any tab exists, because getActiveTab reads it without a bounds check.
     */
    private int activeTabIndex = 0;

    /**
     * Window origin and size in GUI coordinates; x and y are the top-left of the rounded body,
     * title bar included.
     */
    private int x, y, width, height;
    private boolean dragging = false;
    private boolean resizing = false;
    private int resizeMode = 0; // 1 = right, 2 = bottom, 3 = corner
    /**
     * Distance from the window's top-left to the grab point, so the window moves without its title
     * bar jumping to the cursor.
     */
    private double dragOffsetX, dragOffsetY;

    private final AddressBar addressBar = new AddressBar(this);
    private final FindBar findBar = new FindBar();
    /**
     * Fixed for the window's lifetime. It is passed to every tab this window creates or recreates,
     * and it adds a suffix to the title.
     */
    private final boolean incognito;

    /** Tab strip index displayed on the right in split view; -1 = no split. */
    private int splitTabIndex = -1;
    /** The tab that receives key/char input. */
    private BrowserTab focusedInputTab;

    /**
     * Delegates to the full constructor with incognito off.
     */
    public BrowserWindow(OverlayScreen parent, String initialUrl, int x, int y, int width, int height) {
        this(parent, initialUrl, x, y, width, height, false);
    }

    public BrowserWindow(OverlayScreen parent, String initialUrl, int x, int y, int width, int height,
                         boolean incognito) {
        this.parent = parent;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.incognito = incognito;
        // This must run after the size fields are set, because openTab sizes the new browser from
        // paneWidth and contentHeightPx. The findBar field is already built, since field
        // initializers run before this body.
        openTab(initialUrl);
    }

    /** Builds a window around an already-created live tab. */
    public BrowserWindow(OverlayScreen parent, BrowserTab existingTab, int x, int y, int width, int height) {
        this.parent = parent;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        // Privacy mode follows the adopted tab, so tabs opened later in this window match it.
        this.incognito = existingTab.isIncognito();
        tabs.add(existingTab);
        // Runs the same visibility, sizing and input-focus sync as a freshly opened tab, without
        // creating a browser.
        setActiveTab(0);
    }

    // --- Tabs ----------------------------------------------------------------
    public BrowserTab openTab(String url) {
        // The browser is created at the left pane's current size and set to the configured default
        // zoom before it becomes active. An open split view stays, because the new last index can
        // never equal the existing split index.
        BrowserEngine engine = BrowserEngine.get();
        BrowserTab tab = engine.createTab(url, paneWidth(), contentHeightPx(), true, incognito);
        tab.setZoom(BrowserOverlayClient.getConfig().defaultZoom);
        tabs.add(tab);
        setActiveTab(tabs.size() - 1);
        syncContentSize();
        return tab;
    }

    /** Adds an already-created live tab to this window. */
    public void adoptTab(BrowserTab tab) {
        // Unlike openTab, this creates nothing and leaves the tab's zoom as it was.
        tabs.add(tab);
        setActiveTab(tabs.size() - 1);
        syncContentSize();
    }

    /**
     * Any out-of-range index, including -1, or the active index clears split view. For example,
     * with three tabs and tab 1 active, both setSplitTab(1) and setSplitTab(3) end the split. Pane
     * widths change either way, so both sync calls follow.
     */
    public void setSplitTab(int index) {
        if (index >= 0 && index < tabs.size() && index != activeTabIndex) {
            splitTabIndex = index;
        } else {
            splitTabIndex = -1;
        }
        syncTabVisibility();
        syncContentSize();
    }

    public void toggleSplitView() {
        if (splitTabIndex >= 0) {
            setSplitTab(-1); // closing split view
        } else if (tabs.size() > 1) {
            // Pairs the active tab with the next one, wrapping around: with three tabs and tab 2
            // active, tab 0 goes to the right pane.
            setSplitTab((activeTabIndex + 1) % tabs.size());
        }
        // Single-tab split is a no-op.
    }

    public boolean isSplitView() {
        return splitTabIndex >= 0;
    }

    public void closeTab(int index) {
        if (index < 0 || index >= tabs.size()) return;
        // The engine closes the browser before the entry is dropped. Removing the last tab asks
        // the parent screen to close the whole window and skips index repair.
        BrowserEngine.get().closeTab(tabs.get(index));
        tabs.remove(index);
        if (tabs.isEmpty()) {
            parent.closeWindow(this);
            return;
        }
        reconcileIndicesAfterRemoval(index);
    }

    /** Remove a tab WITHOUT closing its browser. */
    private void detachTab(int index) {
        // Same removal path as closeTab, but the browser is left running for whoever took it over,
        // as with picture-in-picture.
        if (index < 0 || index >= tabs.size()) return;
        tabs.remove(index);
        if (tabs.isEmpty()) {
            parent.closeWindow(this);
            return;
        }
        reconcileIndicesAfterRemoval(index);
    }

    private void reconcileIndicesAfterRemoval(int removedIndex) {
        // Tabs to the right of the removed slot shift down by one, so an index above it follows
        // them. Example: tabs A B C D, with C active (2) and D split (3); removing B gives active
        // 1 and split 2, which are still C and D.
        if (removedIndex < activeTabIndex) activeTabIndex--;
        // Covers removing the active tab when it was last: with four tabs and active 3, removing
        // tab 3 leaves active at 3, which is then clamped to 2.
        activeTabIndex = Math.max(0, Math.min(activeTabIndex, tabs.size() - 1));
        // The right pane's own tab is gone, so nothing is left to show there.
        if (splitTabIndex == removedIndex) {
            splitTabIndex = -1;
        } else if (removedIndex < splitTabIndex) {
            splitTabIndex--;
        }
        // Final guard: split view never points past the end and never duplicates the left pane.
        if (splitTabIndex >= tabs.size() || splitTabIndex == activeTabIndex) {
            splitTabIndex = -1;
        }
        syncTabVisibility();
        syncContentSize();
    }

    private void setActiveTab(int index) {
        // Showing the right pane's tab on the left would show one tab in both panes, so split
        // view ends, as it does when a removal makes the two collide.
        if (index == splitTabIndex) splitTabIndex = -1;
        // Visibility, sizes and input focus all follow the new active tab, so switching tabs also
        // moves keyboard input to it.
        this.activeTabIndex = index;
        syncTabVisibility();
        syncContentSize();
        focusInput(getActiveTab());
    }

    /** Give keyboard/char input to one tab; every other tab's text fields lose focus. */
    private void focusInput(BrowserTab target) {
        // Null is allowed: it removes focus from every tab while the address bar or find bar takes
        // the keyboard.
        focusedInputTab = target;
        for (BrowserTab t : tabs) {
            t.setInputFocus(t == target);
        }
    }

    /** The tab that should receive key/char input: the focused one if visible, else the active tab. */
    private BrowserTab inputTarget() {
        // A remembered tab that is no longer in either pane, for example after a tab switch, loses
        // its claim, and the active tab gets the input instead.
        if (focusedInputTab != null && (focusedInputTab == getActiveTab() || focusedInputTab == getSplitTab())) {
            return focusedInputTab;
        }
        return getActiveTab();
    }

    /** Gives key/char input to the active tab. */
    public void focusActiveTabForInput() {
        focusInput(getActiveTab());
    }

    private void syncTabVisibility() {
        for (int i = 0; i < tabs.size(); i++) {
            boolean shouldBeVisible = (i == activeTabIndex) || (i == splitTabIndex);
            // Suspended tabs are skipped and keep whatever visibility they had; tick resumes any
            // that sit in a pane.
            if (!tabs.get(i).isSuspended()) {
                tabs.get(i).setVisible(shouldBeVisible);
            }
        }
    }

    public BrowserTab getActiveTab() {
        // Relies on activeTabIndex staying in range; returns null only when no tab is left.
        return tabs.isEmpty() ? null : tabs.get(activeTabIndex);
    }

    public BrowserTab getSplitTab() {
        // Range-checked, so a stale split index yields null rather than an exception.
        return (splitTabIndex >= 0 && splitTabIndex < tabs.size()) ? tabs.get(splitTabIndex) : null;
    }

    private int contentTop() {
        // Screen y where page content starts: 82 px of chrome below y, plus 22 more while the find
        // bar is shown.
        return y + CHROME_HEIGHT + (findBar.isVisible() ? FIND_BAR_HEIGHT : 0);
    }

    private int contentHeightPx() {
        // Never below 1, so a browser never gets a zero or negative height. For example, a height
        // of 400 gives 318, or 296 with the find bar open.
        return Math.max(1, height - CHROME_HEIGHT - (findBar.isVisible() ? FIND_BAR_HEIGHT : 0));
    }

    private int paneWidth() {
        // Width of the left (active) pane. Width 600 in split view gives 299; the right pane takes
        // the other 299, and the remaining 2 px hold the divider.
        return splitTabIndex >= 0 ? Math.max(1, width / 2 - 1) : Math.max(1, width);
    }

    private void syncContentSize() {
        int h = contentHeightPx();
        BrowserTab active = getActiveTab();
        // Suspended tabs have no live browser to resize; tick resizes them when they resume.
        if (active != null && !active.isSuspended()) {
            active.resize(paneWidth(), h);
        }
        BrowserTab split = getSplitTab();
        if (split != null && !split.isSuspended()) {
            // The right pane takes what remains after the left half. Width 601 gives half 300, so
            // the left pane is 299 and the right pane is 300, matching what render draws.
            split.resize(Math.max(1, width - width / 2 - 1), h);
        }
    }

    /** Housekeeping: resume visible tabs, suspend hidden ones that have been idle too long. */
    public void tick() {
        // Read on every tick, so a config change takes effect without reopening the window.
        int suspendMinutes = BrowserOverlayClient.getConfig().tabSuspendMinutes;
        // Zero or a negative value turns off suspending hidden tabs; a tab that slept before is
        // still resumed once shown.
        // The long literal makes the product long, so large minute counts cannot overflow int.
        long suspendAfterMillis = suspendMinutes * 60_000L;

        // Each tab falls into one of three cases: shown in a pane (resume it or keep it awake),
        // hidden and idle past the limit (suspend it), or left alone.
        for (int i = 0; i < tabs.size(); i++) {
            BrowserTab tab = tabs.get(i);
            boolean pinnedVisible = (i == activeTabIndex) || (i == splitTabIndex);
            if (pinnedVisible) {
                if (tab.isSuspended()) {
                    tab.resume();
                    // The window may have been resized while the tab slept, so it is fitted to the
                    // current pane on resume.
                    tab.resize(paneWidth(), contentHeightPx());
                }
                // Visible tabs must never start their idle clock, so a passively
                // watched tab is not suspended while the user is looking at it.
                else {
                    tab.markActive();
                }
            } else if (suspendMinutes > 0 && !tab.isSuspended() && tab.idleMillis() > suspendAfterMillis) {
                // A setting of 10, for example, suspends a tab after more than 600,000 ms idle.
                // The left-pane size captured here is the size the recreated browser starts with
                // when the tab later resumes.
                int contentWidth = paneWidth();
                int contentHeight = contentHeightPx();
                // The tab keeps a factory instead of a browser. On resume, the factory is given
                // the URL and rebuilds the browser through the engine with this window's privacy
                // mode.
                tab.suspend(url -> BrowserEngine.get().recreateBrowserForResume(
                        url, true, contentWidth, contentHeight, incognito));
            }
        }
    }

    // --- Geometry helpers ----------------------------------------------------
    private Ui.Box settingsBox()   { return new Ui.Box(x + width - 22 * 3 - 2, y + 4, 20, 20); }
    /**
     * Three 20 px buttons on a 22 px pitch, measured from the right edge and 4 px below the top:
     * settings at x+width-68, split at -46, picture-in-picture at -24.
     */
    private Ui.Box splitBox()      { return new Ui.Box(x + width - 22 * 2 - 2, y + 4, 20, 20); }
    private Ui.Box pipBox()        { return new Ui.Box(x + width - 22 - 2, y + 4, 20, 20); }

    private int navY() { return y + TITLE_BAR_HEIGHT + TAB_STRIP_HEIGHT; }
    private static final int NAV_BTN = 22;
    /**
     * Nav buttons sit 23 px apart starting at x+5; indices 0 to 3 are back, forward, reload and
     * home.
     */
    private Ui.Box navBtnBox(int i) { return new Ui.Box(x + 5 + i * (NAV_BTN + 1), navY() + 3, NAV_BTN, NAV_BTN); }
    /**
     * The address bar starts 5 px after the home button: x+5+3*23+22+5 = x+101.
     */
    private int addressLeft()  { return navBtnBox(3).x() + NAV_BTN + 5; }
    private int addressRight() { return x + width - 6; }

    private int tabsY() { return y + TITLE_BAR_HEIGHT; }
    private static final int NEW_TAB_W = 22;
    private static final int MAX_TAB_W = 168;
    private int tabWidth() {
        int area = width - 8 - NEW_TAB_W;
        // Tabs share the strip minus its margins and the new-tab button, capped at 168 px each.
        // Width 600 leaves 570, so three tabs get 168 each and five get 114.
        return Math.max(1, Math.min(MAX_TAB_W, area / Math.max(1, tabs.size())));
    }
    /**
     * Each box is 2 px narrower than its slot to leave a gap, and 23 px tall inside the 26 px
     * strip.
     */
    private Ui.Box tabBox(int i) { return new Ui.Box(x + 4 + i * tabWidth(), tabsY() + 3, tabWidth() - 2, TAB_STRIP_HEIGHT - 3); }
    private static final int TAB_CLOSE = 13;
    private Ui.Box tabCloseBox(int i) {
        Ui.Box t = tabBox(i);
        // A 13 px square, 2 px from the tab's right edge and centred vertically; in a 23 px tab it
        // sits 5 px down.
        return new Ui.Box(t.x() + t.w() - TAB_CLOSE - 2, t.y() + (t.h() - TAB_CLOSE) / 2, TAB_CLOSE, TAB_CLOSE);
    }
    /**
     * Placed right after the last tab slot, so it shifts whenever tabs are added or removed.
     */
    private Ui.Box newTabBox() { return new Ui.Box(x + 4 + tabs.size() * tabWidth() + 2, tabsY() + 4, NEW_TAB_W - 2, NEW_TAB_W - 2); }

    // --- Rendering -----------------------------------------------------------
    public void render(class_332 g, int mouseX, int mouseY, float delta, float opacity) {
        // The theme is resolved from config every frame, so theme changes show at once.
        Theme theme = Theme.resolve(BrowserOverlayClient.getConfig());
        // Most fills use 242 scaled by opacity, for example 121 at opacity 0.5. The shadow, border
        // and highlights scale their own alpha instead.
        int alpha = (int) (242 * opacity);

        // Keep the window fully on-screen after resolution / GUI-scale changes.
        clampToScreen(g.method_51421(), g.method_51443());

        // Drop shadow behind the window.
        Draw.dropShadow(g, x, y, x + width, y + height, CORNER_RADIUS, Theme.scaleAlpha(theme.shadow, opacity));

        // Window body (rounded, translucent).
        Draw.fillRounded(g, x, y, x + width, y + height, CORNER_RADIUS, Theme.withAlpha(theme.windowBg, alpha));
        // Draw order matters: body, chrome bars, find bar, page content, then the corner mask and
        // grip last, each painting over what came before.
        Draw.strokeRounded(g, x, y, x + width, y + height, CORNER_RADIUS, Theme.scaleAlpha(theme.border, opacity));

        renderTitleBar(g, theme, alpha, mouseX, mouseY);
        renderTabStrip(g, tabsY(), theme, alpha, mouseX, mouseY);
        renderNavBar(g, navY(), theme, alpha, mouseX, mouseY);

        // The find bar fills the band just below the nav bar, which is why contentTop adds its
        // height while it is open.
        int findBarY = navY() + NAV_BAR_HEIGHT;
        if (findBar.isVisible()) {
            findBar.render(g, x, findBarY, width, theme, alpha);
        }

        int contentY = contentTop();
        int contentHeight = contentHeightPx();
        if (splitTabIndex >= 0) {
            // The left pane ends at half-1 and the right pane starts at half+1. The 2 px divider
            // between them is drawn after both panes, so with width 600 each pane is 299 px.
            int half = width / 2;
            renderTabTexture(g, getActiveTab(), x, contentY, half - 1, contentHeight, theme);
            renderTabTexture(g, getSplitTab(), x + half + 1, contentY, width - half - 1, contentHeight, theme);
            // Divider line between panes.
            g.method_25294(x + half - 1, contentY, x + half + 1, contentY + contentHeight, Theme.withAlpha(theme.accent, alpha));
        } else {
            // Without a split, the active tab fills the full width.
            renderTabTexture(g, getActiveTab(), x, contentY, width, contentHeight, theme);
        }

        // The content area is square-cornered; paint the window body color across the
        // bottom corners so the browser frame never pokes past the rounded rim.
        Draw.maskBottomCorners(g, x, y, x + width, y + height, CORNER_RADIUS, theme.windowBg);

        // Drawn after the mask so the mask cannot cover it.
        renderResizeGrip(g, theme, alpha, mouseX, mouseY);
    }

    private void renderTitleBar(class_332 g, Theme theme, int alpha, int mouseX, int mouseY) {
        // The top corners follow the window's radius. The band's bottom edge is square because the
        // tab strip continues directly below.
        Draw.fillRoundedTopGradient(g, x, y, x + width, y + TITLE_BAR_HEIGHT, CORNER_RADIUS,
                Theme.withAlpha(theme.titleBarBgTop, alpha), Theme.withAlpha(theme.titleBarBg, alpha));
        // Top-edge highlight.
        g.method_25294(x + CORNER_RADIUS, y, x + width - CORNER_RADIUS, y + 1,
                Theme.scaleAlpha(theme.topHighlight, alpha / 255f));
        // The highlight and the separator pass alpha/255 as a 0..1 factor, so they fade together
        // with the body.
        g.method_25294(x, y + TITLE_BAR_HEIGHT - 1, x + width, y + TITLE_BAR_HEIGHT,
                Theme.scaleAlpha(theme.border, alpha / 255f));

        // Globe icon + page title.
        Icons.globe(g, x + 7, y + 8, 12, Theme.withAlpha(theme.accent, alpha));
        // activeTitle falls back to a fixed name for a blank or missing title, and private windows
        // add a suffix.
        String title = activeTitle() + (incognito ? "  \u2022  Private" : "");
        // Title space runs from x+24, just past the globe, to 8 px before the settings button;
        // ellipsize trims the text to fit.
        int titleRight = settingsBox().x() - 8;
        g.method_51433(font(), Ui.ellipsize(title, titleRight - (x + 24)), x + 24, y + 10,
                Theme.withAlpha(theme.textColor, alpha), false);

        iconButton(g, settingsBox(), mouseX, mouseY, theme, alpha, Icon.SETTINGS, false, "Settings");
        iconButton(g, splitBox(), mouseX, mouseY, theme, alpha, Icon.SPLIT, isSplitView(), "Split view");
        iconButton(g, pipBox(), mouseX, mouseY, theme, alpha, Icon.PIP, false, "Picture-in-picture");
    }

    /**
     * Selects which glyph iconButton draws; every constant has a case in its switch.
     */
    @Environment(EnvType.CLIENT)
    private enum Icon { BACK, FORWARD, RELOAD, HOME, SETTINGS, SPLIT, PIP, PLUS, CLOSE }

    /** A small rounded icon button with the standard state overlay + optional tooltip. */
    private void iconButton(class_332 g, Ui.Box b, int mouseX, int mouseY, Theme theme, int alpha,
                            Icon icon, boolean active, String tip) {
        // The active flag forces the pressed look, which the split button uses to show that split
        // view is on. Other buttons take their normal or hover state from the mouse.
        Ui.State state = active ? Ui.State.PRESSED : Ui.stateFor(b, mouseX, mouseY, false);
        Ui.buttonBg(g, b, state, theme, alpha);

        int col = Ui.iconColor(state, theme, alpha);
        // The glyph is inset 2 px on each side, so a 20 px button draws a 16 px icon.
        int ix = b.x() + 2, iy = b.y() + 2, s = b.w() - 4;
        switch (icon) {
            case BACK -> Icons.back(g, ix, iy, s, col);
            case FORWARD -> Icons.forward(g, ix, iy, s, col);
            case RELOAD -> Icons.reload(g, ix, iy, s, col);
            case HOME -> Icons.home(g, ix, iy, s, col);
            case SETTINGS -> Icons.settings(g, ix, iy, s, col);
            case SPLIT -> Icons.split(g, ix, iy, s, col);
            case PIP -> Icons.pip(g, ix, iy, s, col);
            case PLUS -> Icons.plus(g, ix, iy, s, col);
            case CLOSE -> Icons.close(g, ix, iy, s, col);
        }
        // Only a hovered button queues its tooltip, and only when it has text.
        if (state == Ui.State.HOVER && tip != null) {
            Ui.queueTooltip(b.cx(), b.y(), tip);
        }
    }

    /** A small triangular resize grip in the bottom-right corner (highlighted over a resize zone). */
    private void renderResizeGrip(class_332 g, Theme theme, int alpha, int mouseX, int mouseY) {
        // Lights up whenever the cursor is over any resize zone, not only the corner.
        boolean hot = resizeEdgeAt(mouseX, mouseY) != 0;
        int c = Theme.withAlpha(hot ? theme.accent : theme.mutedTextColor, alpha);
        int rx = x + width, ry = y + height;
        // Six dots forming a triangle in the corner.
        for (int row = 0; row < 3; row++) {
            // Row r has r+1 dots, six in all, on a 3 px pitch stepping up and left from 3 px
            // inside the corner, so they form a triangle against the bottom-right.
            for (int col = 0; col <= row; col++) {
                int px = rx - 3 - col * 3;
                int py = ry - 3 - (row - col) * 3;
                g.method_25294(px, py, px + 2, py + 2, c);
            }
        }
    }

    private static class_327 font() {
        return class_310.method_1551().field_1772;
    }

    /**
     * Falls back to a fixed name when there is no tab or the title is null or whitespace.
     */
    private String activeTitle() {
        BrowserTab t = getActiveTab();
        if (t == null) return "Overcast";
        String tt = t.getTitle();
        return (tt == null || tt.isBlank()) ? "Overcast" : tt;
    }

    private void renderTabStrip(class_332 g, int tabsY, Theme theme, int alpha, int mouseX, int mouseY) {
        for (int i = 0; i < tabs.size(); i++) {
            Ui.Box tb = tabBox(i);
            boolean isActive = (i == activeTabIndex);
            boolean isSplit = (i == splitTabIndex);
            boolean hovered = tb.contains(mouseX, mouseY);

            // Active wins over hover, so hovering the active tab does not change its colour.
            int bg = isActive ? theme.tabActiveBg : hovered ? theme.hoverBg : theme.tabInactiveBg;
            Draw.fillRoundedTop(g, tb.x(), tb.y(), tb.x() + tb.w(), tb.y() + tb.h(), 5, Theme.withAlpha(bg, alpha));

            // Active tab gets a thicker accent underline; split-secondary a thin one.
            if (isActive) {
                // A 2 px accent line tops the active tab and a 1 px line tops the right pane's
                // tab, each inset 5 px from the sides.
                g.method_25294(tb.x() + 5, tb.y(), tb.x() + tb.w() - 5, tb.y() + 2, Theme.withAlpha(theme.accent, alpha));
            } else if (isSplit) {
                g.method_25294(tb.x() + 5, tb.y(), tb.x() + tb.w() - 5, tb.y() + 1, Theme.withAlpha(theme.accent, alpha));
            }

            BrowserTab t = tabs.get(i);
            int glyphC = Theme.withAlpha(isActive ? theme.textColor : theme.mutedTextColor, alpha);
            // A small accent square replaces the globe while the page loads.
            if (t.isLoading()) {
                g.method_25294(tb.x() + 6, tb.y() + tb.h() / 2 - 1, tb.x() + 9, tb.y() + tb.h() / 2 + 2, Theme.withAlpha(theme.accent, alpha));
            } else {
                Icons.globe(g, tb.x() + 5, tb.y() + (tb.h() - 9) / 2, 9, glyphC);
            }

            // The suspended label wins over loading; a null title becomes an empty label below.
            String label = t.isSuspended() ? "Suspended" : t.isLoading() ? "Loading\u2026" : t.getTitle();
            int labelX = tb.x() + 17;
            // The label fits between 17 px in and the close button: a 166 px tab allows
            // 166-13-6-17 = 130 px.
            int labelMax = (tb.x() + tb.w() - TAB_CLOSE - 6) - labelX;
            g.method_51433(font(), Ui.ellipsize(label == null ? "" : label, labelMax), labelX,
                    tb.y() + (tb.h() - 8) / 2, Theme.withAlpha(isActive ? theme.textColor : theme.mutedTextColor, alpha), false);

            // Close button: shown only while the tab or the button is hovered.
            Ui.Box cb = tabCloseBox(i);
            if (hovered || cb.contains(mouseX, mouseY)) {
                Ui.State cs = Ui.stateFor(cb, mouseX, mouseY, false);
                Ui.buttonBg(g, cb, cs, theme, alpha);
                Icons.close(g, cb.x() + 2, cb.y() + 2, cb.w() - 4, Ui.iconColor(cs, theme, alpha));
            }
        }
        Ui.Box nb = newTabBox();
        iconButton(g, nb, mouseX, mouseY, theme, alpha, Icon.PLUS, false, "New tab");
    }

    private void renderNavBar(class_332 g, int navY, Theme theme, int alpha, int mouseX, int mouseY) {
        g.method_25294(x, navY, x + width, navY + NAV_BAR_HEIGHT, Theme.withAlpha(theme.navBarBg, alpha));

        iconButton(g, navBtnBox(0), mouseX, mouseY, theme, alpha, Icon.BACK, false, "Back");
        iconButton(g, navBtnBox(1), mouseX, mouseY, theme, alpha, Icon.FORWARD, false, "Forward");
        iconButton(g, navBtnBox(2), mouseX, mouseY, theme, alpha, Icon.RELOAD, false, "Reload");
        iconButton(g, navBtnBox(3), mouseX, mouseY, theme, alpha, Icon.HOME, false, "Home");

        // The address bar spans from addressLeft to 6 px short of the right edge, inset 4 px top
        // and bottom.
        addressBar.render(g, addressLeft(), navY + 4, addressRight(), navY + NAV_BAR_HEIGHT - 4, alpha, theme);
    }

    private void renderTabTexture(class_332 g, BrowserTab tab, int cx, int cy, int cw, int ch, Theme theme) {
        // Nothing is drawn for a missing tab or an empty pane.
        if (tab == null || cw <= 0 || ch <= 0) return;
        boolean drew = BrowserFrameRenderer.draw(g, tab, cx, cy, cw, ch);
        // When the frame renderer reports nothing drawn, a flat placeholder in a light or dark
        // shade (by theme) gets a centred hint; a click there resumes the tab through tick.
        if (!drew) {
            g.method_25294(cx, cy, cx + cw, cy + ch, theme.light ? 0xFFE9EBEE : 0xFF0E0F12);
            g.method_25300(font(), "Tab suspended \u2014 click to resume", cx + cw / 2, cy + ch / 2 - 4, theme.mutedTextColor);
        }
    }

    // --- Input ---------------------------------------------------------------
    public boolean mouseClicked(double mx, double my, int button, boolean doubled) {
        // Clicks outside the window return false at once. Every click inside returns true from
        // here on, so it never falls through to anything underneath.
        if (!contains(mx, my)) return false;

        // Title bar: its three buttons are checked first, and a click anywhere else on the bar
        // starts a move.
        if (my < y + TITLE_BAR_HEIGHT) { // title bar
            if (settingsBox().contains(mx, my))      { openSettings(); return true; }
            if (splitBox().contains(mx, my))         { toggleSplitView(); return true; }
            if (pipBox().contains(mx, my))           {
                BrowserTab active = getActiveTab();
                if (active != null) {
                    // The tab goes to the picture-in-picture manager first, then leaves this
                    // window without its browser being closed. If it was the only tab, the window
                    // closes.
                    PictureInPictureManager.get().shrinkToPip(active);
                    detachTab(activeTabIndex);
                }
                return true;
            }
            dragging = true;
            dragOffsetX = mx - x;
            dragOffsetY = my - y;
            bringToFront();
            return true;
        }

        // Resize zones are tested before the tab strip and nav bar, so the 5 px right-edge strip
        // takes priority along the window's side.
        int edge = resizeEdgeAt(mx, my);
        if (edge != 0) {
            resizing = true;
            resizeMode = edge;
            bringToFront();
            return true;
        }

        // Bands are tested from the top down, each bound adding the next bar's height: tab strip,
        // nav bar, then the find bar, whose clicks are swallowed.
        if (my < y + TITLE_BAR_HEIGHT + TAB_STRIP_HEIGHT) {
            addressBar.unfocus();
            handleTabStripClick(mx, my);
            return true;
        }
        if (my < y + CHROME_HEIGHT) {
            handleNavBarClick(mx, my);
            return true;
        }
        if (my < contentTop()) {
            return true; // find bar
        }
        addressBar.unfocus();
        int[] local = new int[2];
        // local receives the click in pane coordinates; see tabAt.
        BrowserTab tab = tabAt(mx, my, local);
        if (tab != null) {
            if (tab.isSuspended()) {
                // tick resumes every tab in a pane, the clicked one included. The click itself is
                // not passed on to the page.
                tick(); // resume runs in tick
            } else {
                focusInput(tab); // keyboard now follows this pane
                tab.onMouseClickedLocal(local[0], local[1], button, doubled);
            }
        }
        // Only content-area clicks reach this point. Tab-strip and nav-bar clicks return earlier
        // without raising the window.
        bringToFront();
        return true;
    }

    private BrowserTab tabAt(double mx, double my, int[] localOut) {
        // Page content starts below the title bar, tab strip, nav bar and find bar.
        int top = contentTop();
        // Returns null above the content top, so callers skip forwarding to a tab.
        if (my < top) return null;
        // In split view, x at or past half+1 maps to the right pane with its own origin; the
        // divider and everything left of it go to the active tab. With width 600, mx = x+310 gives
        // local x 9 in the split tab.
        if (splitTabIndex >= 0) {
            int half = width / 2;
            if (mx >= x + half + 1) {
                localOut[0] = (int) (mx - (x + half + 1));
                localOut[1] = (int) (my - top);
                return getSplitTab();
            }
        }
        // Local coordinates are relative to the pane's top-left, which is what the tab's mouse
        // methods receive.
        localOut[0] = (int) (mx - x);
        localOut[1] = (int) (my - top);
        return getActiveTab();
    }

    public boolean mouseReleased(double mx, double my, int button) {
        // Drag and resize end on any release, even outside the window, so a move cannot stick
        // after the button is let go elsewhere.
        dragging = false;
        resizing = false;
        resizeMode = 0;
        int[] local = new int[2];
        // The release is forwarded only over a pane; the return value tells the caller whether
        // this window took it.
        BrowserTab tab = contains(mx, my) ? tabAt(mx, my, local) : null;
        if (tab != null) {
            tab.onMouseReleasedLocal(local[0], local[1], button);
            return true;
        }
        return false;
    }

    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (dragging) {
            // No clamping happens here; the next render's clampToScreen pulls the window back
            // on-screen.
            x = (int) (mx - dragOffsetX);
            y = (int) (my - dragOffsetY);
            return true;
        }
        if (resizing) {
            // Bit 1 sets the width and bit 2 the height, both for the corner. Size is measured
            // from the fixed top-left to the cursor and floored at 300 by 200.
            if ((resizeMode & 1) != 0) width = Math.max(MIN_WIDTH, (int) (mx - x));
            if ((resizeMode & 2) != 0) height = Math.max(MIN_HEIGHT, (int) (my - y));
            // Browser sizes follow every drag step.
            syncContentSize();
            return true;
        }
        int[] local = new int[2];
        // With no move or resize in progress, a drag over a pane reaches that tab as mouse motion.
        BrowserTab tab = contains(mx, my) ? tabAt(mx, my, local) : null;
        if (tab != null) {
            tab.onMouseMoved(local[0], local[1]);
            return true;
        }
        return false;
    }

    public boolean mouseScrolled(double mx, double my, double amount) {
        int[] local = new int[2];
        // Scrolling goes to whichever pane is under the cursor, not to the tab with input focus.
        BrowserTab tab = contains(mx, my) ? tabAt(mx, my, local) : null;
        if (tab != null) {
            tab.onMouseScrolled(local[0], local[1], amount);
            return true;
        }
        return false;
    }

    public boolean keyPressed(int keyCode, int modifiers) {
        // Routing order: a focused address bar takes every key, then an open find bar, then the
        // window's Ctrl shortcuts, and the page last.
        if (addressBar.isFocused()) {
            return addressBar.keyPressed(keyCode, modifiers);
        }
        BrowserTab tab = getActiveTab();
        boolean ctrl = (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;

        if (findBar.isVisible()) {
            boolean consumed = findBar.keyPressed(tab, keyCode, modifiers);
            // If the key closed the find bar, the content area grows back by 22 px.
            if (!findBar.isVisible()) syncContentSize();
            return consumed;
        }
        if (ctrl && keyCode == GLFW.GLFW_KEY_F) {
            findBar.open();
            syncContentSize();
            focusInput(null); // the find bar owns typing now
            return true;
        }
        // Zoom shortcuts act on the active tab even when the right pane has input focus. Both the
        // main-row keys and the keypad keys are accepted.
        if (ctrl && (keyCode == GLFW.GLFW_KEY_EQUAL || keyCode == GLFW.GLFW_KEY_KP_ADD)) {
            if (tab != null) tab.zoomIn();
            return true;
        }
        if (ctrl && (keyCode == GLFW.GLFW_KEY_MINUS || keyCode == GLFW.GLFW_KEY_KP_SUBTRACT)) {
            if (tab != null) tab.zoomOut();
            return true;
        }
        if (ctrl && keyCode == GLFW.GLFW_KEY_0) {
            if (tab != null) tab.zoomReset();
            return true;
        }

        // All other keys go to the input tab, which may be the right pane.
        BrowserTab target = inputTarget();
        if (target == null) return false;
        target.onKeyPressed(keyCode, modifiers);
        // Esc reaches the page too, but is left unconsumed so the overlay still closes on it.
        return keyCode != GLFW.GLFW_KEY_ESCAPE;
    }

    public boolean keyReleased(int keyCode, int modifiers) {
        // While the address bar or find bar owns the keyboard, key releases never reach a tab.
        if (addressBar.isFocused() || findBar.isVisible()) return true;
        // Releases go to the same target as presses.
        BrowserTab tab = inputTarget();
        if (tab != null) {
            tab.onKeyReleased(keyCode, modifiers);
            return true;
        }
        return false;
    }

    public boolean charTyped(char chr) {
        // Typed characters follow the same owners as keys: the address bar, then the find bar
        // searching the active tab, then the input tab.
        if (addressBar.isFocused()) {
            return addressBar.charTyped(chr);
        }
        if (findBar.isVisible()) {
            return findBar.charTyped(getActiveTab(), chr);
        }
        BrowserTab tab = inputTarget();
        if (tab != null) {
            tab.onCharTyped(chr);
            return true;
        }
        return false;
    }

    // --- Zones ---------------------------------------------------------------
    private void handleTabStripClick(double mx, double my) {
        // The new-tab button is tested first; it opens the configured homepage.
        if (newTabBox().contains(mx, my)) {
            openTab(BrowserOverlayClient.getConfig().homepage);
            return;
        }
        for (int i = 0; i < tabs.size(); i++) {
            if (!tabBox(i).contains(mx, my)) continue;
            // The close box lies inside the tab box, so it is checked before the click can
            // activate the tab.
            if (tabCloseBox(i).contains(mx, my)) closeTab(i);
            else setActiveTab(i);
            return;
        }
    }

    private void handleNavBarClick(double mx, double my) {
        BrowserTab tab = getActiveTab();
        // With no tab, the address bar cannot take focus from here either.
        if (tab == null) return;
        // Each button first drops address-bar focus, so later keys stop going to the address bar.
        if (navBtnBox(0).contains(mx, my)) { addressBar.unfocus(); tab.goBack(); return; }
        if (navBtnBox(1).contains(mx, my)) { addressBar.unfocus(); tab.goForward(); return; }
        if (navBtnBox(2).contains(mx, my)) { addressBar.unfocus(); tab.reload(); return; }
        if (navBtnBox(3).contains(mx, my)) { addressBar.unfocus(); tab.navigate(BrowserOverlayClient.getConfig().homepage); return; }
        // Clicks in the 5 px gap between the home button and addressLeft do nothing.
        if (mx >= addressLeft()) {
            addressBar.focus(); // everything to the right of Home focuses the address bar,
            focusInput(null);   // which owns the keyboard from now
        }
    }

    /** Bitmask: 1 = right edge, 2 = bottom edge, 3 = corner grip. 0 = no resize. */
    private int resizeEdgeAt(double mx, double my) {
        if (my < y + TITLE_BAR_HEIGHT) return 0; // title bar is for moving
        // The 16 px corner square wins. Otherwise the 5 px strips along the right and bottom edges
        // set bits 1 and 2. For example, with x 0 and width 400, mx 397 halfway down gives 1.
        boolean inCorner = mx >= x + width - RESIZE_CORNER && my >= y + height - RESIZE_CORNER;
        if (inCorner) return 3;
        int mode = 0;
        if (mx >= x + width - RESIZE_EDGE) mode |= 1;
        if (my >= y + height - RESIZE_EDGE) mode |= 2;
        return mode;
    }

    /** Shrink/shift the window so it never extends past the current screen bounds. */
    private void clampToScreen(int screenW, int screenH) {
        int prevW = width, prevH = height;
        // Width and height shrink to the screen but not below 300 by 200, then the origin moves so
        // the far edge fits. On an 800 px screen, x 700 with width 400 becomes x 400. On a screen
        // narrower than 300, x pins to 0.
        width = Math.max(MIN_WIDTH, Math.min(width, screenW));
        height = Math.max(MIN_HEIGHT, Math.min(height, screenH));
        x = Math.max(0, Math.min(x, screenW - width));
        y = Math.max(0, Math.min(y, screenH - height));
        // Browsers are resized only when the size actually changed, since this runs every frame.
        if (width != prevW || height != prevH) syncContentSize();
    }

    private boolean contains(double mx, double my) {
        // Edges count as inside on all four sides.
        return mx >= x && mx <= x + width && my >= y && my <= y + height;
    }

    private void openSettings() {
        // Switches the client to a settings screen built with this window's parent screen.
        class_310.method_1551().method_1507(new SettingsScreen(parent));
    }

    private void bringToFront() {
        // Does nothing when no parent screen is set.
        if (parent != null) parent.bringToFront(this);
    }

    // --- Lifecycle -----------------------------------------------------------
    public void dispose() {
        // Closes every tab's browser and empties the list; unlike closeTab, it does not ask the
        // parent to close the window.
        for (BrowserTab tab : tabs) {
            BrowserEngine.get().closeTab(tab);
        }
        tabs.clear();
    }

    /**
     * closeWindow, bringToFront and the settings screen all use whichever screen is set here.
     */
    OverlayScreen getParentScreen() { return parent; }
    void setParentScreen(OverlayScreen screen) { this.parent = screen; }
}
