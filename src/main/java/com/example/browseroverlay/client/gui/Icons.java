/*
 * Draws small line icons into a square box of side size at (x, y), built from three anti-aliased
 * primitives: a round-capped segment, a filled disc and a ring. Each primitive scans a padded
 * bounding box and measures every pixel center's distance to the ideal shape. It turns that
 * distance into a coverage value and passes it to blend, which writes a one-pixel box with alpha
 * scaled by that coverage. Coordinates are floats, so shapes may sit on half pixels, and no state
 * is kept between calls.
 */
package com.example.browseroverlay.client.gui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
final class Icons {
    // Pen weight for strokes, in gui pixels.
    private static final float WEIGHT = 1.4f;

    private Icons() {
    }

    private static int scaleA(int argb, float cov) {
        int a = (argb >>> 24) & 0xFF;
        a = Math.round(a * Math.max(0f, Math.min(1f, cov)));
        return (a << 24) | (argb & 0x00FFFFFF);
    }

    /**
     * Coverage of 0 or less writes nothing and 1 or more writes the color unchanged, so only the
     * soft edge pixels get reduced alpha.
     */
    private static void blend(class_332 g, int x, int y, float cov, int color) {
        if (cov <= 0) return;
        g.method_25294(x, y, x + 1, y + 1, cov >= 1 ? color : scaleA(color, cov));
    }

    /** Anti-aliased line: coverage from each pixel's distance to the segment. */
    private static void aaLine(class_332 g, float x0, float y0, float x1, float y1, float weight, int color) {
        float dx = x1 - x0, dy = y1 - y0;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        // A segment of near-zero length has no direction to divide by, so it is drawn as a dot as
        // wide as the line.
        if (len < 0.0001f) {
            stampDisc(g, x0, y0, weight * 0.5f, color);
            return;
        }
        float nx = dx / len, ny = dy / len;
        float half = weight * 0.5f;
        // The scan box is padded by half the weight plus one pixel so the fading edge pixels are
        // visited too.
        int minX = (int) Math.floor(Math.min(x0, x1) - half - 1);
        int maxX = (int) Math.ceil(Math.max(x0, x1) + half + 1);
        int minY = (int) Math.floor(Math.min(y0, y1) - half - 1);
        int maxY = (int) Math.ceil(Math.max(y0, y1) + half + 1);
        for (int py = minY; py <= maxY; py++) {
            for (int pxi = minX; pxi <= maxX; pxi++) {
                float px = pxi + 0.5f, pyf = py + 0.5f;
                float t = (px - x0) * nx + (pyf - y0) * ny;
                // Clamping the projection to the segment measures distance near the ends to the
                // endpoint itself, which rounds the caps.
                t = Math.max(0, Math.min(len, t));
                float cxp = x0 + nx * t, cyp = y0 + ny * t;
                float d = (float) Math.sqrt((px - cxp) * (px - cxp) + (pyf - cyp) * (pyf - cyp));
                // With the default weight 1.4, a pixel centered on the line gets 1.2 and full
                // color, one a pixel away gets 0.2, and coverage runs out at distance 1.2.
                float cov = half - d + 0.5f; // 1 inside the core, 0 at the AA edge
                blend(g, pxi, py, cov, color);
            }
        }
    }

    private static void aaLine(class_332 g, float x0, float y0, float x1, float y1, int color) {
        aaLine(g, x0, y0, x1, y1, WEIGHT, color);
    }

    /**
     * Coverage r − d + 0.5 is solid within r − 0.5 of the center and fades to nothing at r + 0.5.
     */
    private static void stampDisc(class_332 g, float cx, float cy, float r, int color) {
        int minX = (int) Math.floor(cx - r - 1), maxX = (int) Math.ceil(cx + r + 1);
        int minY = (int) Math.floor(cy - r - 1), maxY = (int) Math.ceil(cy + r + 1);
        for (int py = minY; py <= maxY; py++) {
            for (int pxi = minX; pxi <= maxX; pxi++) {
                float d = (float) Math.sqrt((pxi + 0.5f - cx) * (pxi + 0.5f - cx) + (py + 0.5f - cy) * (py + 0.5f - cy));
                blend(g, pxi, py, r - d + 0.5f, color);
            }
        }
    }

    /** Smooth AA circle outline (ring). */
    private static void aaCircle(class_332 g, float cx, float cy, float rad, float weight, int color) {
        float half = weight * 0.5f;
        int minX = (int) Math.floor(cx - rad - half - 1), maxX = (int) Math.ceil(cx + rad + half + 1);
        int minY = (int) Math.floor(cy - rad - half - 1), maxY = (int) Math.ceil(cy + rad + half + 1);
        for (int py = minY; py <= maxY; py++) {
            for (int pxi = minX; pxi <= maxX; pxi++) {
                float d = (float) Math.sqrt((pxi + 0.5f - cx) * (pxi + 0.5f - cx) + (py + 0.5f - cy) * (py + 0.5f - cy));
                // Same test as the line, but against the distance to the circle of radius rad, so
                // the result is a ring of the given weight.
                float cov = half - Math.abs(d - rad) + 0.5f;
                blend(g, pxi, py, cov, color);
            }
        }
    }

    /** Outlined rect with AA edges (simplified: corners meet on the lines). */
    private static void strokeRectAA(class_332 g, float x0, float y0, float x1, float y1, int color) {
        // The round caps overlap at each corner, so corner pixels are blended twice.
        aaLine(g, x0, y0, x1, y0, color);
        aaLine(g, x1, y0, x1, y1, color);
        aaLine(g, x1, y1, x0, y1, color);
        aaLine(g, x0, y1, x0, y0, color);
    }

    static void back(class_332 g, int x, int y, int size, int color) {
        // A left-pointing chevron; for size 12, h = 4 and the points are (x + 8, cy − 4), (x + 4,
        // cy) and (x + 8, cy + 4).
        float mx = x + size / 2f, cy = y + size / 2f, h = size / 3f;
        aaLine(g, mx + h / 2, cy - h, mx - h / 2, cy, color);
        aaLine(g, mx - h / 2, cy, mx + h / 2, cy + h, color);
    }

    static void forward(class_332 g, int x, int y, int size, int color) {
        float mx = x + size / 2f, cy = y + size / 2f, h = size / 3f;
        aaLine(g, mx - h / 2, cy - h, mx + h / 2, cy, color);
        aaLine(g, mx + h / 2, cy, mx - h / 2, cy + h, color);
    }

    static void reload(class_332 g, int x, int y, int size, int color) {
        float cx = x + size / 2f, cy = y + size / 2f;
        // The radius never drops below 3, so the ring keeps an open center at small sizes.
        float r = Math.max(3f, size / 3f);
        aaCircle(g, cx, cy, r, WEIGHT, color);
        // Arrowhead near the top-right of the ring.
        float hx = cx + r, hy = cy - r * 0.55f;
        // Two short strokes from a point on the ring's right edge, 0.55 r above center, form the
        // arrowhead.
        aaLine(g, hx, hy, hx - 3, hy - 1, color);
        aaLine(g, hx, hy, hx + 0.5f, hy + 3, color);
    }

    static void home(class_332 g, int x, int y, int size, int color) {
        // For size 15: top y + 3, base y + 12.5, half 5 and eaves at y + 8, where roof and walls
        // meet.
        float cx = x + size / 2f, top = y + size / 5f, base = y + size - size / 6f;
        float half = size / 3f;
        float eaves = top + half;
        // Gable roof.
        aaLine(g, cx, top, cx - half, eaves, color);
        aaLine(g, cx, top, cx + half, eaves, color);
        // Walls + base.
        float wl = cx - half + 1.5f, wr = cx + half - 1.5f;
        // Walls start 1.5 inside the eave ends, so the roof overhangs them.
        aaLine(g, wl, eaves, wl, base, color);
        aaLine(g, wr, eaves, wr, base, color);
        aaLine(g, wl, base, wr, base, color);
    }

    static void settings(class_332 g, int x, int y, int size, int color) {
        float x0 = x + size / 5f, x1 = x + size - size / 5f;
        float[] rows = {y + size / 4f, y + size / 2f, y + size - size / 4f};
        // Knobs sit at two thirds, one third and two thirds across the three rails, so they
        // alternate.
        float[] knob = {x0 + (x1 - x0) * 2 / 3f, x0 + (x1 - x0) / 3f, x0 + (x1 - x0) * 2 / 3f};
        for (int i = 0; i < 3; i++) {
            // Rails use a thinner 1.1 pen so the 1.9-radius knobs stand out.
            aaLine(g, x0, rows[i], x1, rows[i], 1.1f, color);
            stampDisc(g, knob[i], rows[i], 1.9f, color);
        }
    }

    static void split(class_332 g, int x, int y, int size, int color) {
        float x0 = x + size / 5f, y0 = y + size / 5f;
        float x1 = x + size - size / 5f, y1 = y + size - size / 5f;
        strokeRectAA(g, x0, y0, x1, y1, color);
        aaLine(g, (x0 + x1) / 2f, y0, (x0 + x1) / 2f, y1, color);
    }

    static void pip(class_332 g, int x, int y, int size, int color) {
        // Big rect, small filled rect — "picture in picture".
        float x0 = x + size / 6f, y0 = y + size / 6f;
        float x1 = x + size - size / 6f, y1 = y + size - size / 6f;
        strokeRectAA(g, x0, y0, x1, y1, color);
        float iw = (x1 - x0) / 2f, ih = (y1 - y0) / 2f;
        // The filled inner box is the outer box's bottom-right quarter, rounded to whole pixels
        // and ending one pixel short of the outer lines; for size 12, x0 = x + 2 and x1 = x + 10,
        // so it spans x + 6 to x + 9. It goes straight to method_25294 with no anti-aliasing.
        int fx0 = Math.round(x1 - iw), fy0 = Math.round(y1 - ih);
        int fx1 = Math.round(x1 - 1), fy1 = Math.round(y1 - 1);
        g.method_25294(fx0, fy0, fx1, fy1, color);
    }

    static void close(class_332 g, int x, int y, int size, int color) {
        // Both diagonals are inset by a quarter of the size on every side.
        float p = size / 4f;
        aaLine(g, x + p, y + p, x + size - p, y + size - p, color);
        aaLine(g, x + size - p, y + p, x + p, y + size - p, color);
    }

    static void plus(class_332 g, int x, int y, int size, int color) {
        float cx = x + size / 2f, cy = y + size / 2f, r = size / 4f;
        aaLine(g, cx - r, cy, cx + r, cy, color);
        aaLine(g, cx, cy - r, cx, cy + r, color);
    }

    static void minus(class_332 g, int x, int y, int size, int color) {
        float cx = x + size / 2f, cy = y + size / 2f, r = size / 4f;
        aaLine(g, cx - r, cy, cx + r, cy, color);
    }

    static void expand(class_332 g, int x, int y, int size, int color) {
        // Short 3-pixel legs at each end meet the diagonal and form arrowheads at the top-left and
        // bottom-right corners.
        float x0 = x + size / 4f, y0 = y + size / 4f;
        float x1 = x + size - size / 4f, y1 = y + size - size / 4f;
        // Solid diagonal arrow with arrowheads.
        aaLine(g, x0, y0, x0 + 3, y0, color);
        aaLine(g, x0, y0, x0, y0 + 3, color);
        aaLine(g, x1, y1, x1 - 3, y1, color);
        aaLine(g, x1, y1, x1, y1 - 3, color);
        aaLine(g, x0, y0, x1, y1, color);
    }

    static void globe(class_332 g, int x, int y, int size, int color) {
        float cx = x + size / 2f, cy = y + size / 2f;
        float r = Math.max(3f, size / 3f);
        // A 1.0 pen at sizes up to 10, 1.1 above.
        float w = size <= 10 ? 1.0f : 1.1f;
        aaCircle(g, cx, cy, r, w, color);
        // Meridian / equator axes.
        aaLine(g, cx, cy - r, cx, cy + r, w, color);
        aaLine(g, cx - r, cy, cx + r, cy, w, color);
        // Elliptical meridian (vertical oval) at sizes with room, to suggest a sphere.
        if (size > 11) {
            float rx = Math.max(1f, r * 0.45f);
            // Each integer row strictly inside the circle gets one point on each side of an
            // ellipse with horizontal radius rx and vertical radius r, rounded to a pixel at fixed
            // coverage 0.7; with r = 5, rx = 2.25 and row 3 gives t = 0.64 and an offset of 1.8.
            for (int yy = -(int) r + 1; yy <= (int) r - 1; yy++) {
                double t = 1 - (double) (yy * yy) / (r * r);
                if (t < 0) continue;
                float xx = (float) (rx * Math.sqrt(t));
                blend(g, Math.round(cx + xx), Math.round(cy + yy), 0.7f, color);
                blend(g, Math.round(cx - xx), Math.round(cy + yy), 0.7f, color);
            }
        }
    }
}
