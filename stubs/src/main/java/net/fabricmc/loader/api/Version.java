// Stand-in for a mod version in Fabric Loader.
package net.fabricmc.loader.api;

public interface Version {
    String getFriendlyString();
}
