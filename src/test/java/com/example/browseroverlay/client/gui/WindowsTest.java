/*
 * Drives overlay windows with real mouse drags and clicks, then reads back their bounds, the
 * page's reported size and screen pixels. The second test reads a tab's private browser field by
 * reflection to compare the CEF request contexts of a normal window and an incognito one. Each
 * step depends on the one before, since every drag starts from wherever the last drag left the
 * window.
 */
package com.example.browseroverlay.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.browseroverlay.client.Client;
import com.example.browseroverlay.client.browser.BrowserTab;

import java.awt.Color;
import java.lang.reflect.Field;

import net.minecraft.DrawnText;
import net.minecraft.class_310;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefRequestContext;
import org.junit.jupiter.api.Test;

/** Windows move, resize within limits, come to front; new and private windows open. */
class WindowsTest {

    @Test
    void dragResizeAndBringToFront() throws Exception {
        BrowserWindow window = Client.openOverlay(Client.serve("/", "<title>Home</title><body style='background:#00f'>"
                + "<script>onresize = () => document.title = innerWidth + 'x' + innerHeight</script>"));

        // Moving the title bar 100 right and 50 down puts the window at x 180, y 110, so it
        // started at 80, 60.
        Client.drag(300, 70, 400, 120);                       // the title bar
        assertEquals(180, Client.bounds(window)[0]);
        assertEquals(110, Client.bounds(window)[1]);

        // Dragging the right edge from 1077 to 1127 gives a width of 1127 − 180 = 947, and the
        // page's onresize handler puts the new size in its title.
        Client.drag(1077, 500, 1127, 500);                    // the right edge
        assertEquals(1127 - 180, Client.bounds(window)[2], "the right edge follows the mouse");
        Client.awaitTitle(window.getActiveTab(), "947x518");  // the page grows with it
        // Moving the bottom edge to 600 gives a height of 600 − 110 = 490, while the page reports
        // 408. The page is therefore 82 pixels shorter than the window.
        Client.drag(700, 707, 700, 600);                      // the bottom edge
        assertEquals(600 - 110, Client.bounds(window)[3]);
        Client.awaitTitle(window.getActiveTab(), "947x408");
        // Dragging the edge to 719 gives a height of 609, and the page height is 609 − 82 = 527.
        Client.drag(700, 597, 700, 719);                      // and down past the first size
        Client.awaitTitle(window.getActiveTab(), "947x527");
        Thread.sleep(500);
        // y 700 lies below the old bottom edge at 600, so a blue pixel there shows that the page
        // covers the strip the last drag added.
        Color leftEdge = Client.pixel(183, 700);
        assertTrue(leftEdge.getBlue() > 200 && leftEdge.getRed() < 40, "the page fills the grown window: " + leftEdge);

        // This drag would shrink the window to 947 − 925 = 22 by 609 − 565 = 44. Instead it stops
        // at 300 by 200.
        Client.drag(1125, 715, 200, 150);                     // the corner, far up-left
        assertEquals(300, Client.bounds(window)[2]);
        assertEquals(200, Client.bounds(window)[3]);

        // Dragging the title bar to the bottom-right corner would push the window off screen. The
        // window is clamped so that the 300 by 200 window ends flush with the 1280 by 720 client,
        // at 980, 520.
        Client.drag(300, 120, 1270, 715);                     // dragged off screen ...
        Thread.sleep(100);
        int[] kept = Client.bounds(window);                          // ... and kept on it
        assertEquals(1280 - 300, kept[0]);
        assertEquals(720 - 200, kept[1]);

        // Opens the second window from the render thread through Client.call, and expects it at
        // index 1, the front of the two.
        BrowserWindow second = Client.call(() -> ((OverlayScreen) class_310.method_1551().field_1755)
                .openNewWindow(Client.serve("/2", "<title>Second</title>")));
        assertSame(second, Client.call(() -> Client.windows().get(1)));
        // 1100, 680 lies inside the first window's area of 980 to 1280 by 520 to 720, so this
        // click should bring that window to the front.
        Client.click(1100, 680);                              // the first window's page
        assertSame(window, Client.call(() -> Client.windows().get(1)), "the clicked window comes to front");
    }

    /**
     * Reads the tab's private browser field by reflection, then asks for its request context on
     * the render thread.
     */
    static CefRequestContext contextOf(BrowserTab tab) throws Exception {
        Field browser = BrowserTab.class.getDeclaredField("browser");
        browser.setAccessible(true);
        return Client.call(() -> ((CefBrowser) browser.get(tab)).getRequestContext());
    }

    @Test
    void privateWindowUsesItsOwnRequestContext() throws Exception {
        BrowserTab normal = Client.openOverlay(Client.serve("/", "<title>Home</title>")).getActiveTab();
        BrowserWindow incognito = Client.call(() -> ((OverlayScreen) class_310.method_1551().field_1755)
                .openNewIncognitoWindow());
        BrowserTab hidden = incognito.getActiveTab();
        Client.awaitTitle(hidden, "Home");

        assertTrue(hidden.isIncognito());
        assertTrue(contextOf(normal).isGlobal());
        assertFalse(contextOf(hidden).isGlobal());
        // The text drawn in one frame, captured by DrawnText, must show the page title with the
        // private marker.
        assertTrue(Client.call(() -> DrawnText.ofFrame(0, 0)).contains("Home  \u2022  Private"));
    }
}
