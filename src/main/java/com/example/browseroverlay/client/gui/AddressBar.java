/*
 * A single-line address field that edits a StringBuilder, tracking a caret index and an
 * all-selected flag. While unfocused, the buffer is empty and the field shows the active tab's URL
 * or a placeholder. focus() loads that URL fully selected, so the first typed character replaces
 * it. Enter sends the text to the active tab's navigate() and unfocuses, while Escape only
 * unfocuses. render() draws from the current state and records the field bounds on every call.
 */
package com.example.browseroverlay.client.gui;

import com.example.browseroverlay.client.browser.BrowserTab;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
final class AddressBar {
 private final BrowserWindow window;
 private final StringBuilder text = new StringBuilder();
 /**
  * While selectAll is set, the whole text counts as selected: a typed character, Backspace or
  * Delete clears it, and no caret is drawn.
  */
 private boolean focused = false, selectAll = false;
 private int caret = 0;
 /**
  * Bounds from the most recent render() call.
  */
 private int x1, y1, x2, y2;

 AddressBar(BrowserWindow window) { this.window = window; }

 void render(class_332 g, int x1, int y1, int x2, int y2, int alpha, Theme theme) {
  this.x1 = x1; this.y1 = y1; this.x2 = x2; this.y2 = y2;
  int fieldBg = focused ? theme.fieldFocusBg : theme.fieldBg;
  Draw.fillRounded(g, x1, y1, x2, y2, 4, Theme.withAlpha(fieldBg, alpha));
  // Always-visible field border: accent ring while focused, the
  // theme's border color otherwise.
  int ring = focused ? Theme.withAlpha(theme.accent, alpha) : Theme.scaleAlpha(theme.border, alpha / 255f);
  Draw.strokeRounded(g, x1, y1, x2, y2, 4, ring);

  int textCol = theme.light ? 0xFF1A1D21 : 0xFFE8EAED;
  int leadC = Theme.withAlpha(theme.mutedTextColor, alpha);
  Icons.globe(g, x1 + 4, (y1 + y2) / 2 - 4, 9, leadC);

  int textX = x1 + 16;
  String display = text.length() == 0 && !focused ? currentUrlOrPlaceholder() : text.toString();
  // Muted placeholder colouring is used only when there is no active tab; an unfocused URL uses
  // the normal text colour.
  boolean placeholder = text.length() == 0 && !focused && window.getActiveTab() == null;
  int ty = (y1 + y2) / 2 - 4;
  if (focused && selectAll && text.length() > 0) {
   // The highlight is capped to the field's interior: for a field 200 wide, textX is x1 + 16, so
   // the cap is 200 - 16 - 4 = 180.
   int selW = Math.min(x2 - textX - 4, Ui.textWidth(display));
   g.method_25294(textX - 1, y1 + 2, textX + selW + 1, y2 - 2, Theme.withAlpha(theme.accent, alpha / 3));
  }
  g.method_51433(Ui.font(), display, textX, ty, placeholder ? leadC : Theme.withAlpha(textCol, alpha), false);

  if (focused && !selectAll) {
   // Clamping keeps the caret inside the right edge; the text itself is not scrolled.
   int caretX = Math.min(textX + Ui.caretX(text.toString(), caret), x2 - 3);
   g.method_25294(caretX, y1 + 3, caretX + 1, y2 - 3, Theme.withAlpha(theme.accent, alpha));
  }
 }

 private String currentUrlOrPlaceholder() {
  BrowserTab tab = window.getActiveTab();
  return tab != null ? tab.getUrl() : "Search or enter address";
 }

 void focus() {
  focused = true;
  BrowserTab tab = window.getActiveTab();
  text.setLength(0);
  if (tab != null) text.append(tab.getUrl());
  caret = text.length();
  selectAll = true; // field shows the URL highlighted, ready to retype
 }

 /** What was typed is dropped, so the unfocused field shows the active tab's URL again. */
 void unfocus() {
  focused = false;
  selectAll = false;
  text.setLength(0);
 }

 boolean isFocused() { return focused; }

 boolean keyPressed(int keyCode, int modifiers) {
  switch (keyCode) {
   case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> {
    BrowserTab tab = window.getActiveTab();
    if (tab != null) tab.navigate(text.toString());
    unfocus();
    return true;
   }
   case GLFW.GLFW_KEY_ESCAPE -> { unfocus(); return true; }
  }

  // This is checked only after Enter and Escape, so Ctrl+Enter still navigates.
  boolean ctrl = (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;
  if (ctrl && keyCode == GLFW.GLFW_KEY_A) {
   // Select-all is only set when there is text to select.
   selectAll = text.length() > 0;
   caret = text.length();
   return true;
  }

  switch (keyCode) {
   case GLFW.GLFW_KEY_LEFT -> {
    // With everything selected, Left collapses to the start and Right collapses to the end instead
    // of moving by one character.
    if (selectAll) { selectAll = false; caret = 0; }
    else if (caret > 0) caret--;
    return true;
   }
   case GLFW.GLFW_KEY_RIGHT -> {
    if (selectAll) { selectAll = false; caret = text.length(); }
    else if (caret < text.length()) caret++;
    return true;
   }
   // With a single line, Up and Down act as Home and End.
   case GLFW.GLFW_KEY_HOME, GLFW.GLFW_KEY_UP -> { selectAll = false; caret = 0; return true; }
   case GLFW.GLFW_KEY_END, GLFW.GLFW_KEY_DOWN -> { selectAll = false; caret = text.length(); return true; }
   case GLFW.GLFW_KEY_BACKSPACE -> {
    if (selectAll) { text.setLength(0); caret = 0; selectAll = false; }
    else if (caret > 0) { text.deleteCharAt(caret - 1); caret--; }
    return true;
   }
   case GLFW.GLFW_KEY_DELETE -> {
    if (selectAll) { text.setLength(0); caret = 0; selectAll = false; }
    else if (caret < text.length()) { text.deleteCharAt(caret); }
    return true;
   }
   // Unhandled keys are reported as consumed only while focused.
   default -> { return focused; }
  }
 }

 boolean charTyped(char chr) {
  if (!focused) return false;
  if (selectAll) { text.setLength(0); caret = 0; selectAll = false; }
  text.insert(caret, chr);
  caret++;
  return true;
 }
}
