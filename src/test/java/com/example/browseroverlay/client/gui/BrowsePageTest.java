package com.example.browseroverlay.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.browseroverlay.client.Client;
import com.example.browseroverlay.client.browser.BrowserTab;

import java.util.List;

import net.minecraft.DrawnText;

import org.junit.jupiter.api.Test;

/** The overlay's window browses pages through its address bar and navigation buttons. */
class BrowsePageTest {
    // The default window sits at 80,60 (900x600): nav buttons centre on y 128, the address bar from x 181.
    static final int NAV_Y = 128, BACK = 96, FORWARD = 119, RELOAD = 142, HOME = 165, ADDRESS = 500;

    @Test
    void addressBarAndButtonsNavigate() throws Exception {
        String a = Client.serve("/a", "<script>document.title = 'A ' + Math.random()</script>");
        String b = Client.serve("/b", "<title>Page B</title>", 1500);
        BrowserTab tab = Client.tabAt(a);
        Client.await("page A", () -> tab.getTitle().startsWith("A "));
        String firstVisit = tab.getTitle();
        assertTrue(Client.call(() -> DrawnText.ofFrame(0, 0)).contains(firstVisit), "the title is shown");

        Client.click(ADDRESS, NAV_Y);
        Client.type(b);
        Client.key("Return");
        Client.await("the loading mark", tab::isLoading);
        assertTrue(Client.call(() -> DrawnText.ofFrame(0, 0)).contains("Loading\u2026"));
        Client.awaitTitle(tab, "Page B");

        Client.click(BACK, NAV_Y);
        Client.await("back to page A", () -> tab.getTitle().startsWith("A "));
        Client.click(FORWARD, NAV_Y);
        Client.awaitTitle(tab, "Page B");
        Client.click(HOME, NAV_Y);
        Client.await("home at page A", () -> tab.getTitle().startsWith("A "));
        String beforeReload = tab.getTitle();
        Client.click(RELOAD, NAV_Y);
        Client.await("page A reloaded", () -> tab.getTitle().startsWith("A ") && !tab.getTitle().equals(beforeReload));

        List<String> hovered = Client.call(() -> DrawnText.ofFrame(BACK, NAV_Y));
        assertTrue(hovered.contains("Back"), "the button's tooltip");

        // The address typed above is gone from the bar: a new tab shows its own URL.
        Client.click(TabsTest.plusX(1), TabsTest.STRIP_Y);
        Client.await("the new tab at page A", () -> a.equals(Client.windows().get(0).getActiveTab().getUrl()));
        assertTrue(Client.call(() -> DrawnText.ofFrame(0, 0)).contains(a), "the new tab's URL in the bar");
    }

    @Test
    void addressBarEditingKeys() throws Exception {
        String b = Client.serve("/b2", "<title>Edited</title>");
        BrowserTab tab = Client.tabAt(Client.serve("/start", "<title>Start</title>"));
        Client.awaitTitle(tab, "Start");

        Client.click(ADDRESS, NAV_Y);    // focus selects the whole URL
        Client.type("garbage");          // typing replaces the selection
        Client.key("ctrl+a", "BackSpace"); // select all, then clear
        Client.type(b.substring(1) + "q"); // missing the first letter, one too many at the end
        Client.key("Left", "Delete", "Home"); // drop the q, caret to the start
        Client.type(b.substring(0, 1));
        Client.key("End", "Return");
        Client.awaitTitle(tab, "Edited");
        assertEquals(b, Client.call(tab::getUrl));

        Client.click(ADDRESS, NAV_Y);
        Client.type("not navigated");
        Client.key("Escape");             // only leaves the field
        Thread.sleep(300);
        assertEquals(b, Client.call(tab::getUrl));
        assertFalse(Client.windows().isEmpty(), "Esc in the address bar leaves the overlay open");
    }

    @Test
    void inputIsNormalizedToAUrl() {
        assertEquals("about:blank", BrowserTab.normalizeUrl("   "));
        assertEquals("chrome://version", BrowserTab.normalizeUrl(" chrome://version "));
        assertEquals("https://example.org/a?b", BrowserTab.normalizeUrl("example.org/a?b"));
        assertEquals("https://duckduckgo.com/?q=minecraft+mods+%26+more", BrowserTab.normalizeUrl("minecraft mods & more"));
        assertEquals("https://duckduckgo.com/?q=localhost", BrowserTab.normalizeUrl("localhost"));
    }
}
