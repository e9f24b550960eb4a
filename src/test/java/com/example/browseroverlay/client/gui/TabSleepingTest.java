/*
 * Checks that a tab which is hidden behind another and idle beyond the configured "Suspend min" is
 * suspended, and that showing it again wakes it with its URL and zoom intact. idleFor backdates
 * the tab's private lastActiveAtMillis by reflection instead of waiting real minutes. PAGE writes
 * its viewport width into the title on load and on each resize, so the title reveals the zoom: a
 * 900 px pane at zoom 1.3 reads w692. A setting of 0 minutes is checked to mean never, though
 * showing an already sleeping tab still wakes it.
 */
package com.example.browseroverlay.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.browseroverlay.client.BrowserOverlayClient;
import com.example.browseroverlay.client.Client;
import com.example.browseroverlay.client.browser.BrowserTab;

import java.lang.reflect.Field;

import net.minecraft.DrawnText;

import org.junit.jupiter.api.Test;

/** A hidden tab idle past "Suspend min" sleeps, and wakes at the same URL and zoom. */
class TabSleepingTest {
    /**
     * r runs once right away as well as on resize, so the title holds a width as soon as the page
     * loads.
     */
    static final String PAGE = "<script>const r = () => document.title = 'w' + innerWidth; onresize = r; r()</script>";

    /** Makes the tab look idle for that many minutes. */
    static void idleFor(BrowserTab tab, int minutes) throws Exception {
        Field last = BrowserTab.class.getDeclaredField("lastActiveAtMillis");
        last.setAccessible(true);
        Client.run(() -> {
            try {
                // The L suffix keeps the product in long; for 2 minutes the timestamp is set
                // 120,000 ms in the past.
                last.setLong(tab, System.currentTimeMillis() - minutes * 60_000L);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    void idleHiddenTabSleepsAndResumesWhereItWas() throws Exception {
        String url = Client.serve("/sleep", PAGE);
        BrowserTab first = Client.tabAt(url);
        // The URL is read back from the tab, since the loaded form may differ from the served
        // string, and compared after waking.
        String fullUrl = Client.call(first::getUrl);
        // Three zoom steps reach 1.3, which is checked after the tab wakes; 900 / 1.3 ≈ 692.3
        // shows as w692.
        Client.key("ctrl+equal", "ctrl+equal", "ctrl+equal");
        Client.awaitTitle(first, "w692");                  // 900 / 1.3
        Client.run(() -> BrowserOverlayClient.getConfig().tabSuspendMinutes = 1);
        Client.click(96 + 168, 102);                       // "+": the first tab is hidden now

        idleFor(first, 2);
        Client.await("the hidden tab to sleep", first::isSuspended);
        // Sleeping closes the tab's browser, and the strip then shows Suspended.
        assertFalse(first.hasFrame(), "its browser is closed");
        assertTrue(Client.call(() -> DrawnText.ofFrame(0, 0)).contains("Suspended"));

        Client.click(150, 102);                            // show it again
        Client.await("the tab to wake", () -> !first.isSuspended());
        assertEquals(fullUrl, Client.call(first::getUrl));
        // w692 again after waking shows the page was laid out at the same zoom.
        Client.awaitTitle(first, "w692");
        assertEquals(1.3, Client.call(first::getZoom), 1e-9);

        // 318 is tabX(1), the second tab, so the first is hidden again.
        Client.click(318, 102);                            // hide it again until it sleeps
        idleFor(first, 2);
        Client.await("the hidden tab to sleep", first::isSuspended);
        Client.run(() -> BrowserOverlayClient.getConfig().tabSuspendMinutes = 0);
        Client.click(150, 102);                            // "never" now, but showing it still wakes it
        Client.await("the tab to wake", () -> !first.isSuspended());
    }

    @Test
    void zeroMinutesNeverSleeps() throws Exception {
        BrowserTab first = Client.tabAt(Client.serve("/awake", PAGE));
        Client.run(() -> BrowserOverlayClient.getConfig().tabSuspendMinutes = 0);
        Client.click(96 + 168, 102);
        // 500 idle minutes would exceed any positive limit, so only the 0 setting keeps the tab
        // awake through the pause below.
        idleFor(first, 500);
        Thread.sleep(300);
        assertFalse(Client.call(first::isSuspended));
    }
}
