package com.example.browseroverlay.client;

import com.example.browseroverlay.client.browser.BrowserEngine;
import com.example.browseroverlay.client.config.OverlayConfig;
import com.example.browseroverlay.client.gui.BrowserWindowManager;
import com.example.browseroverlay.client.gui.PictureInPictureManager;
import com.example.browseroverlay.client.input.OverlayKeybinds;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client-side entrypoint for the Browser Overlay mod.
 * Loads the config, registers keybinds and picture-in-picture hooks, and
 * starts/stops the embedded browser engine with the client lifecycle.
 */
@Environment(EnvType.CLIENT)
public final class BrowserOverlayClient implements ClientModInitializer {

    public static final String MOD_ID = "browseroverlay";
    private static final Logger LOGGER = LoggerFactory.getLogger("BrowserOverlay");

    /**
     * Assigned once in onInitializeClient; the stop hook saves this same instance.
     */
    private static OverlayConfig config;
    private static OverlayKeybinds keybinds;

    @Override
    public void onInitializeClient() {
        LOGGER.info("Initializing Browser Overlay client mod...");

        // Load persisted settings.
        config = OverlayConfig.load();

        // Register keybinds / input handling.
        keybinds = new OverlayKeybinds();
        keybinds.register();

        // Hook rendering for picture-in-picture tabs.
        PictureInPictureManager.get().registerHooks();

        // Bring up the embedded browser engine once the client has started.
        ClientLifecycleEvents.CLIENT_STARTED.register(client ->
                BrowserEngine.get().initialize(config));

        // Order on stop: windows are disposed first, then the engine closes any remaining tabs and
        // the CEF app, and the config is saved last.
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> {
            LOGGER.info("Shutting down browser engine...");
            BrowserWindowManager.get().disposeAll();
            BrowserEngine.get().shutdown();
            config.save();
        });

        LOGGER.info("Browser Overlay client mod initialized.");
    }

    /**
     * Returns null if called before onInitializeClient has run.
     */
    public static OverlayConfig getConfig() {
        return config;
    }
}
