// Stand-in for Minecraft 1.21.1's BufferBuilder (class_287; the game is not served here): collects
// position (through the matrix), texture and colour per vertex.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class class_287 implements class_4588 {
    private final List<float[]> vertices = new ArrayList<>();

    class_287() {}

    private float[] current() {
        return vertices.get(vertices.size() - 1);
    }

    @Override
    public class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {
        Vector3f p = matrix.transformPosition(new Vector3f(x, y, z));
        vertices.add(new float[] {p.x, p.y, p.z, 0, 0, 1, 1, 1, 1});
        return this;
    }

    @Override
    public class_4588 method_22913(float u, float v) {
        current()[3] = u;
        current()[4] = v;
        return this;
    }

    @Override
    public class_4588 method_22915(float red, float green, float blue, float alpha) {
        float[] vertex = current();
        vertex[5] = red;
        vertex[6] = green;
        vertex[7] = blue;
        vertex[8] = alpha;
        return this;
    }

    /** end */
    public class_9801 method_60800() {
        // An empty builder gives an empty buffer here, whereas the game's end() throws instead.
        return new class_9801(List.copyOf(vertices));
    }
}
