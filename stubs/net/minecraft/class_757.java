// Stand-in for Minecraft 1.21.1's GameRenderer (class_757; the game is not served here).
package net.minecraft;

public final class class_757 {
    private class_757() {}

    /**
     * getPositionTexColorProgram: the legacy-GL stand-in draws with the fixed-function pipeline, so
     * there is no program object to hand out.
     */
    public static Object method_34543() {
        return null;
    }
}
