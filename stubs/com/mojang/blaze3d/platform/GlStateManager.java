// Stand-in for Minecraft 1.21.1's GlStateManager (the game is not served here).
package com.mojang.blaze3d.platform;

import org.lwjgl.opengl.GL11;

public final class GlStateManager {
    private GlStateManager() {}

    public static void _bindTexture(int texture) {
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
    }
}
