/*
 * Checks that the mod comes up from fabric.mod.json when the client starts and tears everything
 * down when it stops. One test starts the client with no config file, checks the first-run effects
 * and the registered listener counts, then waits for the engine. Where the engine runs, it also
 * opens four tabs and moves one of them to a picture-in-picture card. Client.stop then closes the
 * window and joins the render thread, after which the windows, tabs, engine and saved config show
 * that the stopping hooks ran.
 */
package com.example.browseroverlay.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.browseroverlay.client.browser.BrowserEngine;
import com.example.browseroverlay.client.browser.BrowserTab;
import com.example.browseroverlay.client.gui.BrowserWindow;
import com.example.browseroverlay.client.gui.PictureInPictureManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

import org.junit.jupiter.api.Test;

/** The client starts the mod from fabric.mod.json and stops it with the lifecycle events. */
class ModLifecycleTest {

    @Test
    void startsFromFabricModJsonAndShutsDownOnStop() throws Exception {
        Path config = Path.of("config", "browseroverlay.json");
        // Set to true first, so a "false" after start can only come from the mod's preLaunch.
        System.setProperty("java.awt.headless", "true");

        Client.start(); // with no config file, as on a first run

        assertEquals("false", System.getProperty("java.awt.headless"), "preLaunch turns headless AWT off");
        assertTrue(Files.readString(config).contains("\"hotkeyKey\": 258"), "defaults written on first run");
        assertEquals(2, ClientTickEvents.END_CLIENT_TICK.listeners().size(), "hotkey and PiP key polling");
        assertEquals(1, HudRenderCallback.EVENT.listeners().size());
        assertEquals(1, ScreenEvents.AFTER_INIT.listeners().size());
        BrowserEngine engine = BrowserEngine.get();
        Client.await("CLIENT_STARTED to start the engine", () -> engine.isAvailable() || engine.getInitError() != null);

        List<BrowserTab> tabs = new ArrayList<>();
        if (engine.isAvailable()) { // several tabs, the last made a card: each closes while the engine stops
            BrowserWindow window = Client.openOverlay(Client.serve("/", "<title>Lifecycle</title>"));
            tabs.add(window.getActiveTab());
            for (int i = 1; i <= 3; i++) {
                // Each new tab moves "+" 168 pixels right, so the clicks land at x = 264, 432 and
                // 600, for four tabs in all.
                Client.click(96 + 168 * i, 102);             // "+"
                tabs.add(Client.call(window::getActiveTab));
            }
            for (BrowserTab tab : tabs) Client.awaitTitle(tab, "Lifecycle");
            Client.click(966, 74);                           // PiP
            assertEquals(1, Client.call(() -> PictureInPictureManager.get().getWindows().size()));
        }
        // 555 lies inside the 160 to 960 range that sanitizing keeps, so the value written on stop
        // should be exactly this.
        Client.run(() -> BrowserOverlayClient.getConfig().pipWidth = 555);

        Client.stop();

        assertTrue(Client.windows().isEmpty(), "windows disposed");
        // With no engine the list stays empty and this loop checks nothing.
        for (BrowserTab tab : tabs) assertFalse(tab.hasFrame(), "every tab and the card's closed");
        assertFalse(engine.isAvailable(), "engine shut down");
        assertTrue(Files.readString(config).contains("\"pipWidth\": 555"), "config saved on stop");
    }
}
