/*
 * Drives the find bar with simulated keys and checks the result by sampling screen pixels of the
 * page area, not by querying the browser. pixels captures the area below the toolbar and returns
 * how many pixels pass a colour test and their mean row. activeMatchY builds on it to find the
 * orange current match, and yellowMatches to detect the yellow highlights of the other matches.
 * PAGE puts each "apple" on its own tall line, so the active match's mean y alone tells which
 * match is active.
 */
package com.example.browseroverlay.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.browseroverlay.client.Client;
import com.example.browseroverlay.client.browser.BrowserTab;

import java.awt.image.BufferedImage;
import java.util.function.IntPredicate;

import net.minecraft.DrawnText;

import org.junit.jupiter.api.Test;

/** Ctrl + F finds and highlights text on the page; Enter / Shift + Enter step; Esc clears. */
class FindInPageTest {
    /**
     * Zero margin and a white background keep page pixels out of both colour tests, and the 40px
     * lines place the three matches at clearly different heights.
     */
    static final String PAGE = "<title>Fruit</title><body style='margin:0;background:#fff;font:40px monospace'>"
            + "<p>apple</p><p>pear</p><p>apple</p><p>plum</p><p>apple</p>";

    /** {count, mean y} of the page area's pixels of that colour. */
    static int[] pixels(IntPredicate colour) {
        // The capture's checked exception is rethrown unchecked, so pixels declares no throws and
        // can be called from the predicates passed to Client.await.
        BufferedImage page;
        try {
            // The region starts at the window's left edge (x 80, 900 wide) and below its tab strip
            // and navigation row, so only page content is sampled.
            page = Client.capture(80, 164, 900, 500);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        long sum = 0;
        int n = 0;
        for (int y = 0; y < page.getHeight(); y++) {
            for (int x = 0; x < page.getWidth(); x++) {
                if (colour.test(page.getRGB(x, y))) {
                    sum += y;
                    n++;
                }
            }
        }
        // With no matching pixel the mean would divide by zero, so -1 is returned instead; for
        // example, hits on rows 10 and 13 give sum 23, n 2 and mean 11 by integer division.
        return new int[] {n, n == 0 ? -1 : (int) (sum / n)};
    }

    /** Mean y of the active match's orange highlight, or -1 with none on screen. */
    static int activeMatchY() {
        // Channels come from shifting the packed RGB int: red is bits 16 to 23, green 8 to 15,
        // blue 0 to 7. White fails this test because its green is not below 180 and its blue is
        // not below 90.
        int[] orange = pixels(rgb -> (rgb >> 16 & 0xFF) > 230 && (rgb >> 8 & 0xFF) > 120
                && (rgb >> 8 & 0xFF) < 180 && (rgb & 0xFF) < 90);
        // Under 50 orange pixels counts as no active match, so a few stray edge pixels do not
        // register as a highlight.
        return orange[0] < 50 ? -1 : orange[1];
    }

    static boolean yellowMatches() {
        // Orange cannot pass, because its green stays under 180 and this test needs green above
        // 230; white fails because its blue is not below 60.
        return pixels(rgb -> (rgb >> 16 & 0xFF) > 230 && (rgb >> 8 & 0xFF) > 230 && (rgb & 0xFF) < 60)[0] > 50;
    }

    @Test
    void findHighlightsStepsAndClears() throws Exception {
        BrowserTab tab = Client.tabAt(Client.serve("/", PAGE));
        Client.key("ctrl+f");
        Client.type("apple");
        // first is only read once both highlight colours are on screen.
        Client.await("highlighted matches", () -> activeMatchY() >= 0 && yellowMatches());
        int first = activeMatchY();

        Client.key("Return");
        // The pause gives the highlight time to repaint before sampling; the next match lies lower
        // on the page, so its mean y is larger.
        Thread.sleep(300);
        int second = activeMatchY();
        assertTrue(second > first, "Enter moves to the next match");
        Client.key("shift+Return");
        Thread.sleep(300);
        // The delta lets the mean differ from the first reading by up to 3 rows.
        assertEquals(first, activeMatchY(), 3, "Shift + Enter moves back");

        Client.key("Escape");
        Thread.sleep(300);
        assertEquals(-1, activeMatchY(), "Esc clears the highlight");
        assertFalse(yellowMatches());
        assertFalse(Client.call(() -> DrawnText.ofFrame(0, 0)).contains("apple"), "and closes the bar");
        // The page itself is left as it was: its title is still Fruit.
        assertEquals("Fruit", Client.call(tab::getTitle));
    }

    @Test
    void findBarEditingKeys() throws Exception {
        Client.tabAt(Client.serve("/", PAGE));
        Client.key("ctrl+f");
        Client.type("xaple");
        // Trace: "xaple", then Home and Delete remove the x, leaving "aple" with the caret after
        // the a after Right.
        Client.key("Home", "Delete", "Right");   // "aple", caret after the a
        Client.type("p");
        // "apple" after typing p; End, Left, Right end with the caret at the end again, so
        // BackSpace removes the final e, leaving "appl" for the e typed next.
        Client.key("End", "Left", "Right", "BackSpace");
        Client.type("e");
        Client.key("ctrl+a");                      // swallowed, like every key while the bar is open
        // The drawn text holds "apple" only if every editing step above behaved as traced.
        assertTrue(Client.call(() -> DrawnText.ofFrame(0, 0)).contains("apple"));
        Client.await("the edited query's matches", () -> activeMatchY() >= 0);
    }
}
