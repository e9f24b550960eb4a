/*
 * Checks how OverlayConfig reads config/browseroverlay.json: values are clamped into their ranges,
 * unknown or blank strings fall back to defaults, missing fields keep their defaults, and broken
 * or empty files give a default config. loadFrom writes the JSON and loads it directly. Only the
 * first test starts the client, keeping the written file, to check the config the client loads at
 * startup and that save writes the same values back.
 */
package com.example.browseroverlay.client.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.example.browseroverlay.client.BrowserOverlayClient;
import com.example.browseroverlay.client.Client;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** The file config/browseroverlay.json is loaded sanitized, with defaults for what it lacks. */
class OverlayConfigTest {
    static final Path FILE = Path.of("config", "browseroverlay.json");

    static OverlayConfig loadFrom(String json) throws Exception {
        Files.createDirectories(FILE.getParent());
        Files.writeString(FILE, json);
        return OverlayConfig.load();
    }

    @Test
    void clientLoadsTheFileSanitizedWithDefaultsForMissingFields() throws Exception {
        loadFrom("{\"hotkeyKey\": 290, \"pipWidth\": 5000, \"theme\": \"neon\", \"homepage\": \" \"}");
        // Passing true keeps the file just written; start() alone deletes it first.
        Client.start(true);
        OverlayConfig config = Client.call(BrowserOverlayClient::getConfig);

        assertEquals(290, config.hotkeyKey);
        // 5000 is clamped to the 960 maximum.
        assertEquals(960, config.pipWidth);
        assertEquals("dark", config.theme);
        assertEquals("https://duckduckgo.com", config.homepage);
        // 340 is GLFW_KEY_LEFT_SHIFT, the default modifier of the hotkey.
        assertEquals(340, config.hotkeyModifier, "missing fields keep their defaults");
        assertEquals("bottom-right", config.pipCorner);

        Client.run(config::save);
        assertEquals(config.pipWidth, OverlayConfig.load().pipWidth, "save writes it back");
    }

    @Test
    void sanitizeClampsEveryRangeAndFallsBackOnUnknownValues() throws Exception {
        OverlayConfig low = loadFrom("{\"defaultOpacity\": 0, \"backdropOpacity\": -1, \"pipOpacity\": 0,"
                + " \"defaultZoom\": 0.1, \"tabSuspendMinutes\": -5, \"pipWidth\": 1, \"pipHeight\": 1,"
                + " \"pipCorner\": \"middle\", \"accentColor\": \"\", \"theme\": null}");
        // Low ends of each range: opacity 0.1, backdrop 0, PiP opacity 0.15, zoom 0.25, suspend 0
        // minutes, PiP 160 by 100.
        assertEquals(0.1f, low.defaultOpacity);
        assertEquals(0f, low.backdropOpacity);
        assertEquals(0.15f, low.pipOpacity);
        assertEquals(0.25, low.defaultZoom);
        assertEquals(0, low.tabSuspendMinutes);
        assertEquals(160, low.pipWidth);
        assertEquals(100, low.pipHeight);
        assertEquals("bottom-right", low.pipCorner);
        assertEquals("#3390FF", low.accentColor);
        assertEquals("dark", low.theme);

        OverlayConfig high = loadFrom("{\"defaultOpacity\": 3, \"backdropOpacity\": 2, \"pipOpacity\": 9,"
                + " \"defaultZoom\": 7, \"tabSuspendMinutes\": 150, \"pipWidth\": 5000, \"pipHeight\": 5000,"
                + " \"accentColor\": \"not a colour\", \"theme\": \"light\", \"pipCorner\": \"top-left\"}");
        // High ends: every opacity 1, zoom 3.0, suspend 120 minutes, PiP 960 by 720.
        assertEquals(1f, high.defaultOpacity);
        assertEquals(1f, high.backdropOpacity);
        assertEquals(1f, high.pipOpacity);
        assertEquals(3.0, high.defaultZoom);
        assertEquals(120, high.tabSuspendMinutes);
        assertEquals(960, high.pipWidth);
        assertEquals(720, high.pipHeight);
        assertEquals("not a colour", high.accentColor, "only blankness is checked");
        assertEquals("light", high.theme);
        assertEquals("top-left", high.pipCorner);
    }

    @Test
    void brokenOrEmptyFilesGiveDefaultsAndAMissingFileIsWritten() throws Exception {
        // The file is cut off, so the 0.5 in it is ignored and the default 0.92 stands.
        assertEquals(0.92f, loadFrom("{\"defaultOpacity\": 0.5,").defaultOpacity, "broken JSON");
        assertEquals(10, loadFrom("").tabSuspendMinutes, "empty file");
        // An empty file gives defaults but is left as it is, unlike a missing one.
        assertEquals("", Files.readString(FILE), "the empty file is not rewritten");

        Files.delete(FILE);
        OverlayConfig.load();
        assertFalse(Files.readString(FILE).isBlank(), "first run writes the defaults");
    }
}
