package com.example.browseroverlay.client.gui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.browseroverlay.client.Client;
import com.example.browseroverlay.client.browser.BrowserTab;

import org.junit.jupiter.api.Test;

/** The split button shows the next tab in the right pane; keys follow the pane clicked. */
class SplitViewTest {
    static final String PAGE = "<title>-</title><p style='margin-top:40px'>split</p><input style='position:absolute;left:10px;top:10px;width:200px'"
            + " oninput='document.title = this.value'><script>onresize = () => document.title = 'w' + innerWidth</script>";

    @Test
    void splitShowsTheNextTabAndKeysFollowTheClickedPane() throws Exception {
        BrowserWindow window = Client.openOverlay(Client.serve("/", PAGE));
        BrowserTab first = window.getActiveTab();
        Client.click(96 + 168, 102);                      // "+": the second tab, now active
        BrowserTab second = Client.call(window::getActiveTab);
        Client.awaitTitle(second, "-");

        Client.click(944, 74);                            // split button
        assertTrue(Client.call(window::isSplitView));
        assertSame(first, Client.call(window::getSplitTab), "the next tab, wrapping, on the right");
        Client.awaitTitle(first, "w449");                 // both pages laid out at the pane width
        Client.awaitTitle(second, "w449");
        Thread.sleep(1000);                               // input right after a resize finds no target yet

        Client.click(80 + 60, 142 + 20);                  // the left pane's field
        Client.type("left");
        Client.click(531 + 60, 142 + 20);                 // the right pane's field
        Client.type("right");
        Client.awaitTitle(second, "left");
        Client.awaitTitle(first, "right");

        Client.click(944, 74);
        assertFalse(Client.call(window::isSplitView));

        Client.click(944, 74);                            // split again: the first tab on the right
        Client.click(150, 102);                           // its entry in the strip
        assertSame(first, Client.call(window::getActiveTab));
        assertFalse(Client.call(window::isSplitView), "one tab is not shown in both panes");
        Client.awaitTitle(first, "w900");
    }

    @Test
    void closingTabsKeepsTheSameTabsShown() throws Exception {
        String page = Client.serve("/", PAGE);
        BrowserWindow window = Client.openOverlay(page);
        BrowserTab a = window.getActiveTab();
        BrowserTab b = Client.call(() -> window.openTab(page));
        BrowserTab c = Client.call(() -> window.openTab(page));
        BrowserTab d = Client.call(() -> window.openTab(page)); // active
        for (BrowserTab tab : new BrowserTab[] {a, b, c, d}) Client.awaitTitle(tab, "-"); // created before closing
        Client.run(() -> window.setSplitTab(1));              // b on the right

        Client.run(() -> window.closeTab(0));                 // a, left of both
        assertSame(d, Client.call(window::getActiveTab));
        assertSame(b, Client.call(window::getSplitTab));
        Client.run(() -> window.closeTab(1));                 // c, between them
        assertSame(d, Client.call(window::getActiveTab));
        assertSame(b, Client.call(window::getSplitTab));
        Client.run(() -> window.closeTab(1));                 // d, the active and last: b slides in
        assertSame(b, Client.call(window::getActiveTab));
        assertNull(Client.call(window::getSplitTab), "the split collides with the active tab and ends");

        BrowserTab e = Client.call(() -> window.openTab(page));
        Client.awaitTitle(e, "-");
        Client.run(() -> window.setSplitTab(0));
        assertSame(b, Client.call(window::getSplitTab));
        Client.run(() -> window.closeTab(0));                 // the split tab itself
        assertSame(e, Client.call(window::getActiveTab));
        assertFalse(Client.call(window::isSplitView));
        assertFalse(c.hasFrame() || d.hasFrame() || a.hasFrame(), "closed tabs' browsers are gone");
    }
}
