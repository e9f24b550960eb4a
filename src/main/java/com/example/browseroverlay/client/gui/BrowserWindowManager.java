/*
 * Keeps one shared list of browser windows and returns it directly, so callers change it in place.
 * disposeAll() disposes each window and then empties the list.
 */
package com.example.browseroverlay.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class BrowserWindowManager {
 private static final BrowserWindowManager INSTANCE = new BrowserWindowManager();

 public static BrowserWindowManager get() {
  return INSTANCE;
 }

 private final List<BrowserWindow> windows = new ArrayList<>();

 private BrowserWindowManager() {}

 public List<BrowserWindow> windows() {
  return windows;
 }

 public void disposeAll() {
  // Iterates over a copy, so the loop is unaffected if dispose() changes the list.
  for (BrowserWindow w : new ArrayList<>(windows)) {
   w.dispose();
  }
  windows.clear();
 }
}
