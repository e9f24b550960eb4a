// Stand-in for Minecraft 1.21.1's DrawContext (class_332; the game is not served here): draws for
// real with legacy OpenGL in window pixels (GUI scale 1), blending on.
package net.minecraft;

import org.lwjgl.opengl.GL11;

/**
 * Fills, text and textures go straight to legacy GL in window pixels, and no draw here reads the
 * matrix stack from method_51448; the game's DrawContext draws through that stack, so translating
 * or scaling it here moves nothing.
 */
public class class_332 {
    private final class_310 client;
    private final int width;
    private final int height;
    private final class_4587 matrices = new class_4587();

    class_332(class_310 client, int width, int height) {
        this.client = client;
        this.width = width;
        this.height = height;
    }

    /** fill */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        blend();
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        color(color);
        quad(x1, y1, x2, y2, 0, 0, 0, 0);
    }

    /** drawText; returns the x after the text. */
    public int method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) {
        blend();
        if (shadow) {
            int rgb = color & 0x00FFFFFF;
            int dark = ((rgb >> 16 & 0xFF) / 4 << 16) | ((rgb >> 8 & 0xFF) / 4 << 8) | (rgb & 0xFF) / 4;
            // A text colour with zero alpha draws invisibly here, while the game's 1.21.1 text
            // renderer makes such a colour opaque.
            font.draw(text, x + 1, y + 1, (color & 0xFF000000) | dark);
        }
        font.draw(text, x, y, color);
        return x + font.method_1727(text);
    }

    /** drawCenteredTextWithShadow */
    public void method_25300(class_327 font, String text, int centerX, int y, int color) {
        method_51433(font, text, centerX - font.method_1727(text) / 2, y, color, true);
    }

    /** getScaledWindowWidth */
    public int method_51421() {
        return width;
    }

    /** getScaledWindowHeight */
    public int method_51443() {
        return height;
    }

    /** drawTexture: the region (u, v, regionW, regionH) of a texW x texH texture, into x, y, w, h. */
    public void method_25293(class_2960 id, int x, int y, int w, int h, float u, float v,
                             int regionW, int regionH, int texW, int texH) {
        blend();
        texturedQuad(client.method_1531().glId(id), x, y, x + w, y + h,
                u / texW, v / texH, (u + regionW) / texW, (v + regionH) / texH, 0xFFFFFFFF);
    }

    /** getMatrices */
    public class_4587 method_51448() {
        return matrices;
    }

    private static void blend() {
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
    }

    private static void color(int argb) {
        GL11.glColor4f((argb >> 16 & 0xFF) / 255f, (argb >> 8 & 0xFF) / 255f, (argb & 0xFF) / 255f,
                (argb >>> 24) / 255f);
    }

    static void texturedQuad(int texture, float x1, float y1, float x2, float y2,
                             float u1, float v1, float u2, float v2, int color) {
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
        color(color);
        quad(x1, y1, x2, y2, u1, v1, u2, v2);
        GL11.glDisable(GL11.GL_TEXTURE_2D);
    }

    private static void quad(float x1, float y1, float x2, float y2, float u1, float v1, float u2, float v2) {
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glTexCoord2f(u1, v1);
        GL11.glVertex2f(x1, y1);
        GL11.glTexCoord2f(u1, v2);
        GL11.glVertex2f(x1, y2);
        GL11.glTexCoord2f(u2, v2);
        GL11.glVertex2f(x2, y2);
        GL11.glTexCoord2f(u2, v1);
        GL11.glVertex2f(x2, y1);
        GL11.glEnd();
    }
}
