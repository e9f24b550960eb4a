// Stand-in for Minecraft 1.21.1's Window (class_1041; the game is not served here): a real GLFW
// window with a compatibility OpenGL context, fixed size, GUI scale 1.
package net.minecraft;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWErrorCallback;
import org.lwjgl.opengl.GL;

public class class_1041 {
    private final long handle;
    private final int width;
    private final int height;

    class_1041(int width, int height, String title) {
        GLFWErrorCallback.createPrint(System.err).set();
        if (!GLFW.glfwInit()) {
            throw new IllegalStateException("GLFW could not start (is there an X display?)");
        }
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_RESIZABLE, GLFW.GLFW_FALSE);
        // Asks for a 2.1 context for fixed-function calls, where the game requests a 3.2 core
        // profile.
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, 2);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, 1);
        handle = GLFW.glfwCreateWindow(width, height, title, 0L, 0L);
        if (handle == 0L) {
            throw new IllegalStateException("GLFW could not open the client window");
        }
        this.width = width;
        this.height = height;
        GLFW.glfwMakeContextCurrent(handle);
        GL.createCapabilities();
        GLFW.glfwSwapInterval(1);
        GLFW.glfwShowWindow(handle);
    }

    /** getHandle */
    public long method_4490() {
        return handle;
    }

    int width() {
        return width;
    }

    int height() {
        return height;
    }

    void close() {
        GLFW.glfwDestroyWindow(handle);
        GLFW.glfwTerminate();
    }
}
