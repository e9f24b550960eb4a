// Stand-in for Minecraft 1.21.1's BufferRenderer (class_286; the game is not served here): draws the
// quads with the texture set by RenderSystem.setShaderTexture(0, ...), vertex colours kept.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

import org.lwjgl.opengl.GL11;

public final class class_286 {
    private class_286() {}

    /** drawWithGlobalProgram */
    public static void method_43433(class_9801 buffer) {
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, class_310.method_1551().method_1531().glId(RenderSystem.getShaderTexture(0)));
        GL11.glBegin(GL11.GL_QUADS);
        for (float[] v : buffer.vertices) {
            GL11.glTexCoord2f(v[3], v[4]);
            GL11.glColor4f(v[5], v[6], v[7], v[8]);
            GL11.glVertex3f(v[0], v[1], v[2]);
        }
        GL11.glEnd();
        GL11.glDisable(GL11.GL_TEXTURE_2D);
    }
}
