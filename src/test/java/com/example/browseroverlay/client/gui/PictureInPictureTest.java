/*
 * Checks picture-in-picture cards by their screen bounds and by sampled pixel colours. freshCards
 * resets the state that tests share: it closes and drops every card held by
 * PictureInPictureManager and writes the corner, a 320 by 200 size and the opacity into the shared
 * config. PAGE is solid red with an input that copies its value into the title, so red samples
 * show where a card is drawn and typed text can be read back from the tab's title. The three tests
 * cover the HUD card over other screens, a card used inside the overlay, and corner placement with
 * cascading and size limits.
 */
package com.example.browseroverlay.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.browseroverlay.client.BrowserOverlayClient;
import com.example.browseroverlay.client.Client;
import com.example.browseroverlay.client.browser.BrowserEngine;
import com.example.browseroverlay.client.browser.BrowserTab;
import com.example.browseroverlay.client.config.OverlayConfig;

import java.awt.Color;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;

import org.junit.jupiter.api.Test;

/** The PiP button turns the active tab into a live card on the HUD, over screens and the overlay. */
class PictureInPictureTest {
    /**
     * The input covers 10,10 to 160,40 of the page, so a click near a card's top-left corner lands
     * in it; each keystroke copies its value into the title.
     */
    static final String PAGE = "<title>pip</title><body style='margin:0;background:#f00;padding-top:50px'>pip"
            + "<input style='position:absolute;left:10px;top:10px;width:150px;height:30px'"
            + " oninput='document.title = this.value'>";

    static List<PictureInPictureWindow> cards() {
        return PictureInPictureManager.get().getWindows();
    }

    /** A fresh config for cards and no cards left from another test. */
    static void freshCards(String corner, float opacity) throws Exception {
        Client.start();
        Client.run(() -> {
            // Every card is closed before the list is emptied, so no card from an earlier test
            // stays open or counts in cards().size().
            cards().forEach(PictureInPictureWindow::close);
            cards().clear();
            OverlayConfig config = BrowserOverlayClient.getConfig();
            config.pipCorner = corner;
            config.pipWidth = 320;
            config.pipHeight = 200;
            config.pipOpacity = opacity;
        });
    }

    static boolean red(Color c) {
        // The tight thresholds accept only near-pure page red, so a half-transparent card blended
        // with the game fails this test.
        return c.getRed() > 240 && c.getGreen() < 15 && c.getBlue() < 15;
    }

    @Test
    void activeTabBecomesACardOnTheHudOverScreensAndResizesWithCtrlKeys() throws Exception {
        freshCards("bottom-right", 1f);
        BrowserTab tab = Client.openOverlay(Client.serve("/", PAGE)).getActiveTab();

        Client.click(966, 74);                            // the PiP button of the only window
        assertEquals(1, Client.call(() -> cards().size()));
        Client.await("the overlay to close with its last window", () -> class_310.method_1551().field_1755 == null);
        PictureInPictureWindow card = Client.call(() -> cards().get(0));
        // The tab's surface reaching 320 shows it was resized to the configured card width.
        Client.await("the live page on the HUD card", () -> tab.surfaceWidth() == 320);
        Thread.sleep(500);
        // 1100,600 lies inside the card, which spans x 948 to 1268 and y 508 to 708.
        assertTrue(red(Client.pixel(1100, 600)), "drawn in the bottom-right corner");
        // Bounds are x, y, width and height; 1280 − 320 − 12 = 948 and 720 − 200 − 12 = 508 match
        // a 12 px margin from the 1280 by 720 area reached by the size clamp in the last test.
        assertEquals(List.of(948, 508, 320, 200), List.of(Client.bounds(card)[0], Client.bounds(card)[1], Client.bounds(card)[2], Client.bounds(card)[3]));

        Client.hold("ctrl", "equal");                     // polled with no screen open
        // 384 is 320 × 1.2; the minus press below brings the width back to 320.
        assertEquals(384, Client.bounds(card)[2]);
        Client.hold("ctrl", "minus");
        assertEquals(320, Client.bounds(card)[2]);

        // A one-element array lets the anonymous class below increment a counter from a local
        // variable, which Java requires to be effectively final.
        int[] screenClicks = {0};
        // The overriding method counts each call it receives, so screenClicks shows which clicks
        // reached this screen.
        Client.run(() -> class_310.method_1551().method_1507(new class_437(class_2561.method_43470("Chat")) {
            @Override
            public boolean method_25402(double x, double y, int button) {
                screenClicks[0]++;
                return true;
            }
        }));
        Thread.sleep(200);
        assertTrue(red(Client.pixel(1100, 600)), "drawn over another screen");
        Client.click(1100, 600);
        assertEquals(0, screenClicks[0], "a click on the card does not reach the screen");
        Client.click(300, 300);
        // The click at 300,300 lies outside the card and does reach the screen, raising the count
        // to 1.
        assertEquals(1, screenClicks[0]);

        Client.run(() -> class_310.method_1551().method_1507(null));
        Client.run(() -> BrowserOverlayClient.getConfig().pipOpacity = 0.5f);
        Thread.sleep(200);
        Color translucent = Client.pixel(1100, 600);
        // At 0.5 opacity the red is blended with what lies behind, so red drops under 200 and
        // green rises above 20.
        assertTrue(translucent.getRed() < 200 && translucent.getGreen() > 20, "opacity below 1 lets the game show");
    }

    @Test
    void cardInTheOverlayMovesResizesTakesInputAndGoesBackOrCloses() throws Exception {
        freshCards("bottom-right", 1f);
        BrowserTab tab = Client.openOverlay(Client.serve("/", PAGE)).getActiveTab();
        // The card is made through the manager directly rather than the window's PiP button.
        Client.run(() -> PictureInPictureManager.get().shrinkToPip(tab));
        PictureInPictureWindow card = Client.call(() -> cards().get(0));
        Client.await("the card placed", () -> tab.surfaceWidth() == 320);
        Thread.sleep(200);

        // The drag starts on the bar just above the card's top at 508 and moves by −300, −100, so
        // 948 − 300 = 648 and 508 − 100 = 408.
        Client.drag(1000, 501, 700, 401);                  // the card's title bar
        int[] b = Client.bounds(card);
        assertEquals(List.of(648, 408), List.of(b[0], b[1]));

        // The bar's buttons sit 14 px apart from the right edge (−49, −35, −21, −7), on the bar's
        // middle row 7 px above the card's top.
        Client.click(b[0] + b[2] - 49, b[1] - 7);          // Shrink
        b = Client.bounds(card);
        // 320 / 1.2 ≈ 266.7 and 200 / 1.2 ≈ 166.7 round to 267 and 167.
        assertEquals(List.of(267, 167), List.of(b[2], b[3]));
        Client.click(b[0] + b[2] - 35, b[1] - 7);          // Grow
        b = Client.bounds(card);
        assertEquals(List.of(320, 200), List.of(b[2], b[3]));
        Client.hold("ctrl", "equal");                      // the focused card, through the overlay's keys
        assertEquals(384, Client.bounds(card)[2]);

        b = Client.bounds(card);
        Client.click(b[0] + 50, b[1] + 25);                // the page's field on the card
        Client.type("on card");
        // The title copies the input, so it shows that keys typed while the card has focus reach
        // the page.
        Client.awaitTitle(tab, "on card");

        Client.click(b[0] + b[2] - 21, b[1] - 7);          // Back to tabs
        Client.await("the live tab back in a window", () -> card.isClosed() && Client.windows().stream()
                .anyMatch(w -> w.getActiveTab() == tab));
        // The title typed on the card survives the move back into a window, so the same live page
        // was kept.
        assertEquals("on card", Client.call(tab::getTitle));

        Client.run(() -> PictureInPictureManager.get().shrinkToPip(tab));
        // The newest card is taken as the last entry of the list.
        PictureInPictureWindow again = Client.call(() -> cards().get(cards().size() - 1));
        Thread.sleep(200);
        b = Client.bounds(again);
        Client.click(b[0] + b[2] - 7, b[1] - 7);           // Close
        assertTrue(again.isClosed());
        // Closing the card also closes the tab's browser.
        Client.await("the tab closed", () -> !tab.hasFrame());
    }

    @Test
    void cardsSitInTheConfiguredCornerCascadedAndResizeWithinLimits() throws Exception {
        String page = Client.serve("/", PAGE);
        Client.assumeEngine();
        // Each pair is the first card's x and y for the corner with the same index; 948 and 508
        // are derived above, and 12 and 26 sit 12 px from the left edge and 12 px below the 14 px
        // strip kept free at the top.
        int[][] expected = {{12, 26}, {948, 26}, {12, 508}, {948, 508}};
        String[] corners = {"top-left", "top-right", "bottom-left", "bottom-right"};
        for (int i = 0; i < corners.length; i++) {
            freshCards(corners[i], 1f);
            PictureInPictureWindow first = Client.call(() -> PictureInPictureManager.get()
                    .shrinkToPip(BrowserEngine.get().createTab(page, 320, 200, true)));
            PictureInPictureWindow second = Client.call(() -> PictureInPictureManager.get()
                    .shrinkToPip(BrowserEngine.get().createTab(page, 320, 200, true)));
            Thread.sleep(200);
            assertEquals(expected[i][0], Client.bounds(first)[0], corners[i]);
            assertEquals(expected[i][1], Client.bounds(first)[1], corners[i]);
            // Even indexes are left corners, so the second card moves 26 px right; odd ones are
            // right corners and move left, and i < 2 (top corners) moves it down, else up.
            int inward = i % 2 == 0 ? 26 : -26;
            assertEquals(expected[i][0] + inward, Client.bounds(second)[0], corners[i] + " cascade");
            assertEquals(expected[i][1] + (i < 2 ? 26 : -26), Client.bounds(second)[1], corners[i] + " cascade");
        }

        // After the loop, the last freshCards left two bottom-right cards, and index 1 is the
        // cascaded second one.
        PictureInPictureWindow card = Client.call(() -> cards().get(1));
        Client.run(() -> {
            for (int i = 0; i < 30; i++) card.resizeBy(PictureInPictureWindow.RESIZE_STEP);
        });
        // Thirty steps overshoot, so the card is clamped to the whole 1280 by 706 area from y 14,
        // which keeps 14 rows above for its title bar.
        assertEquals(List.of(0, 14, 1280, 706), List.of(Client.bounds(card)[0], Client.bounds(card)[1], Client.bounds(card)[2], Client.bounds(card)[3]));
        Client.run(() -> {
            for (int i = 0; i < 30; i++) card.resizeBy(1f / PictureInPictureWindow.RESIZE_STEP);
        });
        // Thirty steps down stop at the 120 by 70 minimum without closing the card.
        assertEquals(List.of(120, 70), List.of(Client.bounds(card)[2], Client.bounds(card)[3]));
        assertFalse(card.isClosed());
    }
}
