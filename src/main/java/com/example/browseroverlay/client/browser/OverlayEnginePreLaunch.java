package com.example.browseroverlay.client.browser;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.entrypoint.PreLaunchEntrypoint;

// Disables AWT headless mode before anything else in the game can initialise AWT.
@Environment(EnvType.CLIENT)
public final class OverlayEnginePreLaunch implements PreLaunchEntrypoint {
 @Override
 public void onPreLaunch() {
  // Set in the pre-launch entrypoint because AWT reads this property only once, when it first
  // initialises.
  System.setProperty("java.awt.headless", "false");
 }
}
