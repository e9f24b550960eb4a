// Stand-in for Fabric Loader's preLaunch entrypoint type (the host is not served here).
package net.fabricmc.loader.api.entrypoint;

public interface PreLaunchEntrypoint {
    void onPreLaunch();
}
