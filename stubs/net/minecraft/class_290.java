// Stand-in for Minecraft 1.21.1's VertexFormats (class_290; the game is not served here).
package net.minecraft;

public final class class_290 {
    /** POSITION_TEXTURE_COLOR */
    public static final class_293 field_1575 = new class_293();

    private class_290() {}
}
