package com.example.browseroverlay.client.gui;

import com.example.browseroverlay.client.browser.BrowserTab;
import com.mojang.blaze3d.systems.RenderSystem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_757;

import org.joml.Matrix4f;

// Draws a tab's latest browser frame (texture from
// CefTextureBridge.textureId()) into the content viewport.
//
// Two paths:
//  - OPAQUE (alpha >= ~1): one textured blit.
//  - TRANSLUCENT: bind the texture, set the position/tex/color shader and
//    draw one textured quad with per-vertex alpha.
// Both return false without drawing when there is no tab, no area or no
// frame texture yet.
@Environment(EnvType.CLIENT)
final class BrowserFrameRenderer {
 private BrowserFrameRenderer() {}

 /** Opaque path: blit the latest frame scaled into (cx,cy,cw,ch). */
 static boolean draw(class_332 guiGraphics, BrowserTab tab, int cx, int cy, int cw, int ch) {
  if (tab == null || cw <= 0 || ch <= 0) {
   return false;
  }
  class_2960 id = tab.getTextureId();
  if (id == null) {
   return false; // no frame uploaded yet
  }
  // The UV region covers the whole surface, so the full frame is scaled into cw x ch whatever the
  // viewport size.
  int sw = Math.max(1, tab.surfaceWidth());
  int sh = Math.max(1, tab.surfaceHeight());
  // (id, x, y, w, h, u, v, regionW, regionH, textureW, textureH)
  guiGraphics.method_25293(id, cx, cy, cw, ch,
   0.0f, 0.0f, sw, sh, sw, sh);
  return true;
 }

 /**
  * Translucent path: fade the frame via a per-vertex-alpha textured quad.
  * Alpha values of 0.996 and above are treated as opaque and use the blit.
  */
 static boolean draw(class_332 guiGraphics, BrowserTab tab, int cx, int cy, int cw, int ch, float alpha) {
  // 0.996 is about 254/255, so any alpha that would render fully opaque takes the cheaper blit.
  if (alpha >= 0.996f) {
   return draw(guiGraphics, tab, cx, cy, cw, ch);
  }
  if (tab == null || cw <= 0 || ch <= 0) {
   return false;
  }
  class_2960 id = tab.getTextureId();
  if (id == null) {
   return false; // no frame uploaded yet
  }
  // Clamped so a negative alpha draws nothing visible instead of passing out-of-range vertex
  // colour.
  float a = Math.max(0f, Math.min(1f, alpha));
  Matrix4f matrix = guiGraphics.method_51448().method_23760().method_23761();
  RenderSystem.setShaderTexture(0, id);
  RenderSystem.setShader(class_757::method_34543);
  // Blend is enabled for this quad only and disabled again after the draw.
  RenderSystem.enableBlend();
  RenderSystem.defaultBlendFunc();
  float x1 = cx, y1 = cy, x2 = cx + cw, y2 = cy + ch;
  class_287 buffer = class_289.method_1348()
   .method_60827(class_293.class_5596.field_27382, class_290.field_1575);
  // Corners run top-left, bottom-left, bottom-right, top-right. UVs span 0..1, so the whole
  // texture is stretched over the area.
  buffer.method_22918(matrix, x1, y1, 0f).method_22913(0f, 0f).method_22915(1f, 1f, 1f, a);
  buffer.method_22918(matrix, x1, y2, 0f).method_22913(0f, 1f).method_22915(1f, 1f, 1f, a);
  buffer.method_22918(matrix, x2, y2, 0f).method_22913(1f, 1f).method_22915(1f, 1f, 1f, a);
  buffer.method_22918(matrix, x2, y1, 0f).method_22913(1f, 0f).method_22915(1f, 1f, 1f, a);
  class_286.method_43433(buffer.method_60800());
  RenderSystem.disableBlend();
  return true;
 }
}
