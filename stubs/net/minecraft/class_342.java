// Stand-in for Minecraft 1.21.1's TextFieldWidget (class_342; the game is not served here): takes
// typed chars and Backspace at the end of its text, calling the changed listener.
package net.minecraft;

import java.util.function.Consumer;

import org.lwjgl.glfw.GLFW;

/**
 * This field only appends at the end and handles Backspace; the game's field also keeps a cursor
 * and selection, handles other editing keys and drops chars not valid for chat.
 */
public class class_342 extends class_339 {
    private String text = "";
    private int maxLength = 32;
    private Consumer<String> changedListener;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    /** setMaxLength */
    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
    }

    /** setText */
    public void method_1852(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        changed();
    }

    /** setChangedListener */
    public void method_1863(Consumer<String> listener) {
        this.changedListener = listener;
    }

    private void changed() {
        if (changedListener != null) changedListener.accept(text);
    }

    /** The text, left-aligned; its end stays in view. */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        class_327 font = class_310.method_1551().field_1772;
        context.method_25294(x, y, x + width, y + height, 0xFFA0A0A0);
        context.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        String shown = text;
        while (font.method_1727(shown) > width - 8) shown = shown.substring(1);
        context.method_51433(font, shown, x + 4, y + (height - 8) / 2, 0xFFE0E0E0, false);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (text.length() < maxLength) {
            text += chr;
            changed();
        }
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode != GLFW.GLFW_KEY_BACKSPACE) return false;
        if (!text.isEmpty()) {
            text = text.substring(0, text.length() - 1);
            changed();
        }
        return true;
    }
}
