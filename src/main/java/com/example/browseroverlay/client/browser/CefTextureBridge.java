package com.example.browseroverlay.client.browser;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.cef.browser.HeadlessOsrBrowser;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.system.MemoryUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Off-screen browser frames reach the GPU in two hops:
//
// - onFrame (CEF thread): copy the BGRA pixels into an off-heap buffer and
// publish it through volatile fields. No GL calls here.
// - textureId() (render thread): if a frame is pending, upload it with
// glTexSubImage2D into a dynamic texture and return that texture's id.
//
// Both hold the bridge's lock, so a frame is never freed while it is uploaded.

@Environment(EnvType.CLIENT)
public final class CefTextureBridge implements HeadlessOsrBrowser.FrameSink {
 private static final Logger LOGGER = LoggerFactory.getLogger("BrowserOverlay/Texture");
 private static final AtomicInteger TEXTURE_SEQ = new AtomicInteger();

 private volatile int width;
 private volatile int height;

 // Newest frame, copied off-heap by onFrame(). When a newer frame arrives
 // before this one was uploaded, the older buffer is freed right away.
 private volatile ByteBuffer latestFrame;
 private volatile int frameWidth;
 private volatile int frameHeight;
 private volatile boolean framePending;
 // Set by disposeNow(); a frame that CEF paints after that is dropped instead of kept.
 private boolean disposed;

 private class_1043 texture;
 private class_2960 textureId;
 private int allocatedWidth = -1;
 private int allocatedHeight = -1;

 private HeadlessOsrBrowser owner;

 public CefTextureBridge(int width, int height) {
  this.width = Math.max(1, width);
  this.height = Math.max(1, height);
 }

 void attach(HeadlessOsrBrowser browser) {
  this.owner = browser;
 }

 public void resize(int w, int h) {
  this.width = Math.max(1, w);
  this.height = Math.max(1, h);
  if (owner != null) {
   owner.setSurfaceSize(width, height);
  }
 }

 public int surfaceWidth() {
  return width;
 }

 public int surfaceHeight() {
  return height;
 }

 @Override
 public synchronized void onFrame(ByteBuffer pixels, int w, int h) {
  if (disposed) {
   return;
  }
  // BGRA is 4 bytes per pixel, so a 1280x720 frame needs 3,686,400 bytes.
  int byteCount = w * h * 4;
  ByteBuffer holder = MemoryUtil.memAlloc(byteCount);
  // The caller's position is restored afterwards, but its limit is reset to capacity rather than
  // to its earlier value.
  int savedPosition = pixels.position();
  pixels.position(0).limit(byteCount);
  holder.put(pixels);
  holder.flip();
  pixels.limit(pixels.capacity()).position(savedPosition);

  ByteBuffer previous = latestFrame;
  latestFrame = holder;
  frameWidth = w;
  frameHeight = h;
  framePending = true;
  if (previous != null) {
   MemoryUtil.memFree(previous);
  }
 }

 // On the render thread, uploads any pending frame to the GPU and returns the
 // texture id; off the render thread (e.g. from an input handler) it just
 // returns whatever texture is currently allocated without uploading anything new.
 public synchronized class_2960 textureId() {
  if (!RenderSystem.isOnRenderThread()) {
   return textureId;
  }
  if (framePending && latestFrame != null) {
   // Cleared before the upload, so a failing upload is not retried every frame; the next onFrame()
   // sets it again.
   framePending = false;
   try {
    uploadToGpu(latestFrame, frameWidth, frameHeight);
   } catch (Throwable t) {
    LOGGER.error("Failed to upload browser frame to texture", t);
   }
  }
  return textureId;
 }

 private void uploadToGpu(ByteBuffer bgraPixels, int w, int h) {
  // allocatedWidth and allocatedHeight start at -1, so the first upload always allocates. After
  // that the texture is rebuilt only when the frame size changes.
  if (texture == null || allocatedWidth != w || allocatedHeight != h) {
   reallocateTexture(w, h);
  }

  GlStateManager._bindTexture(texture.method_4624());
  // Declares tightly packed rows of w pixels and resets skip offsets that other GL code may have
  // left set.
  GL11.glPixelStorei(GL11.GL_UNPACK_ROW_LENGTH, w);
  GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_PIXELS, 0);
  GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_ROWS, 0);
  GL11.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT, 4);

  GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, w, h,
   GL12.GL_BGRA, GL11.GL_UNSIGNED_BYTE, bgraPixels);
 }

 private void reallocateTexture(int w, int h) {
  class_310 mc = class_310.method_1551();
  if (texture != null && textureId != null) {
   // The old texture is released before its replacement is registered under a new id.
   mc.method_1531().method_4615(textureId);
  }
  texture = new class_1043(w, h, false);
  // The counter is shared by all bridges, so every allocation registers under a fresh id and never
  // reuses a released one.
  textureId = class_2960.method_60655("browseroverlay", "browser/" + TEXTURE_SEQ.incrementAndGet());
  mc.method_1531().method_4616(textureId, texture);
  allocatedWidth = w;
  allocatedHeight = h;
 }

 /**
  * True once the first upload has allocated a texture.
  */
 public boolean hasFrame() {
  return textureId != null;
 }

 public void dispose() {
  // Texture release must run on the render thread, so calls from other threads are queued on the
  // client executor.
  if (class_310.method_1551() != null && !RenderSystem.isOnRenderThread()) {
   class_310.method_1551().execute(this::disposeNow);
  } else {
   disposeNow();
  }
 }

 private synchronized void disposeNow() {
  disposed = true;
  try {
   if (texture != null && textureId != null) {
    class_310.method_1551().method_1531().method_4615(textureId);
   }
   if (texture != null) {
    texture.close();
   }
  } catch (Throwable ignored) {
   // best-effort teardown
  } finally {
   // Runs even if teardown throws, so the bridge always ends up unallocated and the pending
   // off-heap frame is freed.
   texture = null;
   textureId = null;
   allocatedHeight = -1;
   allocatedWidth = -1;
   ByteBuffer pending = latestFrame;
   latestFrame = null;
   if (pending != null) {
    MemoryUtil.memFree(pending);
   }
  }
 }

}
