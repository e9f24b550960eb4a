// Stand-in for Minecraft 1.21.1's SliderWidget (class_357; the game is not served here): a click or
// drag sets the value (0..1) from the mouse x, then calls applyValue and updateMessage.
package net.minecraft;

public abstract class class_357 extends class_339 {
    /** value */
    protected double field_22753;

    protected class_357(int x, int y, int width, int height, class_2561 message, double value) {
        super(x, y, width, height, message);
        this.field_22753 = value;
    }

    /** updateMessage */
    protected abstract void method_25346();

    /** applyValue */
    protected abstract void method_25344();

    private void setValueFromMouse(double mouseX) {
        field_22753 = Math.max(0, Math.min(1, (mouseX - (x + 4)) / (double) (width - 8)));
        method_25344();
        method_25346();
    }

    @Override
    protected void onClick(double mouseX, double mouseY) {
        setValueFromMouse(mouseX);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        setValueFromMouse(mouseX);
        return true;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        int handleX = x + (int) (field_22753 * (width - 8));
        context.method_25294(handleX, y, handleX + 8, y + height, 0xFFC6C6C6);
        context.method_25300(class_310.method_1551().field_1772, getMessage().getString(), x + width / 2, y + (height - 8) / 2, 0xFFFFFFFF);
    }
}
