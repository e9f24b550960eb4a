/*
 * Makes the engine fail to start and checks that opening the overlay shows the error instead of a
 * browser window. On x86_64 it installs Chromium first and hides JCEF's library so the build
 * fails; elsewhere no build is served, so the engine fails anyway.
 */
package com.example.browseroverlay.client.browser;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.browseroverlay.client.Client;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import me.friwi.jcefmaven.CefAppBuilder;
import net.minecraft.DrawnText;

import org.junit.jupiter.api.Test;

/** An engine that cannot start is reported in the overlay. */
class EngineFailureTest {

    @Test
    void overlayShowsWhyTheEngineFailedToStart() throws Exception {
        Path lib = Path.of("overcast-cef", "libjcef.so");
        Path hidden = Path.of("overcast-cef", "libjcef.so.hidden");
        boolean natives = "amd64".equals(System.getProperty("os.arch")); // Chromium is served for x86_64 only
        if (natives) {
            // Installed, but with JCEF's own library missing the build fails.
            CefAppBuilder builder = new CefAppBuilder();
            builder.setInstallDir(new File("overcast-cef"));
            builder.install();
            Files.move(lib, hidden);
        }
        try {
            Client.start();
            BrowserEngine engine = BrowserEngine.get();
            Client.await("the engine's failure", () -> engine.getInitError() != null);
            // The default hotkey, shift and Tab, since Client.start wrote a fresh config.
            Client.hold("shift", "Tab");

            assertTrue(Client.call(() -> DrawnText.ofFrame(0, 0))
                    .contains("Browser engine failed to start: " + engine.getInitError()));
            assertFalse(engine.isAvailable());
            assertTrue(Client.windows().isEmpty());
        } finally {
            // Restored even when an assertion fails, so the install left in overcast-cef keeps its
            // library.
            if (natives) Files.move(hidden, lib);
        }
    }
}
