/*
 * Presses the configured hotkey through the real client window and checks which screen class_310
 * holds afterwards. It samples a sky pixel before and after opening to measure the backdrop.
 * Config changes and setScreen run through Client.run, so they take effect on the render thread
 * before any key is sent. The sleeps let the fade-out finish, because closing leaves the overlay
 * as the current screen until the fade ends.
 */
package com.example.browseroverlay.client.input;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.browseroverlay.client.BrowserOverlayClient;
import com.example.browseroverlay.client.Client;
import com.example.browseroverlay.client.gui.OverlayScreen;

import java.awt.Color;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;

import org.junit.jupiter.api.Test;

/** The polled hotkey (and Esc) open and close the overlay, with a fade over the game. */
class OverlayToggleTest {

    static class_437 screen() throws Exception {
        return Client.call(() -> class_310.method_1551().field_1755);
    }

    @Test
    void hotkeyOpensOverTheGameAndEscOrHotkeyReturnsToThePreviousScreen() throws Exception {
        class_310 mc = Client.start();
        Client.assumeEngine();
        // An anonymous screen stands for whatever was open before, so the test can check that the
        // overlay hands back this exact object.
        class_437 previous = new class_437(class_2561.method_43470("Inventory")) {};
        Client.run(() -> {
            mc.method_1507(previous);
            BrowserOverlayClient.getConfig().hotkeyModifier = 340; // Left Shift
            BrowserOverlayClient.getConfig().hotkeyKey = 258;      // Tab
            BrowserOverlayClient.getConfig().backdropOpacity = 0.5f;
        });
        // Read before the overlay opens, so the dimmed value can be compared with the same pixel
        // undimmed.
        Color sky = Client.pixel(5, 5);

        Client.hold("shift", "Tab");
        assertInstanceOf(OverlayScreen.class, screen());
        Client.await("a homepage window", () -> !Client.windows().isEmpty());
        Thread.sleep(300);
        Color dimmed = Client.pixel(5, 5);
        // A black backdrop at opacity 0.5 halves each channel; the check allows 3 of rounding on
        // blue.
        assertEquals(sky.getBlue() / 2, dimmed.getBlue(), 3, "half-opaque black backdrop");

        Client.key("Escape");
        assertInstanceOf(OverlayScreen.class, screen(), "fading out first");
        Thread.sleep(300);
        assertSame(previous, screen());

        Client.hold("shift", "Tab");
        assertInstanceOf(OverlayScreen.class, screen());
        Client.hold("shift", "Tab");
        Thread.sleep(300);
        assertSame(previous, screen());
        assertEquals(1, Client.windows().size(), "windows live on while the overlay is closed");
    }

    @Test
    void noModifierMeansTheKeyAloneAndNoKeyDisablesTheHotkey() throws Exception {
        Client.start();
        Client.run(() -> {
            // With no screen before, closing the overlay must leave the current screen null.
            class_310.method_1551().method_1507(null);
            BrowserOverlayClient.getConfig().hotkeyModifier = -1;
            BrowserOverlayClient.getConfig().hotkeyKey = 297; // F8
        });
        Client.hold("F8");
        assertInstanceOf(OverlayScreen.class, screen());
        Client.hold("F8");
        Thread.sleep(300);
        assertEquals(null, screen());

        // A hotkeyKey of 0 turns the hotkey off, so neither F8 nor Shift+Tab may open the overlay.
        Client.run(() -> BrowserOverlayClient.getConfig().hotkeyKey = 0);
        Client.hold("F8");
        Client.hold("shift", "Tab");
        Thread.sleep(200);
        assertTrue(screen() == null, "a key of 0 never toggles");
    }
}
