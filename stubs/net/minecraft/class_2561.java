// Stand-in for Minecraft 1.21.1's Text (class_2561; the game is not served here): plain strings.
package net.minecraft;

public final class class_2561 {
    private final String string;

    private class_2561(String string) {
        this.string = string;
    }

    /** literal */
    public static class_2561 method_43470(String string) {
        return new class_2561(string);
    }

    /** empty */
    public static class_2561 method_43473() {
        return new class_2561("");
    }

    public String getString() {
        return string;
    }
}
