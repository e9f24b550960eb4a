/*
 * Checks the theme two ways. On screen, it opens the overlay, drives the settings panel with
 * clicks and typed text, and samples a window pixel after each change. Directly, it calls
 * Theme.resolve on an OverlayConfig and compares the accent and window background it picks. The
 * on-screen steps must run in order, because each settings call starts from the state the last one
 * left.
 */
package com.example.browseroverlay.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.browseroverlay.client.Client;
import com.example.browseroverlay.client.config.OverlayConfig;

import java.awt.Color;

import org.junit.jupiter.api.Test;

/** Window colours follow the theme; custom derives from the accent; a bad hex is blue. */
class ThemeTest {

    /** The window body beside the tab strip. */
    static Color windowBody() throws Exception {
        // Waits so that the change made just before has been drawn before the pixel is read.
        Thread.sleep(200);
        return Client.pixel(700, 100);
    }

    /**
     * Opens the panel with the gear, then applies each step in order. The word theme clicks the
     * theme control once; any other string clears the accent field with twelve backspaces and
     * types the string. Done then closes the panel.
     */
    static void settings(String... steps) throws Exception {
        Client.click(922, 74);                                // the gear
        for (String step : steps) {
            if (step.equals("theme")) {
                Client.click(807, 56);
            } else {
                Client.click(807, 80);                        // Accent hex
                Client.xdotool("key", "--repeat", "12", "BackSpace");
                Client.type(step);
            }
        }
        Client.click(706, 236);                               // Done
    }

    @Test
    void windowColoursFollowThemeAndAccent() throws Exception {
        Client.openOverlay(Client.serve("/", "<title>Home</title>"));
        assertTrue(windowBody().getRed() < 60, "dark");
        settings("theme");
        assertTrue(windowBody().getRed() > 180, "light");
        // Another theme click moves on from light, and the red accent is typed. The body is
        // expected to be a dark tint of red rather than the accent itself.
        settings("theme", "#FF0000");
        Color custom = windowBody();
        assertTrue(custom.getRed() > custom.getGreen() + 15 && custom.getRed() < 80, "a deep tint of the red accent");
        // Only the accent changes here, so the theme stays as the last call left it, and the
        // unparsable text falls back to the built-in blue.
        settings("not hex");
        Color fallback = windowBody();
        assertTrue(fallback.getBlue() > fallback.getRed() + 10, "the built-in blue's tint");
    }

    @Test
    void resolveParsesHexAndPicksPalettes() {
        OverlayConfig config = new OverlayConfig();
        config.accentColor = "1E90FF";
        assertEquals(0xFF1E90FF, Theme.resolve(config).accent, "the # is optional");
        config.accentColor = "#7F1E90FF";
        assertEquals(0xFF1E90FF, Theme.resolve(config).accent, "alpha is forced opaque");
        config.accentColor = "#GG0000";
        assertEquals(0xFF4C8DFF, Theme.resolve(config).accent);
        config.accentColor = null;
        assertEquals(0xFF4C8DFF, Theme.resolve(config).accent);

        config.theme = "Light";
        assertTrue(Theme.resolve(config).light, "theme names are read case-blind");
        config.theme = "neon";
        Theme dark = Theme.resolve(config);
        assertFalse(dark.light);
        config.theme = "dark";
        assertEquals(dark.windowBg, Theme.resolve(config).windowBg);
        config.theme = "custom";
        // The accent is still null at this point, so the custom background is expected to be
        // Theme.blend of the fallback accent and a fixed dark colour at 0.87.
        assertEquals(Theme.blend(0xFF4C8DFF, 0xFF0C0D10, 0.87f), Theme.resolve(config).windowBg);
    }
}
