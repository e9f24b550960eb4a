/*
 * Serves a page that writes each mouse, scroll and Enter event into its title, drives it with real
 * X input at screen points offset by the page's origin, and waits for each entry; the page
 * coordinates it checks equal those offsets.
 */
package com.example.browseroverlay.client.browser;

import com.example.browseroverlay.client.Client;

import org.junit.jupiter.api.Test;

/** Mouse, wheel, keys and text over the page reach it in page pixels. */
class PageInputTest {
    // The default window's page starts at 80,142 on screen.
    static final int LEFT = 80, TOP = 142;

    /** The page logs each event it sees into its title. */
    static void seen(BrowserTab tab, String event) throws Exception {
        // Matching with a bar on both sides keeps "drag 70,55" from matching the start of a longer
        // entry.
        Client.await("the page to see '" + event + "'", () -> tab.getTitle().contains("|" + event + "|"));
    }

    @Test
    void inputReachesThePage() throws Exception {
        String page = Client.serve("/input", """
                <title>|</title>
                <body style="margin:0;height:4000px">Page input
                <input id="t" style="position:absolute;left:100px;top:100px;width:200px;height:30px">
                <script>
                  const show = s => document.title += s + '|';
                  let down = false;
                  onmousedown = e => { down = true; show('down ' + e.clientX + ',' + e.clientY + ' ' + e.button); };
                  onmouseup = e => { down = false; show('up ' + e.clientX + ',' + e.clientY); };
                  onmousemove = e => { if (down) show('drag ' + e.clientX + ',' + e.clientY); };
                  onscroll = () => show('scrolled ' + (scrollY > 0));
                  onkeydown = e => { if (e.key === 'Enter') show('enter ' + e.target.value); };
                </script>""");
        BrowserTab tab = Client.tabAt(page);

        // X button 3 is the right button, which the DOM reports as button 2.
        Client.xdotool("mousemove", "" + (LEFT + 50), "" + (TOP + 40), "mousedown", "3");
        seen(tab, "down 50,40 2");
        Client.xdotool("mouseup", "3");
        seen(tab, "up 50,40");
        Client.xdotool("mousemove", "" + (LEFT + 60), "" + (TOP + 50), "mousedown", "1");
        Client.xdotool("mousemove", "" + (LEFT + 70), "" + (TOP + 55));
        seen(tab, "drag 70,55");
        Client.xdotool("mouseup", "1");

        // Each press acts once, and keys with no character (Shift, Home) edit nothing.
        Client.click(LEFT + 150, TOP + 115);
        Client.type("Hi theere");
        // Three Lefts put the caret before "ere", BackSpace removes the doubled e to give "Hi
        // there", and Home moves the caret to the start, so the text typed next goes in front; a
        // Shift with no char sent as JCEF's undefined char would read as Delete and remove a
        // character.
        Client.key("Left", "Left", "Left", "BackSpace", "shift", "Home");
        Client.type("don't say `");
        Client.key("Return");
        seen(tab, "enter don't say `Hi there");

        Client.xdotool("mousemove", "" + (LEFT + 400), "" + (TOP + 300), "click", "5");
        seen(tab, "scrolled true");
    }
}
