/*
 * Checks the tab strip of one overlay window by clicking computed positions: plusX after the last
 * tab adds a tab at the homepage and makes it active, tabX selects a tab, closeX closes one.
 * Closing the active tab shows the remaining one, and closing the last tab closes the window and
 * then the overlay. Before closing the second tab, the test takes its private CefTextureBridge by
 * reflection so it can deliver a frame after the close and check that the bridge discards it.
 */
package com.example.browseroverlay.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.browseroverlay.client.Client;
import com.example.browseroverlay.client.browser.BrowserTab;
import com.example.browseroverlay.client.browser.CefTextureBridge;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;

import net.minecraft.class_310;

import org.junit.jupiter.api.Test;

/** "+" opens a tab at the homepage, clicking a tab shows it, its "x" closes it. */
class TabsTest {
    // Tabs are 168 px apart from x 84 on the strip at y 102; "x" sits 157 px into a tab.
    static int tabX(int i) { return 150 + 168 * i; }
    /**
     * 84 + 157 = 241 puts the "x" of tab i 157 px into the tab.
     */
    static int closeX(int i) { return 241 + 168 * i; }
    /**
     * With one tab, plusX(1) = 264, just past the first tab.
     */
    static int plusX(int tabs) { return 96 + 168 * tabs; }
    static final int STRIP_Y = 102;

    @Test
    void plusSwitchAndCloseTabsUntilTheOverlayCloses() throws Exception {
        BrowserWindow window = Client.openOverlay(Client.serve("/", "<title>Home</title>"));
        BrowserTab first = window.getActiveTab();

        Client.click(plusX(1), STRIP_Y);
        BrowserTab second = Client.call(window::getActiveTab);
        assertNotSame(first, second);
        Client.awaitTitle(second, "Home");

        Client.click(tabX(0), STRIP_Y);
        assertSame(first, Client.call(window::getActiveTab));
        Client.click(tabX(1), STRIP_Y);
        assertSame(second, Client.call(window::getActiveTab));

        Field bridgeField = BrowserTab.class.getDeclaredField("bridge");
        bridgeField.setAccessible(true);
        // The bridge is taken before the close, since afterwards it is only reachable through this
        // reference.
        CefTextureBridge closedBridge = (CefTextureBridge) bridgeField.get(second);
        Client.click(closeX(1), STRIP_Y);
        assertSame(first, Client.call(window::getActiveTab), "the remaining tab is shown");
        assertTrue(!second.hasFrame(), "the closed tab's browser is gone");
        Client.run(() -> {                                  // a frame CEF paints while the browser closes
            // A 4-byte direct buffer is one 1 by 1 RGBA-sized frame; textureId is called too, so
            // any upload the frame would trigger has its chance to run.
            closedBridge.onFrame(ByteBuffer.allocateDirect(4), 1, 1);
            closedBridge.textureId();
        });
        assertFalse(closedBridge.hasFrame(), "a closed tab's late frame is dropped, not kept and uploaded");

        Client.click(closeX(0), STRIP_Y);
        assertTrue(Client.windows().isEmpty(), "closing the last tab closes the window");
        // The pause leaves time for the overlay to close after its last window before the screen
        // is checked.
        Thread.sleep(300);
        assertNull(Client.call(() -> class_310.method_1551().field_1755), "and the last window the overlay");
        assertEquals(0, Client.call(() -> Client.windows().size()));
    }
}
