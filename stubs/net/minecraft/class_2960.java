// Stand-in for Minecraft 1.21.1's Identifier (class_2960; the game is not served here).
package net.minecraft;

public record class_2960(String namespace, String path) {
    /** of */
    public static class_2960 method_60655(String namespace, String path) {
        return new class_2960(namespace, path);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
