// Stand-in for Minecraft 1.21.1's VertexConsumer (class_4588; the game is not served here).
package net.minecraft;

import org.joml.Matrix4f;

public interface class_4588 {
    /** vertex */
    class_4588 method_22918(Matrix4f matrix, float x, float y, float z);

    /** texture */
    class_4588 method_22913(float u, float v);

    /** color */
    class_4588 method_22915(float red, float green, float blue, float alpha);
}
