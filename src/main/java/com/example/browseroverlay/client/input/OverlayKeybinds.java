/*
 * Polls a configured modifier-and-key combination at the end of every client tick and toggles the
 * overlay screen on each new press. Polling starts only once register is called; each tick rereads
 * the config, queries GLFW key state, and stores the result so a held combo toggles once.
 */
package com.example.browseroverlay.client.input;

import com.example.browseroverlay.client.BrowserOverlayClient;
import com.example.browseroverlay.client.config.OverlayConfig;
import com.example.browseroverlay.client.gui.OverlayScreen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;

/**
 * Configurable hotkey to open or close the browser overlay.
 */
@Environment(EnvType.CLIENT)
public final class OverlayKeybinds {
    /**
     * Result from the previous tick; starting false means a combo already held at the first poll
     * counts as a press.
     */
    private boolean wasComboPressed = false;

    public void register() {
        ClientTickEvents.END_CLIENT_TICK.register(this::onClientTick);
    }

    private void onClientTick(class_310 client) {
        if (client.method_22683() == null) {
            return;
        }

        OverlayConfig cfg = BrowserOverlayClient.getConfig();
        long handle = client.method_22683().method_4490();

        int mod = cfg.hotkeyModifier;
        int key = cfg.hotkeyKey;

        // A modifier of 0 or less means no modifier is required
        boolean modifierDown = mod <= 0 || GLFW.glfwGetKey(handle, mod) == GLFW.GLFW_PRESS;
        // A key of 0 or less makes keyDown, and so comboDown, always false, disabling the hotkey.
        boolean keyDown = key > 0 && GLFW.glfwGetKey(handle, key) == GLFW.GLFW_PRESS;
        boolean comboDown = modifierDown && keyDown;

        // Toggle only on the press edge, not while the combo is held
        if (comboDown && !wasComboPressed) {
            toggleOverlay(client);
        }

        // Stored every tick so releasing rearms the toggle; held for three ticks (true, true,
        // true) toggles only on the first.
        wasComboPressed = comboDown;
    }

    private void toggleOverlay(class_310 client) {
        // An open overlay is asked to close; otherwise a new one is opened with the current
        // field_1755 passed to its constructor.
        if (client.field_1755 instanceof OverlayScreen overlay) {
            overlay.requestClose();
        } else {
            client.method_1507(new OverlayScreen(client.field_1755));
        }
    }

}
