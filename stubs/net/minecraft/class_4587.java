// Stand-in for Minecraft 1.21.1's MatrixStack (class_4587; the game is not served here): the stand-in
// never transforms its GUI, so the one entry holds the identity.
package net.minecraft;

import org.joml.Matrix4f;

public class class_4587 {
    private final class_4665 entry = new class_4665();

    /** peek */
    public class_4665 method_23760() {
        return entry;
    }

    public static final class class_4665 {
        private final Matrix4f position = new Matrix4f();

        /** getPositionMatrix */
        public Matrix4f method_23761() {
            return position;
        }
    }
}
