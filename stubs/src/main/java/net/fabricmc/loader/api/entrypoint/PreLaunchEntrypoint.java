// Stand-in for Fabric Loader's preLaunch entrypoint, run before any game class loads.
package net.fabricmc.loader.api.entrypoint;

public interface PreLaunchEntrypoint {
    void onPreLaunch();
}
