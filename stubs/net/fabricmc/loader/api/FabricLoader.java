// Stand-in for Fabric Loader's FabricLoader (the host is not served here): the game dir is the
// working directory, the config dir is gameDir/config.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {}

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return Path.of("").toAbsolutePath();
    }

    public Path getConfigDir() {
        return getGameDir().resolve("config");
    }
}
