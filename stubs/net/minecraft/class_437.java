// Stand-in for Minecraft 1.21.1's Screen (class_437; the game is not served here): Esc closes, clicks
// go to the children (the one that takes a click becomes focused), keys, chars, drags and releases go
// to the focused child, and render draws the children.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;

/**
 * Unlike the game's Screen, render draws no background first, Esc closes without asking
 * shouldCloseOnEsc, and Tab does not move focus. Scrolls reach no child, and drags reach the
 * focused child for any mouse button, not only the left one.
 */
public abstract class class_437 {
    /** client */
    protected class_310 field_22787;
    /** width */
    public int field_22789;
    /** height */
    public int field_22790;
    /** textRenderer */
    protected class_327 field_22793;

    private final class_2561 title;
    private final List<class_339> children = new ArrayList<>();
    private class_339 focused;

    protected class_437(class_2561 title) {
        this.title = title;
    }

    final void init(class_310 client, int width, int height) {
        field_22787 = client;
        field_22789 = width;
        field_22790 = height;
        field_22793 = client.field_1772;
        children.clear();
        focused = null;
        method_25426();
    }

    /** init */
    protected void method_25426() {
    }

    /** clearAndInit */
    protected void method_41843() {
        children.clear();
        focused = null;
        method_25426();
    }

    /** addDrawableChild */
    protected <T extends class_339> T method_37063(T child) {
        children.add(child);
        return child;
    }

    /** tick */
    public void method_25393() {
    }

    /** render */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_339 child : children) {
            child.method_25394(context, mouseX, mouseY, delta);
        }
    }

    /** mouseClicked */
    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_339 child : children) {
            if (child.method_25402(mouseX, mouseY, button)) {
                focused = child;
                return true;
            }
        }
        return false;
    }

    /** mouseReleased */
    public boolean method_25406(double mouseX, double mouseY, int button) {
        return focused != null && focused.method_25406(mouseX, mouseY, button);
    }

    /** mouseDragged */
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return focused != null && focused.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    /** mouseScrolled */
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return false;
    }

    /** keyPressed */
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            method_25419();
            return true;
        }
        return focused != null && focused.method_25404(keyCode, scanCode, modifiers);
    }

    /** keyReleased */
    public boolean method_16803(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    /** charTyped */
    public boolean method_25400(char chr, int modifiers) {
        return focused != null && focused.method_25400(chr, modifiers);
    }

    /** close */
    public void method_25419() {
        field_22787.method_1507(null);
    }

    /** shouldPause */
    public boolean method_25421() {
        return true;
    }

    /** removed */
    public void method_25432() {
    }

    public class_2561 getTitle() {
        return title;
    }
}
