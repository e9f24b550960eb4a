// Stand-in for the game's launcher (Fabric Loader's Knot + Minecraft's main; the host is not served
// here). It reads every fabric.mod.json on the classpath, runs their preLaunch entrypoints, opens the
// client window, runs their client entrypoints, fires CLIENT_STARTED and runs the client loop.
package net.fabricmc.loader.impl.launch.knot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.loader.api.entrypoint.PreLaunchEntrypoint;
import net.minecraft.class_310;

public final class KnotClient {
    private KnotClient() {}

    public static void main(String[] args) throws Exception {
        launch().run();
        System.exit(0);
    }

    /** Everything before the client loop; the loop is {@link class_310#run()} on the same thread. */
    public static class_310 launch() throws Exception {
        List<JsonObject> mods = new ArrayList<>();
        for (URL url : Collections.list(KnotClient.class.getClassLoader().getResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                mods.add(JsonParser.parseReader(reader).getAsJsonObject());
            }
        }
        for (Object entrypoint : entrypoints(mods, "preLaunch")) {
            ((PreLaunchEntrypoint) entrypoint).onPreLaunch();
        }
        class_310 client = new class_310(1280, 720, "Minecraft 1.21.1 (stand-in client)");
        for (Object entrypoint : entrypoints(mods, "client")) {
            ((ClientModInitializer) entrypoint).onInitializeClient();
        }
        for (ClientLifecycleEvents.ClientStarted listener : ClientLifecycleEvents.CLIENT_STARTED.listeners()) {
            listener.onClientStarted(client);
        }
        return client;
    }

    private static List<Object> entrypoints(List<JsonObject> mods, String kind) throws Exception {
        List<Object> result = new ArrayList<>();
        for (JsonObject mod : mods) {
            JsonObject all = mod.getAsJsonObject("entrypoints");
            JsonArray names = all == null ? null : all.getAsJsonArray(kind);
            if (names == null) continue;
            for (JsonElement name : names) {
                result.add(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance());
            }
        }
        return result;
    }
}
