// Stand-in for Minecraft 1.21.1's BuiltBuffer (class_9801; the game is not served here).
package net.minecraft;

import java.util.List;

public class class_9801 {
    final List<float[]> vertices;

    class_9801(List<float[]> vertices) {
        this.vertices = vertices;
    }
}
