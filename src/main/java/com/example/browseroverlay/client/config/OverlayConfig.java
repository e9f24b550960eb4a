/*
 * Holds the overlay's client settings as public fields that Gson reads and writes as
 * pretty-printed JSON in the loader's config directory. load() writes and returns defaults when
 * the file is absent. Otherwise it parses the file and runs sanitize(), which clamps numbers into
 * fixed ranges and resets unknown or blank strings. save() writes the current fields back. Read or
 * parse failures are logged and give defaults.
 */
package com.example.browseroverlay.client.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Environment(EnvType.CLIENT)
public final class OverlayConfig {
 private static final Logger LOGGER = LoggerFactory.getLogger("BrowserOverlay/Config");
 private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
 /**
  * Resolved once, when the class is initialised, so every load() and save() uses the same file.
  */
 private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("browseroverlay.json");

 // GLFW key codes stored numerically. Default is Left Shift + Tab.
 public int hotkeyModifier = GLFW.GLFW_KEY_LEFT_SHIFT;
 public int hotkeyKey = GLFW.GLFW_KEY_TAB;

 public String homepage = "https://duckduckgo.com";
 public float defaultOpacity = 0.92f;
 /**
  * Each entry holds a label and a URL separated by '|'. The list is a mutable ArrayList, so
  * entries can be added in place.
  */
 public List<String> bookmarks = new ArrayList<>(List.of(
  "DuckDuckGo|https://duckduckgo.com",
  "YouTube|https://youtube.com"
 ));

 // Overlay look & feel; see sanitize() for clamp ranges.
 public float backdropOpacity = 0.6f;
 public String theme = "dark"; // dark | light | custom
 public String accentColor = "#3390FF";

 // Tab housekeeping.
 public int tabSuspendMinutes = 10;
 public double defaultZoom = 1.0;

 // Picture-in-picture
 public int pipWidth = 320;
 public int pipHeight = 200;
 public String pipCorner = "bottom-right"; // top-left | top-right | bottom-left | bottom-right
 public float pipOpacity = 1.0f;

 public void sanitize() {
  defaultOpacity = clamp(defaultOpacity, 0.1f, 1.0f);
  backdropOpacity = clamp(backdropOpacity, 0.0f, 1.0f);
  pipOpacity = clamp(pipOpacity, 0.15f, 1.0f);
  defaultZoom = clamp(defaultZoom, 0.25, 3.0);
  // The int fields go through the float overload and are truncated back to int, so a pipWidth of
  // 2000 becomes 960 and a tabSuspendMinutes of -5 becomes 0.
  tabSuspendMinutes = (int) clamp(tabSuspendMinutes, 0f, 120f);
  pipWidth = (int) clamp(pipWidth, 160f, 960f);
  pipHeight = (int) clamp(pipHeight, 100f, 720f);
  // The match is case-sensitive, so a value of "Dark" is also reset to "dark".
  if (theme == null || !(theme.equals("dark") || theme.equals("light") || theme.equals("custom"))) {
   theme = "dark";
  }
  if (pipCorner == null || !(pipCorner.equals("top-left") || pipCorner.equals("top-right") || pipCorner.equals("bottom-left") || pipCorner.equals("bottom-right"))) {
   pipCorner = "bottom-right";
  }
  if (homepage == null || homepage.isBlank()) {
   homepage = "https://duckduckgo.com";
  }
  // Only a null or blank value is replaced; any other string is kept as written.
  if (accentColor == null || accentColor.isBlank()) {
   accentColor = "#3390FF";
  }
 }

 private static float clamp(float v, float lo, float hi) {
  return Math.max(lo, Math.min(hi, v));
 }

 private static double clamp(double v, double lo, double hi) {
  return Math.max(lo, Math.min(hi, v));
 }

 public static OverlayConfig load() {
  // When no file exists, the defaults are written so a file exists for the next launch; if that
  // write fails it is only logged.
  if (!Files.exists(CONFIG_PATH)) {
   OverlayConfig defaults = new OverlayConfig();
   defaults.save();
   return defaults;
  }
  try (Reader reader = Files.newBufferedReader(CONFIG_PATH, StandardCharsets.UTF_8)) {
   // The class has a no-arg constructor, so Gson builds the object through it, and keys missing
   // from the file keep the initial values above.
   OverlayConfig loaded = GSON.fromJson(reader, OverlayConfig.class);
   // Gson yields null for an empty file. The defaults are returned but not written back, so the
   // empty file stays.
   if (loaded == null) {
    return new OverlayConfig();
   }
   loaded.sanitize();
   return loaded;
  } catch (JsonParseException | IOException e) {
   LOGGER.error("Failed to load browseroverlay.json, falling back to defaults", e);
   return new OverlayConfig();
  }
 }

 public void save() {
  try {
   // Creates the config directory if it does not exist, so the first save cannot fail on a missing
   // parent.
   Files.createDirectories(CONFIG_PATH.getParent());
   try (Writer writer = Files.newBufferedWriter(CONFIG_PATH, StandardCharsets.UTF_8)) {
    GSON.toJson(this, writer);
   }
  } catch (IOException e) {
   LOGGER.error("Failed to save browseroverlay.json", e);
  }
 }
}
