// Stand-in for Minecraft 1.21.1's TextRenderer (class_327; the game is not served here): strings are
// rasterized with an AWT font into small cached GL textures, tinted by the colour when drawn, and
// measured with the same font.
package net.minecraft;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.LinkedHashMap;
import java.util.Map;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

public class class_327 {
    private static final int CACHED_STRINGS = 512;
    /** Where the baseline sits below the y a string is drawn at. */
    private static final int BASELINE = 8;

    private final Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 11);
    private final FontMetrics metrics;
    private final Map<String, int[]> cache = new LinkedHashMap<>(64, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, int[]> eldest) {
            if (size() <= CACHED_STRINGS) return false;
            GL11.glDeleteTextures(eldest.getValue()[0]);
            return true;
        }
    };

    class_327() {
        Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        metrics = g.getFontMetrics(font);
        g.dispose();
    }

    /** getWidth */
    public int method_1727(String text) {
        return text == null ? 0 : metrics.stringWidth(text);
    }

    void draw(String text, float x, float y, int color) {
        if (text == null || text.isEmpty()) return;
        int[] glyphs = cache.computeIfAbsent(text, this::rasterize);
        float top = y + BASELINE - metrics.getAscent();
        class_332.texturedQuad(glyphs[0], x, top, x + glyphs[1], top + glyphs[2], 0, 0, 1, 1, color);
    }

    /** {GL texture, width, height} of the string in white on transparent. */
    private int[] rasterize(String text) {
        int w = Math.max(1, metrics.stringWidth(text));
        int h = metrics.getAscent() + metrics.getDescent();
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(font);
        g.setColor(java.awt.Color.WHITE);
        g.drawString(text, 0, metrics.getAscent());
        g.dispose();
        int texture = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GL11.glPixelStorei(GL11.GL_UNPACK_ROW_LENGTH, 0);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, w, h, 0, GL12.GL_BGRA,
                GL12.GL_UNSIGNED_INT_8_8_8_8_REV, image.getRGB(0, 0, w, h, null, 0, w));
        return new int[] {texture, w, h};
    }
}
