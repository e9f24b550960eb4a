// Stand-in for Minecraft 1.21.1's ClickableWidget (class_339; the game is not served here): a box
// with its message; a click inside it calls onClick.
package net.minecraft;

/**
 * A left click inside the box runs onClick, and drags always return false; the game's widget also
 * checks active and visible, plays a click sound and sends left drags to onDrag.
 */
public abstract class class_339 {
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    private class_2561 message;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    /** setX */
    public void method_46421(int x) {
        this.x = x;
    }

    /** setY */
    public void method_46419(int y) {
        this.y = y;
    }

    /** setWidth */
    public void method_25358(int width) {
        this.width = width;
    }

    /** setMessage */
    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public class_2561 getMessage() {
        return message;
    }

    protected boolean contains(double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    protected void onClick(double mouseX, double mouseY) {
    }

    /** render */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        boolean hovered = contains(mouseX, mouseY);
        context.method_25294(x, y, x + width, y + height, hovered ? 0xFFA0A0A0 : 0xFF6F6F6F);
        context.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, hovered ? 0xFF5A6A8A : 0xFF3C3C3C);
        context.method_25300(class_310.method_1551().field_1772, message.getString(), x + width / 2, y + (height - 8) / 2, 0xFFFFFFFF);
    }

    /** mouseClicked */
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button != 0 || !contains(mouseX, mouseY)) return false;
        onClick(mouseX, mouseY);
        return true;
    }

    /** mouseReleased */
    public boolean method_25406(double mouseX, double mouseY, int button) {
        return false;
    }

    /** mouseDragged */
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return false;
    }

    /** keyPressed */
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    /** charTyped */
    public boolean method_25400(char chr, int modifiers) {
        return false;
    }
}
