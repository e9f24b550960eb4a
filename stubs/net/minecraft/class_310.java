// Stand-in for Minecraft 1.21.1's MinecraftClient (class_310; the game is not served here). It is no
// game: a real GLFW window whose loop runs queued tasks, 20 ticks a second (screen tick, then
// END_CLIENT_TICK), draws the HUD callbacks (the player is always in a world), the current screen and
// its afterRender listeners, and routes keyboard and mouse input to the open screen.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL11;

public class class_310 {
    private static final long TICK_NANOS = 50_000_000L;
    private static final long FRAME_NANOS = 16_000_000L;
    private static class_310 instance;

    /** currentScreen */
    public class_437 field_1755;
    /** textRenderer */
    public final class_327 field_1772;

    private final class_1041 window;
    private final class_1060 textureManager = new class_1060();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final class_9779 tickCounter = new class_9779() {};
    private double mouseX, mouseY;
    private int heldButton = -1;

    public class_310(int width, int height, String title) {
        instance = this;
        RenderSystem.initRenderThread();
        window = new class_1041(width, height, title);
        field_1772 = new class_327();
        long handle = window.method_4490();
        GLFW.glfwSetKeyCallback(handle, (w, key, scancode, action, mods) -> onKey(key, scancode, action, mods));
        GLFW.glfwSetCharModsCallback(handle, (w, codepoint, mods) -> onChar(codepoint, mods));
        GLFW.glfwSetMouseButtonCallback(handle, (w, button, action, mods) -> onMouseButton(button, action));
        GLFW.glfwSetCursorPosCallback(handle, (w, x, y) -> onCursorPos(x, y));
        GLFW.glfwSetScrollCallback(handle, (w, h, v) -> onScroll(h, v));
    }

    /** getInstance */
    public static class_310 method_1551() {
        return instance;
    }

    /** getWindow */
    public class_1041 method_22683() {
        return window;
    }

    /** getTextureManager */
    public class_1060 method_1531() {
        return textureManager;
    }

    /** Runs the task on the render thread at the start of the next frame. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** setScreen */
    public void method_1507(class_437 screen) {
        if (field_1755 != null) {
            field_1755.method_25432();
        }
        field_1755 = screen;
        if (screen != null) {
            screen.init(this, window.width(), window.height());
            for (ScreenEvents.AfterInit listener : ScreenEvents.AFTER_INIT.listeners()) {
                listener.afterInit(this, screen, window.width(), window.height());
            }
        }
    }

    /** The client loop, until the window is closed; then CLIENT_STOPPING is fired. */
    public void run() {
        long handle = window.method_4490();
        long nextTick = System.nanoTime();
        while (!GLFW.glfwWindowShouldClose(handle)) {
            GLFW.glfwPollEvents();
            Runnable task;
            while ((task = tasks.poll()) != null) {
                task.run();
            }
            for (int i = 0; i < 10 && System.nanoTime() >= nextTick; i++) {
                tick();
                nextTick += TICK_NANOS;
            }
            if (System.nanoTime() >= nextTick) {
                nextTick = System.nanoTime() + TICK_NANOS;
            }
            long frameStart = System.nanoTime();
            render();
            GLFW.glfwSwapBuffers(handle);
            // About 60 frames a second, leaving the CPU to the browser.
            long sleepMillis = (FRAME_NANOS - (System.nanoTime() - frameStart)) / 1_000_000L;
            if (sleepMillis > 0) {
                try {
                    Thread.sleep(sleepMillis);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        for (ClientLifecycleEvents.ClientStopping listener : ClientLifecycleEvents.CLIENT_STOPPING.listeners()) {
            listener.onClientStopping(this);
        }
        window.close();
    }

    private void tick() {
        if (field_1755 != null) {
            field_1755.method_25393();
        }
        for (ClientTickEvents.EndTick listener : ClientTickEvents.END_CLIENT_TICK.listeners()) {
            listener.onEndTick(this);
        }
    }

    private void render() {
        int w = window.width(), h = window.height();
        GL11.glViewport(0, 0, w, h);
        GL11.glMatrixMode(GL11.GL_PROJECTION);
        GL11.glLoadIdentity();
        GL11.glOrtho(0, w, h, 0, -1, 1);
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glLoadIdentity();
        // The "world" behind the HUD: sky over grass.
        GL11.glClearColor(0.47f, 0.65f, 1f, 1f);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
        class_332 context = new class_332(this, w, h);
        context.method_25294(0, h * 2 / 3, w, h, 0xFF4C8A3A);
        for (HudRenderCallback listener : HudRenderCallback.EVENT.listeners()) {
            listener.onHudRender(context, tickCounter);
        }
        class_437 screen = field_1755;
        if (screen != null) {
            // tickDelta is always 0 here, whereas the game passes the frame's partial tick.
            screen.method_25394(context, (int) mouseX, (int) mouseY, 0f);
            for (ScreenEvents.AfterRender listener : ScreenEvents.afterRender(screen).listeners()) {
                listener.afterRender(screen, context, (int) mouseX, (int) mouseY, 0f);
            }
        }
    }

    private void onKey(int key, int scancode, int action, int mods) {
        class_437 screen = field_1755;
        // With no screen open, keys are dropped here, whereas the game would pass them to its key
        // bindings.
        if (screen == null) return;
        if (action == GLFW.GLFW_RELEASE) {
            screen.method_16803(key, scancode, mods);
        } else {
            screen.method_25404(key, scancode, mods);
        }
    }

    private void onChar(int codepoint, int mods) {
        class_437 screen = field_1755;
        if (screen == null) return;
        for (char c : Character.toChars(codepoint)) {
            screen.method_25400(c, mods);
        }
    }

    private void onMouseButton(int button, int action) {
        class_437 screen = field_1755;
        if (action == GLFW.GLFW_PRESS) {
            heldButton = button;
            // With no screen open, a press only records heldButton, whereas the game grabs the
            // cursor or feeds the click to key bindings.
            if (screen == null) return;
            for (ScreenMouseEvents.AllowMouseClick hook : ScreenMouseEvents.allowMouseClick(screen).listeners()) {
                if (!hook.allowMouseClick(screen, mouseX, mouseY, button)) return;
            }
            screen.method_25402(mouseX, mouseY, button);
        } else if (action == GLFW.GLFW_RELEASE) {
            heldButton = -1;
            if (screen == null) return;
            for (ScreenMouseEvents.AllowMouseRelease hook : ScreenMouseEvents.allowMouseRelease(screen).listeners()) {
                if (!hook.allowMouseRelease(screen, mouseX, mouseY, button)) return;
            }
            screen.method_25406(mouseX, mouseY, button);
        }
    }

    private void onCursorPos(double x, double y) {
        double dx = x - mouseX, dy = y - mouseY;
        mouseX = x;
        mouseY = y;
        class_437 screen = field_1755;
        if (screen != null && heldButton >= 0) {
            screen.method_25403(x, y, heldButton, dx, dy);
        }
    }

    private void onScroll(double horizontal, double vertical) {
        class_437 screen = field_1755;
        if (screen != null) {
            screen.method_25401(mouseX, mouseY, horizontal, vertical);
        }
    }
}
