// Stand-in for Fabric API's ScreenMouseEvents (the host is not served here): per-screen allow
// hooks; any listener returning false cancels the screen's own handling.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_437;

public final class ScreenMouseEvents {
    private static final Map<class_437, Event<AllowMouseClick>> ALLOW_CLICK = new WeakHashMap<>();
    private static final Map<class_437, Event<AllowMouseRelease>> ALLOW_RELEASE = new WeakHashMap<>();

    private ScreenMouseEvents() {}

    public static synchronized Event<AllowMouseClick> allowMouseClick(class_437 screen) {
        return ALLOW_CLICK.computeIfAbsent(screen, s -> new Event<>());
    }

    public static synchronized Event<AllowMouseRelease> allowMouseRelease(class_437 screen) {
        return ALLOW_RELEASE.computeIfAbsent(screen, s -> new Event<>());
    }

    public interface AllowMouseClick {
        boolean allowMouseClick(class_437 screen, double mouseX, double mouseY, int button);
    }

    public interface AllowMouseRelease {
        boolean allowMouseRelease(class_437 screen, double mouseX, double mouseY, int button);
    }
}
