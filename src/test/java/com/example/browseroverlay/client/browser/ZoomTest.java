/*
 * Checks the page zoom keys, the zoom a new tab starts with and the zoom limits by reading the
 * page's CSS width from its title. The page is 900 CSS pixels wide at zoom 1, so each zoom shows
 * as 900 divided by that zoom.
 */
package com.example.browseroverlay.client.browser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.browseroverlay.client.BrowserOverlayClient;
import com.example.browseroverlay.client.Client;

import org.junit.jupiter.api.Test;

/** Ctrl + = / - / 0 zoom the page in 0.1 steps; new tabs take the default zoom. */
class ZoomTest {
    static final String PAGE = "<script>const r = () => document.title = 'w' + innerWidth; onresize = r; r()</script>";

    @Test
    void ctrlKeysZoomThePageAndNewTabsTakeTheDefault() throws Exception {
        BrowserTab tab = Client.tabAt(Client.serve("/", PAGE));
        Client.awaitTitle(tab, "w900");

        Client.key("ctrl+equal");
        // Compared with a tolerance, as steps of 0.1 need not add up exactly in binary floating
        // point.
        assertEquals(1.1, Client.call(tab::getZoom), 1e-9);
        Client.awaitTitle(tab, "w818");                   // 900 page pixels at 1.1
        Client.key("ctrl+minus", "ctrl+minus");
        assertEquals(0.9, Client.call(tab::getZoom), 1e-9);
        // 900 / 0.9 = 1000.
        Client.awaitTitle(tab, "w1000");
        Client.key("ctrl+0");
        assertEquals(1.0, Client.call(tab::getZoom));
        Client.awaitTitle(tab, "w900");

        Client.run(() -> BrowserOverlayClient.getConfig().defaultZoom = 1.5);
        Client.click(96 + 168, 102);                      // "+"
        BrowserTab second = Client.call(() -> Client.windows().get(0).getActiveTab());
        assertEquals(1.5, Client.call(second::getZoom));
        Client.awaitTitle(second, "w600");
    }

    @Test
    void zoomStaysWithinAQuarterAndThreeTimes() throws Exception {
        BrowserTab tab = Client.tabAt(Client.serve("/", PAGE));
        Client.run(() -> {
            // Forty steps of 0.1 would pass 3.0 going up and 0.25 going down, so both limits are
            // reached.
            for (int i = 0; i < 40; i++) tab.zoomIn();
        });
        assertEquals(3.0, Client.call(tab::getZoom));
        Client.run(() -> {
            for (int i = 0; i < 40; i++) tab.zoomOut();
        });
        assertEquals(0.25, Client.call(tab::getZoom));
        // 900 / 0.25 = 3600.
        Client.awaitTitle(tab, "w3600");
    }
}
