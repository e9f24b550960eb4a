/*
 * Drives the settings screen by clicking fixed layout positions and reading the shared config
 * right after each input, so every control must write its value at once, not only on Done. row
 * gives the centre y of control row i, and LEFT or RIGHT plus 4, 66 or 128 hits the start, middle
 * or end of a 132-wide control. openSettings returns the overlay screen from before the gear
 * click, so Done can be checked to return to that very object. The second test covers hotkey
 * capture rules, cycling from unknown or missing values, and reset to defaults.
 */
package com.example.browseroverlay.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.browseroverlay.client.BrowserOverlayClient;
import com.example.browseroverlay.client.Client;
import com.example.browseroverlay.client.config.OverlayConfig;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_310;
import net.minecraft.class_437;

import org.junit.jupiter.api.Test;

/** The gear opens the settings screen; every control writes the config live; Done saves. */
class SettingsScreenTest {
    // Controls: left column at x 497, right at x 741, 132 wide; rows 24 apart from y 46 (centre +10).
    static final int LEFT = 497, RIGHT = 741;
    /**
     * Row 0 centres on 46 + 10 = 56; row 6 on 56 + 144 = 200.
     */
    static int row(int i) { return 56 + 24 * i; }

    static OverlayConfig config() throws Exception {
        return Client.call(BrowserOverlayClient::getConfig);
    }

    static class_437 openSettings() throws Exception {
        Client.openOverlay(Client.serve("/", "<title>Home</title>"));
        class_437 overlay = Client.call(() -> class_310.method_1551().field_1755);
        Client.click(922, 74);                                 // the gear
        assertInstanceOf(SettingsScreen.class, Client.call(() -> class_310.method_1551().field_1755));
        return overlay;
    }

    @Test
    void everyControlAppliesLiveAndDoneSavesAndReturns() throws Exception {
        class_437 overlay = openSettings();
        OverlayConfig cfg = config();
        Client.run(() -> {
            // Known starting values make the single clicks on Theme and PiP corner below land on
            // predictable next values.
            cfg.theme = "dark";
            cfg.pipCorner = "bottom-right";
        });

        Client.click(LEFT + 66, row(0));                       // Open: mod, then Left Ctrl
        Client.key("Control_L");
        assertEquals(341, cfg.hotkeyModifier);
        Client.click(LEFT + 66, row(1));                       // Open: key, then F8
        Client.key("F8");
        assertEquals(297, cfg.hotkeyKey);

        Client.click(LEFT + 66, row(2));                       // Homepage
        // 80 BackSpace presses empty the field first, as long as it held at most 80 characters, so
        // the typed text becomes the whole value; 12 do the same for the hex field below.
        Client.xdotool("key", "--repeat", "80", "BackSpace");
        Client.type("example.org");
        assertEquals("example.org", cfg.homepage);
        Client.click(RIGHT + 66, row(1));                      // Accent hex
        Client.xdotool("key", "--repeat", "12", "BackSpace");
        Client.type("#00FF00");
        assertEquals("#00FF00", cfg.accentColor);

        Client.click(LEFT + 4, row(3));                        // Browser opacity slider at its start
        // A click 4 px into a slider lands on its minimum, which differs per slider: 0.10 here,
        // 0.15 for PiP opacity, 160 for PiP width.
        assertEquals(0.10f, cfg.defaultOpacity, 1e-6);
        Client.click(LEFT + 128, row(4));                      // Backdrop at its end
        assertEquals(1f, cfg.backdropOpacity, 1e-6);
        Client.click(LEFT + 4, row(5));                        // PiP opacity
        assertEquals(0.15f, cfg.pipOpacity, 1e-6);
        Client.drag(LEFT + 4, row(6), LEFT + 66, row(6));      // Default zoom, dragged to the middle
        // The 0.05 tolerance absorbs the imprecision of a dragged position.
        assertEquals(1.625, cfg.defaultZoom, 0.05);
        Client.click(RIGHT + 128, row(2));                     // Suspend min
        assertEquals(120, cfg.tabSuspendMinutes);
        Client.click(RIGHT + 4, row(3));                       // PiP width
        assertEquals(160, cfg.pipWidth);
        Client.click(RIGHT + 128, row(4));                     // PiP height
        assertEquals(720, cfg.pipHeight);

        Client.click(RIGHT + 66, row(0));                      // Theme: dark -> light
        assertEquals("light", cfg.theme);
        Client.click(RIGHT + 66, row(5));                      // PiP corner: bottom-right -> bottom-left
        assertEquals("bottom-left", cfg.pipCorner);

        Client.click(706, 236);                                // Done
        // Done returns to the same overlay object, not a new one.
        assertSame(overlay, Client.call(() -> class_310.method_1551().field_1755));
        // The path is relative to the working directory; the expected text assumes pretty-printed
        // JSON with a space after each colon.
        String saved = Files.readString(Path.of("config", "browseroverlay.json"));
        assertTrue(saved.contains("\"homepage\": \"example.org\"") && saved.contains("\"theme\": \"light\""));
        // The trailing comma pins the number to exactly 0.1, ruling out a longer float form such
        // as 0.10000000149, and shows it is not the last entry.
        assertTrue(saved.contains("\"defaultOpacity\": 0.1,"), saved);
    }

    @Test
    void captureAndCycleRulesAndResetToDefaults() throws Exception {
        openSettings();
        OverlayConfig cfg = config();
        // A captured hotkey is live at once, so no key pressed here may complete it alone.
        Client.run(() -> {
            cfg.hotkeyKey = 290;
            cfg.hotkeyModifier = 341;
        });
        Client.click(LEFT + 66, row(1));                       // capture the key ...
        Client.key("Escape");                                  // ... Esc keeps it
        assertEquals(290, cfg.hotkeyKey);
        // Esc is consumed by the capture, so the settings screen stays open.
        assertInstanceOf(SettingsScreen.class, Client.call(() -> class_310.method_1551().field_1755), "Esc is used up");
        Client.click(LEFT + 66, row(0));                       // capture the modifier ...
        Client.click(LEFT + 66, row(1));                       // ... cancelled by capturing the key
        Client.key("F9");
        assertEquals(298, cfg.hotkeyKey);
        // Starting the key capture cancelled the pending modifier capture, so F9 went to the key
        // (298) and the modifier kept 341.
        assertEquals(341, cfg.hotkeyModifier, "only one capture at a time");
        Client.click(LEFT + 66, row(0));                       // capture the modifier ...
        Client.key("Escape");                                  // ... Esc = none
        // Esc while capturing the modifier stores -1, meaning no modifier.
        assertEquals(-1, cfg.hotkeyModifier);

        Client.run(() -> {
            cfg.theme = "Sepia";
            cfg.pipCorner = null;
        });
        Client.click(RIGHT + 66, row(0));
        // Trace: from the unknown "Sepia" one click gives dark; the two clicks below go dark to
        // light to custom, the order seen in the first test.
        assertEquals("dark", cfg.theme, "an unknown theme restarts at dark");
        Client.click(RIGHT + 66, row(0));
        Client.click(RIGHT + 66, row(0));
        assertEquals("custom", cfg.theme);
        Client.click(RIGHT + 66, row(5));
        // A null corner is treated as bottom-right, so one click gives bottom-left; three more
        // complete the cycle of four corners back to bottom-right.
        assertEquals("bottom-left", cfg.pipCorner, "no corner counts as bottom-right");
        Client.click(RIGHT + 66, row(5));
        Client.click(RIGHT + 66, row(5));
        Client.click(RIGHT + 66, row(5));
        assertEquals("bottom-right", cfg.pipCorner);

        Client.click(574, 236);                                // Reset to defaults
        OverlayConfig defaults = new OverlayConfig();
        assertEquals(defaults.hotkeyKey, cfg.hotkeyKey);
        assertEquals(defaults.theme, cfg.theme);
        assertEquals(defaults.homepage, cfg.homepage);
        // Reset writes the defaults into the existing config object, so code holding that
        // reference sees them.
        assertSame(cfg, config(), "the same config object stays in use");
    }
}
