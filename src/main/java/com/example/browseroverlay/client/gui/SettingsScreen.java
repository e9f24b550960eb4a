/*
 * Builds a two-column grid of label and control pairs whose callbacks write straight into the
 * shared config object, plus footer buttons for reset and done. Positions come from panelX/panelY
 * and the per-column row counters, which addRow advances, and the render method recomputes the
 * same footer and hint positions from those counters. Key capture works through two flags: a
 * button press arms one, and the next key press is consumed by the overridden key handler, which
 * stores the key and relabels the button. Closing sanitizes, saves and switches to the screen
 * given at construction.
 */
package com.example.browseroverlay.client.gui;

import com.example.browseroverlay.client.BrowserOverlayClient;
import com.example.browseroverlay.client.config.OverlayConfig;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_437;
import org.lwjgl.glfw.GLFW;

/**
 * Settings screen with real controls: key-capture buttons for the open hotkey, a homepage
 * text field, an accent hex field, opacity/zoom/suspend-minutes/PiP-size sliders, and cycle
 * buttons for the theme and PiP corner.
 * Every widget writes straight to {@link OverlayConfig} the moment it changes, so the running
 * overlay updates live; "Done" sanitizes and saves the config and returns to the previous screen.
 */
@Environment(EnvType.CLIENT)
public final class SettingsScreen extends class_437 {

    /**
     * Layout in pixels; each control sits LABEL_W + 6 to the right of its label, so the two
     * columns plus gap span 2 * 222 + 22 = 466 px.
     */
    private static final int ROW_H = 24;
    private static final int LABEL_W = 84;   // label column width
    private static final int CONTROL_W = 132;
    private static final int COL_GAP = 22;   // gap between the two columns
    /**
     * The 6 here must match the offset addRow adds between label and control, or controls would
     * overrun the column width.
     */
    private static final int COL_W = LABEL_W + 6 + CONTROL_W;

    private final class_437 returnTo;
    /**
     * Held by reference and mutated in place; resetDefaults copies defaults field by field into
     * this same object instead of replacing it.
     */
    private final OverlayConfig cfg = BrowserOverlayClient.getConfig();

    // Every configurable widget is rendered ourselves — label and control directly aligned.
    private final List<net.minecraft.class_339> rendered = new ArrayList<>();
    /**
     * Labels are plain text rather than widgets, so they are stored apart and drawn by the render
     * method before the controls.
     */
    private final List<Label> labels = new ArrayList<>();
    /**
     * Kept so the capture code can relabel these two buttons when capture starts and when the key
     * arrives.
     */
    private net.minecraft.class_4185 modifierButton;
    private net.minecraft.class_4185 openKeyButton;
    /**
     * At most one capture flag is true, because each begin method clears the other.
     */
    private boolean capturingModifier = false;
    private boolean capturingKey = false;

    /**
     * Set during widget building and reused by addRow and the render method; the row counters
     * decide where the footer goes.
     */
    private int panelX, panelY;
    private int leftRows, rightRows;

    public SettingsScreen(class_437 returnTo) {
        super(net.minecraft.class_2561.method_43470("Browser Overlay Settings"));
        this.returnTo = returnTo;
    }

    @Override
    protected void method_25426() {
        // Clearing first keeps repeated builds, such as the rebuild triggered by resetDefaults,
        // from duplicating labels and widgets.
        rendered.clear();
        labels.clear();
        leftRows = 0;
        rightRows = 0;

        int totalW = COL_W * 2 + COL_GAP;
        // On a 640 px wide screen this gives (640 - 466) / 2 = 87; at 400 px the result would be
        // negative, so the panel pins to x = 8.
        panelX = Math.max(8, (this.field_22789 - totalW) / 2);
        panelY = 46;

        // Left column
        //                       col  label            control
        modifierButton = addRow(0, "Open: mod", cycleButton(modifierLabel(), b -> beginCaptureModifier()));
        openKeyButton = addRow(0, "Open: key", cycleButton(openKeyLabel(), b -> beginCaptureKey()));
        addRow(0, "Homepage", homepageBox());
        // Each slider gets its own range; values saved outside it are clamped when the slider is
        // built, so the knob can never sit out of range.
        addRow(0, "Browser opac", slider(cfg.defaultOpacity, 0.10, 1.0, false, "Opacity", v -> cfg.defaultOpacity = (float) v));
        addRow(0, "Backdrop opac", slider(cfg.backdropOpacity, 0.0, 1.0, false, "Backdrop", v -> cfg.backdropOpacity = (float) v));
        addRow(0, "PiP see-thru", slider(cfg.pipOpacity, 0.15, 1.0, false, "PiP opacity", v -> cfg.pipOpacity = (float) v));
        addRow(0, "Default zoom", slider(cfg.defaultZoom, 0.25, 3.0, false, "Zoom", v -> cfg.defaultZoom = v));

        // Right column
        addRow(1, "Theme", cycleButton(themeLabel(), b -> { cycleTheme(); b.method_25355(net.minecraft.class_2561.method_43470(themeLabel())); }));
        addRow(1, "Accent hex", accentBox());
        // Integer sliders round again in the setter, so the config receives a whole number even
        // though the consumer takes a double.
        addRow(1, "Suspend min", slider(cfg.tabSuspendMinutes, 0, 120, true, "Suspend", v -> cfg.tabSuspendMinutes = (int) Math.round(v)));
        addRow(1, "PiP width", slider(cfg.pipWidth, 160, 960, true, "PiP W", v -> cfg.pipWidth = (int) Math.round(v)));
        addRow(1, "PiP height", slider(cfg.pipHeight, 100, 720, true, "PiP H", v -> cfg.pipHeight = (int) Math.round(v)));
        addRow(1, "PiP corner", cycleButton(cornerLabel(), b -> { cycleCorner(); b.method_25355(net.minecraft.class_2561.method_43470(cornerLabel())); }));

        // With 7 left rows and 6 right rows this is 46 + 7 * 24 + 12 = 226.
        int footerY = panelY + Math.max(leftRows, rightRows) * ROW_H + 12;
        int btnW = 120;
        int cx = this.field_22789 / 2;
        // The two footer buttons sit 6 px either side of screen centre and are added to rendered
        // so the draw loop paints them.
        rendered.add(this.method_37063(net.minecraft.class_4185.method_46430(net.minecraft.class_2561.method_43470("Reset to defaults"),
                b -> resetDefaults()).method_46434(cx - btnW - 6, footerY, btnW, 20).method_46431()));
        rendered.add(this.method_37063(net.minecraft.class_4185.method_46430(net.minecraft.class_2561.method_43470("Done"),
                b -> this.method_25419()).method_46434(cx + 6, footerY, btnW, 20).method_46431()));
    }

    /** Registers a widget as a label + control pair on the given column/row, sized and positioned. */
    private <T extends net.minecraft.class_339> T addRow(int col, String label, T control) {
        // Post-increment hands this row the current count; any column other than 0 is treated as
        // the right one.
        int row = col == 0 ? leftRows++ : rightRows++;
        int colX = panelX + col * (COL_W + COL_GAP);
        int y = panelY + row * ROW_H;
        int cx = colX + LABEL_W + 6;
        control.method_46421(cx);
        control.method_46419(y);
        control.method_25358(CONTROL_W);
        // The label is offset 6 px down so the text sits roughly centred against the 20 px tall
        // control.
        labels.add(new Label(label, colX, y + 6, 0xFFDDDDDD));
        rendered.add(this.method_37063(control));
        return control;
    }

    private net.minecraft.class_4185 cycleButton(String initialMessage, net.minecraft.class_4185.class_4241 onPress) {
        return net.minecraft.class_4185.method_46430(net.minecraft.class_2561.method_43470(initialMessage), onPress)
                .method_46434(0, 0, CONTROL_W, 20).method_46431();
    }

    private net.minecraft.class_342 homepageBox() {
        net.minecraft.class_342 box = new net.minecraft.class_342(
                this.field_22793, 0, 0, CONTROL_W, 20, net.minecraft.class_2561.method_43470("Homepage"));
        box.method_1880(512);
        box.method_1852(cfg.homepage);
        // Blank edits are ignored, so clearing the field keeps the previous homepage in the config
        // until new text is typed.
        box.method_1863(s -> {
            if (s != null && !s.isBlank()) cfg.homepage = s.trim();
        });
        return box;
    }

    private net.minecraft.class_342 accentBox() {
        // Hex accent color (e.g. "#1E90FF", "0088FF"), read by Theme.resolve.
        net.minecraft.class_342 box = new net.minecraft.class_342(
                this.field_22793, 0, 0, CONTROL_W, 20, net.minecraft.class_2561.method_43470("Accent"));
        box.method_1880(9); // room for "#" plus up to 8 hex digits
        box.method_1852(cfg.accentColor);
        // Same blank rule as the homepage; the text is stored as typed, and parsing is left to the
        // theme code.
        box.method_1863(s -> { if (s != null && !s.isBlank()) cfg.accentColor = s.trim(); });
        return box;
    }

    private Slider slider(double current, double min, double max, boolean intStep, String label, java.util.function.DoubleConsumer setter) {
        return new Slider(current, min, max, intStep, label, setter);
    }

    private void beginCaptureModifier() {
        this.capturingModifier = true;
        this.capturingKey = false;
        modifierButton.method_25355(net.minecraft.class_2561.method_43470("Press a key (Esc = none)"));
    }

    private void beginCaptureKey() {
        this.capturingKey = true;
        this.capturingModifier = false;
        openKeyButton.method_25355(net.minecraft.class_2561.method_43470("Press a key…"));
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // While capturing, the very next key is consumed and true is returned, so nothing else
        // reacts to it.
        if (capturingModifier) {
            // Esc = no modifier (use the key alone); anything else is the chosen modifier.
            cfg.hotkeyModifier = (keyCode == GLFW.GLFW_KEY_ESCAPE) ? -1 : keyCode;
            capturingModifier = false;
            modifierButton.method_25355(net.minecraft.class_2561.method_43470(modifierLabel()));
            return true;
        }
        if (capturingKey) {
            // Unlike the modifier, Esc here cancels capture and leaves the old key unchanged.
            if (keyCode != GLFW.GLFW_KEY_ESCAPE) cfg.hotkeyKey = keyCode;
            capturingKey = false;
            openKeyButton.method_25355(net.minecraft.class_2561.method_43470(openKeyLabel()));
            return true;
        }
        // Without an active capture, keys go to the superclass handler.
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    private void cycleTheme() {
        // A null theme counts as dark; the order is dark, light, custom, then back to dark, and
        // any unknown value restarts at dark.
        cfg.theme = switch (cfg.theme == null ? "dark" : cfg.theme) {
            case "dark" -> "light";
            case "light" -> "custom";
            default -> "dark";
        };
    }

    private void cycleCorner() {
        // Corners rotate clockwise from bottom-right; a null or unknown value restarts the cycle
        // at bottom-right.
        cfg.pipCorner = switch (cfg.pipCorner == null ? "bottom-right" : cfg.pipCorner) {
            case "bottom-right" -> "bottom-left";
            case "bottom-left" -> "top-left";
            case "top-left" -> "top-right";
            default -> "bottom-right";
        };
    }

    private String themeLabel() { return "Theme: " + (cfg.theme == null ? "dark" : cfg.theme); }

    private String cornerLabel() { return cfg.pipCorner == null ? "bottom-right" : cfg.pipCorner; }

    private String modifierLabel() { return "Mod: " + keyName(cfg.hotkeyModifier); }

    private String openKeyLabel() { return "Key: " + keyName(cfg.hotkeyKey); }

    /** Restores every option to its built-in default. Live (no save) until Done is pressed. */
    private void resetDefaults() {
        // A fresh config instance supplies the built-in defaults, which are copied into the live
        // object.
        OverlayConfig d = new OverlayConfig();
        cfg.hotkeyModifier = d.hotkeyModifier;
        cfg.hotkeyKey = d.hotkeyKey;
        cfg.homepage = d.homepage;
        cfg.defaultOpacity = d.defaultOpacity;
        cfg.backdropOpacity = d.backdropOpacity;
        cfg.pipOpacity = d.pipOpacity;
        cfg.defaultZoom = d.defaultZoom;
        cfg.theme = d.theme;
        cfg.accentColor = d.accentColor;
        cfg.tabSuspendMinutes = d.tabSuspendMinutes;
        cfg.pipWidth = d.pipWidth;
        cfg.pipHeight = d.pipHeight;
        cfg.pipCorner = d.pipCorner;
        // Clearing the flags keeps a pending capture from swallowing the next key after the
        // rebuild.
        capturingKey = false;
        capturingModifier = false;
        this.method_41843(); // rebuild widgets so every control re-reads the defaults
    }

    @Override
    public void method_25419() {
        // Sanitize runs before save, so the file receives the sanitized values rather than raw
        // edits.
        cfg.sanitize();
        cfg.save();
        field_22787.method_1507(returnTo);
    }

    @Override
    public void method_25394(net.minecraft.class_332 guiGraphics, int mouseX, int mouseY, float delta) {
        // Dims the whole screen behind the panel with black at alpha 0xC8.
        guiGraphics.method_25294(0, 0, this.field_22789, this.field_22790, 0xC8000000);

        int totalW = COL_W * 2 + COL_GAP;
        // Must use the same formula as the widget build, or the panel and hint would drift away
        // from the footer buttons.
        int footerY = panelY + Math.max(leftRows, rightRows) * ROW_H + 12;
        // 28 px leaves room for the 20 px footer button plus an 8 px gap.
        int hintY = footerY + 28;
        int panelBottom = hintY + 14;
        // The panel extends 12 px beyond both columns and runs from y = 16 down to just below the
        // hint.
        Draw.fillRounded(guiGraphics, panelX - 12, 16, panelX + totalW + 12, panelBottom, 8, 0xF01A1A1A);

        guiGraphics.method_25300(this.field_22793, "Browser Overlay — Settings", this.field_22789 / 2, 24, 0xFFFFFFFF);

        // Labels, then the (vanilla-styled) controls, then the hint line.
        for (Label l : labels) {
            guiGraphics.method_51433(this.field_22793, l.text(), l.x(), l.y(), l.color(), false);
        }
        for (net.minecraft.class_339 w : rendered) {
            w.method_25394(guiGraphics, mouseX, mouseY, delta);
        }
        guiGraphics.method_25300(this.field_22793, "Changes apply live • saved on Done • also in config/browseroverlay.json",
                this.field_22789 / 2, hintY, 0xFF888888);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /* ---------- widget ---------- */

    /** A text label drawn at an explicit position next to its control. */
    @Environment(EnvType.CLIENT)
    private record Label(String text, int x, int y, int color) {}

    /** A continuous 0..1 slider that maps to [min,max], optionally integer-snapped. */
    @Environment(EnvType.CLIENT)
    private final class Slider extends net.minecraft.class_357 {
        private final double min;
        private final double max;
        private final boolean intStep;
        private final String label;
        private final java.util.function.DoubleConsumer setter;

        Slider(double current, double min, double max, boolean intStep, String label, java.util.function.DoubleConsumer setter) {
            // The base widget gets the normalized position and an empty message; method_25346 then
            // writes the real caption.
            super(0, 0, CONTROL_W, 20, net.minecraft.class_2561.method_43473(), normalize(current, min, max));
            this.min = min;
            this.max = max;
            this.intStep = intStep;
            this.label = label;
            this.setter = setter;
            this.method_25346();
        }

        private static double normalize(double v, double min, double max) {
            // Guards against a zero or inverted range, which would otherwise divide by zero.
            if (max <= min) return 0;
            // Opacity 0.55 on [0.10, 1.0] gives 0.45 / 0.9 = 0.5; values outside the range clamp
            // to 0 or 1.
            return Math.max(0, Math.min(1, (v - min) / (max - min)));
        }

        private double actual() {
            // At position 0.5 the PiP width slider gives 160 + 0.5 * 800 = 560.
            double raw = min + this.field_22753 * (max - min);
            return intStep ? Math.round(raw) : raw;
        }

        @Override
        protected void method_25346() {
            double v = actual();
            // Integer sliders show no decimals via the long cast; others show two decimals, for
            // example 1.25.
            String shown = intStep ? String.valueOf((long) v) : String.format("%.2f", v);
            this.method_25355(net.minecraft.class_2561.method_43470(label + ": " + shown));
        }

        @Override
        protected void method_25344() {
            // Every value change goes straight to the config through the setter.
            setter.accept(actual());
        }
    }

    private static String keyName(int glfw) {
        // Letters & digits come as uppercase ASCII — render them plainly.
        if (glfw <= 0) return "None";
        // Letters and digits are contiguous in GLFW, so C maps to 'A' + 2 = 'C'.
        if (glfw >= GLFW.GLFW_KEY_A && glfw <= GLFW.GLFW_KEY_Z) return String.valueOf((char) ('A' + (glfw - GLFW.GLFW_KEY_A)));
        if (glfw >= GLFW.GLFW_KEY_0 && glfw <= GLFW.GLFW_KEY_9) return String.valueOf((char) ('0' + (glfw - GLFW.GLFW_KEY_0)));
        // F-keys are contiguous too, so the offset from F1 plus one gives the number.
        if (glfw >= GLFW.GLFW_KEY_F1 && glfw <= GLFW.GLFW_KEY_F25) return "F" + (1 + (glfw - GLFW.GLFW_KEY_F1));
        return switch (glfw) {
            case GLFW.GLFW_KEY_SPACE -> "Space";
            case GLFW.GLFW_KEY_TAB -> "Tab";
            case GLFW.GLFW_KEY_ENTER -> "Enter";
            case GLFW.GLFW_KEY_LEFT_SHIFT -> "L-Shift";
            case GLFW.GLFW_KEY_RIGHT_SHIFT -> "R-Shift";
            case GLFW.GLFW_KEY_LEFT_CONTROL -> "L-Ctrl";
            case GLFW.GLFW_KEY_RIGHT_CONTROL -> "R-Ctrl";
            case GLFW.GLFW_KEY_LEFT_ALT -> "L-Alt";
            case GLFW.GLFW_KEY_RIGHT_ALT -> "R-Alt";
            case GLFW.GLFW_KEY_LEFT_SUPER -> "L-Super";
            case GLFW.GLFW_KEY_RIGHT_SUPER -> "R-Super";
            case GLFW.GLFW_KEY_CAPS_LOCK -> "CapsLock";
            case GLFW.GLFW_KEY_GRAVE_ACCENT -> "`";
            case GLFW.GLFW_KEY_MINUS -> "-";
            case GLFW.GLFW_KEY_EQUAL -> "=";
            case GLFW.GLFW_KEY_BACKSLASH -> "\\";
            // Keys without a friendly name fall back to their raw GLFW code.
            default -> "Key " + glfw;
        };
    }
}
