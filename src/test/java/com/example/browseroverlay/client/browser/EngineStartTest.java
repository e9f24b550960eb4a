/*
 * Opens the overlay while the engine is still being built and checks for the "Starting browser
 * engine..." text. It then lets the build finish and checks that the same hotkey press ends as a
 * single homepage window with a frame. The engine's files are expected under overcast-cef in the
 * working directory.
 */
package com.example.browseroverlay.client.browser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.browseroverlay.client.BrowserOverlayClient;
import com.example.browseroverlay.client.Client;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.DrawnText;

import org.cef.CefApp;
import org.junit.jupiter.api.Test;

/** CLIENT_STARTED installs and starts Chromium; the overlay says so until it is ready. */
class EngineStartTest {

    @Test
    void overlayShowsStartingUntilTheOffscreenEngineRenders() throws Exception {
        String home = Client.serve("/", "<title>Engine up</title>");
        // Holding CefApp's lock keeps the engine's build from finishing while the overlay opens.
        synchronized (CefApp.class) {
            Client.start();
            Client.run(() -> BrowserOverlayClient.getConfig().homepage = home);
            Client.hold("shift", "Tab");
            List<String> drawn = Client.call(() -> DrawnText.ofFrame(0, 0));
            // An engine that has already failed, as where no Chromium is served, draws its error
            // instead, so the text is only checked otherwise.
            if (BrowserEngine.get().getInitError() == null) {
                assertTrue(drawn.contains("Starting browser engine..."));
            }
        }
        Client.assumeEngine();
        Client.await("the homepage window", () -> !Client.windows().isEmpty()
                && "Engine up".equals(Client.windows().get(0).getActiveTab().getTitle()));

        assertTrue(Files.exists(Path.of("overcast-cef", "install.lock")), "installed into <gameDir>/overcast-cef");
        assertTrue(Files.exists(Path.of("overcast-cef", "libjcef.so")));
        Client.await("an offscreen frame", () -> Client.windows().get(0).getActiveTab().hasFrame());
        // Only one window, though the hotkey was pressed while the engine was not yet ready.
        assertEquals(1, Client.call(() -> Client.windows().size()));
    }
}
