package com.example.browseroverlay.client.browser;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.example.browseroverlay.client.Client;
import com.example.browseroverlay.client.gui.BrowserWindow;

import org.junit.jupiter.api.Test;

/** A tab whose render process ends reports itself crashed; other tabs do not. */
class CrashedPageTest {

    @Test
    void tabNavigatedToChromeCrashIsCrashed() throws Exception {
        BrowserWindow window = Client.openOverlay(Client.serve("/", "<title>Alive</title>"));
        BrowserTab first = window.getActiveTab();
        Client.click(264, 102); // "+": a second tab at the homepage
        BrowserTab second = Client.call(window::getActiveTab);
        Client.awaitTitle(second, "Alive");

        Client.click(500, 128);
        Client.type("chrome://crash");
        Client.key("Return");

        Client.await("the second tab to crash", second::isCrashed);
        assertFalse(Client.call(first::isCrashed));
    }
}
