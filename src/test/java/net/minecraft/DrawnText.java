package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Test helper: a DrawContext of the stand-in client that also records every string drawn with it. */
public final class DrawnText extends class_332 {
    private final List<String> strings = new ArrayList<>();

    private DrawnText() {
        super(class_310.method_1551(), 1280, 720);
    }

    @Override
    public int method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) {
        strings.add(text);
        return super.method_51433(font, text, x, y, color, shadow);
    }

    /** Renders the current screen (or, with none, the HUD) once, on the render thread. */
    public static List<String> ofFrame(int mouseX, int mouseY) {
        DrawnText context = new DrawnText();
        class_310 client = class_310.method_1551();
        if (client.field_1755 != null) {
            client.field_1755.method_25394(context, mouseX, mouseY, 0f);
        } else {
            for (var hud : net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback.EVENT.listeners()) {
                hud.onHudRender(context, null);
            }
        }
        return context.strings;
    }
}
