/*
 * Draws rounded panels, top-rounded headers with a vertical gradient, rounded one-pixel borders,
 * corner masks and a soft shadow onto a class_332. Straight parts go to method_25294 as whole
 * boxes. Each curved corner is an r×r box walked pixel by pixel: the pixel center's distance to
 * the arc center gives a coverage value that scales the color's alpha through scaleA. Every public
 * method first clamps the radius to half the shorter side, so callers may pass any radius, and
 * nothing is kept between calls.
 */
package com.example.browseroverlay.client.gui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
final class Draw {
    private Draw() {
    }

    /**
     * Scales only the alpha byte by coverage clamped to 0..1 and keeps RGB; 0x80FFFFFF at coverage
     * 0.5 gives alpha round(128 × 0.5) = 64, so 0x40FFFFFF.
     */
    private static int scaleA(int argb, float cov) {
        int a = (argb >>> 24) & 0xFF;
        a = Math.round(a * Math.max(0f, Math.min(1f, cov)));
        return (a << 24) | (argb & 0x00FFFFFF);
    }

    private static void px(class_332 g, int x, int y, int color) {
        g.method_25294(x, y, x + 1, y + 1, color);
    }

    /** Fully rounded rect: a center cross plus four anti‑aliased corner quadrants. */
    static void fillRounded(class_332 g, int x1, int y1, int x2, int y2, int r, int color) {
        r = clampRadius(r, x1, y1, x2, y2);
        if (r <= 0) {
            g.method_25294(x1, y1, x2, y2, color);
            return;
        }
        // The middle band and the top and bottom strips share no pixels and leave exactly the four
        // r×r corner boxes for aaCornerFill, so a translucent color is not layered twice in the
        // straight parts.
        g.method_25294(x1, y1 + r, x2, y2 - r, color);
        g.method_25294(x1 + r, y1, x2 - r, y1 + r, color);
        g.method_25294(x1 + r, y2 - r, x2 - r, y2, color);
        // The sign pair puts the arc center on the box corner facing the panel's interior; (1, 1)
        // for the top-left box places it at (x1 + r, y1 + r).
        aaCornerFill(g, x1, y1, r, color, 1, 1);
        aaCornerFill(g, x2 - r, y1, r, color, -1, 1);
        aaCornerFill(g, x1, y2 - r, r, color, 1, -1);
        aaCornerFill(g, x2 - r, y2 - r, r, color, -1, -1);
    }

    /** Rounded top corners only; the bottom edges stay square. */
    static void fillRoundedTop(class_332 g, int x1, int y1, int x2, int y2, int r, int color) {
        r = clampRadius(r, x1, y1, x2, y2);
        if (r <= 0) {
            g.method_25294(x1, y1, x2, y2, color);
            return;
        }
        g.method_25294(x1, y1 + r, x2, y2, color);
        g.method_25294(x1 + r, y1, x2 - r, y1 + r, color);
        aaCornerFill(g, x1, y1, r, color, 1, 1);
        aaCornerFill(g, x2 - r, y1, r, color, -1, 1);
    }

    /** Rounded top corners carrying a vertical gradient. */
    static void fillRoundedTopGradient(class_332 g, int x1, int y1, int x2, int y2, int r, int top, int bottom) {
        r = clampRadius(r, x1, y1, x2, y2);
        int h = Math.max(1, y2 - y1);
        for (int yy = y1; yy < y2; yy++) {
            // t reaches (h − 1)/h on the last row, never 1: for h = 4 the rows get 0, 0.25, 0.5
            // and 0.75 of the way to bottom.
            float t = (float) (yy - y1) / h;
            int row = lerpColor(top, bottom, t);
            // Rows inside the top r are narrowed to follow the arc; with r = 4 the first row has
            // off 3, arcHalf(4, 3) = round(√7) = 3 and inset 1, while the fourth row has off 0 and
            // no inset.
            int inset = yy < y1 + r ? r - arcHalf(r, (y1 + r - yy - 1)) : 0;
            g.method_25294(x1 + inset, yy, x2 - inset, yy + 1, row);
        }
        // The corners are drawn over those rows in the top color, not the row's gradient color.
        aaCornerFill(g, x1, y1, r, top, 1, 1);
        aaCornerFill(g, x2 - r, y1, r, top, -1, 1);
    }

    /** Anti‑aliased filled quadrant; sx/sy pick which corner of the box holds the arc center. */
    private static void aaCornerFill(class_332 g, int bx, int by, int r, int color, int sx, int sy) {
        float cx = sx > 0 ? bx + r : bx;
        float cy = sy > 0 ? by + r : by;
        for (int oy = 0; oy < r; oy++) {
            for (int ox = 0; ox < r; ox++) {
                int pxi = bx + ox, pyi = by + oy;
                float dx = (pxi + 0.5f) - cx;
                float dy = (pyi + 0.5f) - cy;
                float dist = (float) Math.sqrt(dx * dx + dy * dy);
                // Coverage is 0.5 at a pixel center exactly r away, full within r − 0.5, and
                // skipped beyond r + 0.5; with r = 4 the outermost pixel of the top-left box is
                // about 4.95 away, gives −0.45 and stays untouched.
                float cov = r - dist + 0.5f;
                if (cov <= 0) continue;
                px(g, pxi, pyi, cov >= 1 ? color : scaleA(color, cov));
            }
        }
    }

    /** Half the horizontal span of the arc at a given row distance from its center. */
    private static int arcHalf(int r, int off) {
        double half = Math.sqrt(Math.max(0, (double) r * r - (double) off * off));
        return (int) Math.round(half);
    }

    /** Bottom‑left / bottom‑right corners as a rounded mask in a fill color. */
    static void maskBottomCorners(class_332 g, int x1, int y1, int x2, int y2, int r, int color) {
        r = clampRadius(r, x1, y1, x2, y2);
        if (r <= 0) return;
        aaCornerMask(g, x1, y2 - r, r, color, 1, -1);
        aaCornerMask(g, x2 - r, y2 - r, r, color, -1, -1);
    }

    /** Anti‑aliased quadrant bitten out of a corner with the square background color. */
    private static void aaCornerMask(class_332 g, int bx, int by, int r, int color, int sx, int sy) {
        float cx = sx > 0 ? bx + r : bx;
        float cy = sy > 0 ? by + r : by;
        for (int oy = 0; oy < r; oy++) {
            for (int ox = 0; ox < r; ox++) {
                int pxi = bx + ox, pyi = by + oy;
                float dx = (pxi + 0.5f) - cx;
                float dy = (pyi + 0.5f) - cy;
                float dist = (float) Math.sqrt(dx * dx + dy * dy);
                // The inverse of the fill coverage: pixels inside the arc are skipped and those
                // outside get the color, so over a square-cornered fill the painted corners read
                // as rounded against a background of that color.
                float cov = dist - r + 0.5f;
                if (cov <= 0) continue;
                px(g, pxi, pyi, cov >= 1 ? color : scaleA(color, cov));
            }
        }
    }

    private static int clampRadius(int r, int x1, int y1, int x2, int y2) {
        // Integer halves of width and height; a 10×7 box allows at most min(5, 3) = 3, and an
        // inverted box yields a negative limit that the final max turns into 0.
        int maxR = Math.min((x2 - x1) / 2, (y2 - y1) / 2);
        return Math.max(0, Math.min(r, maxR));
    }

    /** 1‑pixel rounded stroke (inner border). */
    static void strokeRounded(class_332 g, int x1, int y1, int x2, int y2, int r, int color) {
        r = clampRadius(r, x1, y1, x2, y2);
        g.method_25294(x1 + r, y1, x2 - r, y1 + 1, color);
        g.method_25294(x1 + r, y2 - 1, x2 - r, y2, color);
        g.method_25294(x1, y1 + r, x1 + 1, y2 - r, color);
        g.method_25294(x2 - 1, y1 + r, x2, y2 - r, color);
        aaCornerStroke(g, x1, y1, r, color, 1, 1);
        aaCornerStroke(g, x2 - r, y1, r, color, -1, 1);
        aaCornerStroke(g, x1, y2 - r, r, color, 1, -1);
        aaCornerStroke(g, x2 - r, y2 - r, r, color, -1, -1);
    }

    private static void aaCornerStroke(class_332 g, int bx, int by, int r, int color, int sx, int sy) {
        float cx = sx > 0 ? bx + r : bx;
        float cy = sy > 0 ? by + r : by;
        // The ring sits half a pixel inside the box edge, where the centers of the straight
        // one-pixel edges lie, so the arc meets them; coverage falls linearly to 0 one pixel
        // either side.
        float ring = r - 0.5f;
        for (int oy = 0; oy < r; oy++) {
            for (int ox = 0; ox < r; ox++) {
                int pxi = bx + ox, pyi = by + oy;
                float dx = (pxi + 0.5f) - cx;
                float dy = (pyi + 0.5f) - cy;
                float dist = (float) Math.sqrt(dx * dx + dy * dy);
                float cov = 1f - Math.abs(dist - ring);
                if (cov <= 0) continue;
                px(g, pxi, pyi, cov >= 1 ? color : scaleA(color, cov));
            }
        }
    }

    /** Soft drop shadow under a panel: a few expanding, fading strokes. */
    static void dropShadow(class_332 g, int x1, int y1, int x2, int y2, int r, int color) {
        int baseA = (color >>> 24) & 0xFF;
        if (baseA <= 0) return;
        int rgb = color & 0x00FFFFFF;
        final int spread = 7;
        final int keyDrop = 3;       // key light: shadow falls slightly below, y-only
        // Ambient: soft uniform halo around the whole panel, no offset.
        for (int i = spread; i >= 1; i--) {
            float f = i / (float) spread;
            float falloff = (1f - f) * (1f - f);
            int aAmbient = Math.round(baseA * 0.55f * falloff);
            if (aAmbient > 0) {
                strokeRounded(g, x1 - i, y1 - i, x2 + i, y2 + i, r + i, (aAmbient << 24) | rgb);
            }
            int aKey = Math.round(baseA * 0.85f * falloff);
            if (aKey > 0) {
                strokeRounded(g, x1 - i, y1 - i + keyDrop, x2 + i, y2 + i + keyDrop, r + i, (aKey << 24) | rgb);
            }
        }
    }

    /** Linear blend of two ARGB colors. */
    private static int lerpColor(int a, int b, float t) {
        t = Math.max(0f, Math.min(1f, t));
        int aa = (a >>> 24) & 0xFF, ar = (a >> 16) & 0xFF, ag = (a >> 8) & 0xFF, ab = a & 0xFF;
        int ba = (b >>> 24) & 0xFF, br = (b >> 16) & 0xFF, bg = (b >> 8) & 0xFF, bb = b & 0xFF;
        int mixA = Math.round(aa + (ba - aa) * t);
        int mixR = Math.round(ar + (br - ar) * t);
        int mixG = Math.round(ag + (bg - ag) * t);
        int mixB = Math.round(ab + (bb - ab) * t);
        return (mixA << 24) | (mixR << 16) | (mixG << 8) | mixB;
    }
}
