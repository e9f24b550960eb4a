package com.example.browseroverlay.client.gui;

import com.example.browseroverlay.client.config.OverlayConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Resolved colors for the UI, built from the configured theme name and accent hex color.
 *
 * <ul>
 *   <li><b>dark</b>/<b>light</b> – fixed palettes combined with the configured accent.</li>
 *   <li><b>custom</b> – a deep dark theme <em>derived from your accent</em> (a faint tint of
 *       it) with your accent as the emphasis color.</li>
 * </ul>
 *
 * The base palette colors are fully opaque; translucency is applied at draw time via
 * {@link #withAlpha(int, int)}.
 */
@Environment(EnvType.CLIENT)
public final class Theme {
    // Backgrounds
    public final int windowBg;
    public final int titleBarBg;
    public final int tabActiveBg;
    public final int tabInactiveBg;
    public final int navBarBg;

    // Text
    public final int textColor;
    public final int mutedTextColor;

    // Accent
    public final int accent;
    public final int accentSoft;   // translucent accent for selection/hover-active tints

    // Button / field states (computed once per theme build, not per frame)
    public final int hoverBg;        // a button/tab pops to on hover
    public final int pressedBg;      // brief flash on press
    public final int border;         // thin outlines
    public final int shadow;         // drop shadow under floating surfaces
    public final int fieldBg;        // text field background
    public final int fieldFocusBg;   // text field background while focused
    public final boolean light;      // whether this is a light-background theme
    public final int titleBarBgTop;  // top stop of the title-bar vertical gradient
    public final int topHighlight;   // 1px highlight along the top edge (bevel)

    // Last resolved theme and the theme|accent key it was built for
    private static Theme cached;
    private static String cachedKey;

    private Theme(int windowBg, int titleBarBg, int tabActiveBg, int tabInactiveBg, int navBarBg,
                  int textColor, int mutedTextColor, int accent, boolean light) {
        this.windowBg = windowBg;
        this.titleBarBg = titleBarBg;
        this.tabActiveBg = tabActiveBg;
        this.tabInactiveBg = tabInactiveBg;
        this.navBarBg = navBarBg;
        this.textColor = textColor;
        this.mutedTextColor = mutedTextColor;
        this.accent = accent;
        this.light = light;
        // Alpha 0x33 is 51 of 255, so accentSoft is the accent at about 20% opacity.
        this.accentSoft = (accent & 0x00FFFFFF) | 0x33000000; // ~20% accent
        // Hover/pressed derive from the nav bar; pressed tints toward the accent.
        this.hoverBg = light ? blend(navBarBg, 0xFF000000, 0.06f) : blend(navBarBg, 0xFFFFFFFF, 0.09f);
        this.pressedBg = blend(navBarBg, accent, 0.32f);
        this.border = light ? 0x1F000000 : 0x2EFFFFFF;        // faint dark / faint white
        this.shadow = light ? 0x40000000 : 0x66000000;
        this.fieldBg = light ? 0xFFFFFFFF : blend(navBarBg, 0xFF000000, 0.22f);
        this.fieldFocusBg = light ? 0xFFFFFFFF : blend(navBarBg, 0xFF000000, 0.10f);
        this.titleBarBgTop = light ? blend(titleBarBg, 0xFFFFFFFF, 0.55f) : blend(titleBarBg, 0xFFFFFFFF, 0.07f);
        this.topHighlight = light ? 0x50FFFFFF : 0x18FFFFFF;
    }

    /** Resolves the current theme from config, reusing the last one while theme and accent are unchanged. */
    public static Theme resolve(OverlayConfig config) {
        // A null theme and "dark" share one cache key. The accent string is used raw, so any edit
        // to it forces a rebuild.
        String key = (config.theme == null ? "dark" : config.theme) + "|" + config.accentColor;
        Theme c = cached;
        // The static field is read once into a local, so the check and the return use the same
        // instance.
        if (c != null && key.equals(cachedKey)) return c;
        Theme built = build(config);
        cached = built;
        cachedKey = key;
        return built;
    }

    private static Theme build(OverlayConfig config) {
        // Any accent text that fails to parse falls back to the built-in blue.
        int accent = parseHex(config.accentColor, 0xFF4C8DFF);
        // The theme name is lowercased here, so "Light" picks the light palette. Unknown names get
        // the dark palette.
        return switch (config.theme == null ? "dark" : config.theme.toLowerCase()) {
            case "light" -> new Theme(
                    0xFFF7F8FA, 0xFFEDEFF2, 0xFFFFFFFF, 0xFFDCDFE4, 0xFFEFF1F4,
                    0xFF1B1E24, 0xFF636A73, accent, true);
            // A deep dark theme derived from the accent: near-black surfaces with a faint tint.
            case "custom" -> new Theme(
                    blend(accent, 0xFF0C0D10, 0.87f),  // windowBg     — near-black, faint tint
                    blend(accent, 0xFF0C0D10, 0.93f),  // title bar    — darkest
                    blend(accent, 0xFF0C0D10, 0.60f),  // tab active   — raised, brighter
                    blend(accent, 0xFF0C0D10, 0.91f),  // tab inactive
                    blend(accent, 0xFF0C0D10, 0.90f),  // nav bar
                    0xFFF4F5F7,                        // text
                    0xFFBCC1C8,                        // muted text
                    accent,                            // accent
                    false);
            default -> new Theme( // dark
                    0xFF16181C, 0xFF101216, 0xFF23262C, 0xFF15171B, 0xFF1B1E23,
                    0xFFF1F3F5, 0xFF8A9099, accent, false);
        };
    }

    /** Replaces only the alpha byte of an opaque color — used for menu translucency/fades. */
    public static int withAlpha(int opaqueArgb, int alpha) {
        // alpha is expected in 0..255, and the input's own alpha byte is discarded.
        return (alpha << 24) | (opaqueArgb & 0x00FFFFFF);
    }

    /** Multiplies a color's existing alpha by {@code factor} (a fast fade). */
    public static int scaleAlpha(int argb, float factor) {
        // The factor is clamped to 0..1, so an alpha of 0x80 scaled by 0.5 becomes 0x40.
        int a = (int) (((argb >>> 24) & 0xFF) * Math.max(0F, Math.min(1F, factor)));
        return (a << 24) | (argb & 0x00FFFFFF);
    }

    /** Parses a hex color with an optional leading {@code #} into an opaque ARGB int. */
    private static int parseHex(String hex, int fallback) {
        try {
            // A null hex throws inside the try and returns the fallback. So do non-hex text and
            // values of more than 8 digits.
            String h = hex.startsWith("#") ? hex.substring(1) : hex;
            // The alpha byte is always forced to FF, so any alpha digits in an 8-digit value are
            // overridden. Read unsigned, since a high alpha byte does not fit a signed int.
            return 0xFF000000 | Integer.parseUnsignedInt(h, 16);
        } catch (Exception e) {
            return fallback;
        }
    }

    /** Linear blend of two opaque colors — {@code t} = 0 → {@code from}, 1 → {@code to}. */
    static int blend(int from, int to, float t) {
        // Only the RGB bytes are read and t is not clamped. The result is always opaque.
        int ar = (from >> 16) & 0xFF, ag = (from >> 8) & 0xFF, ab = from & 0xFF;
        int br = (to >> 16) & 0xFF, bg = (to >> 8) & 0xFF, bb = to & 0xFF;
        // Example: blend(0xFF000000, 0xFFFFFFFF, 0.5f) gives 127.5, truncated to 127, so the
        // result is 0xFF7F7F7F.
        int r = (int) (ar * (1 - t) + br * t);
        int g = (int) (ag * (1 - t) + bg * t);
        int b = (int) (ab * (1 - t) + bb * t);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }
}
