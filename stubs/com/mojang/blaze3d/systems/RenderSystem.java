// Stand-in for Minecraft 1.21.1's RenderSystem (the game is not served here): render-thread check,
// the shader texture slot and blending, on legacy OpenGL.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.class_2960;

import org.lwjgl.opengl.GL11;

public final class RenderSystem {
    private static volatile Thread renderThread;
    private static final class_2960[] SHADER_TEXTURES = new class_2960[8];

    private RenderSystem() {}

    public static void initRenderThread() {
        renderThread = Thread.currentThread();
    }

    public static boolean isOnRenderThread() {
        return Thread.currentThread() == renderThread;
    }

    public static void setShaderTexture(int unit, class_2960 texture) {
        SHADER_TEXTURES[unit] = texture;
    }

    public static class_2960 getShaderTexture(int unit) {
        return SHADER_TEXTURES[unit];
    }

    /** The fixed-function stand-in has no shader programs; textured, coloured quads need none. */
    public static void setShader(Supplier<?> program) {
    }

    public static void enableBlend() {
        GL11.glEnable(GL11.GL_BLEND);
    }

    public static void defaultBlendFunc() {
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
    }

    public static void disableBlend() {
        GL11.glDisable(GL11.GL_BLEND);
    }
}
