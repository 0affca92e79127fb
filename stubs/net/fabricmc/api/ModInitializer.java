/** Stand-in for Fabric Loader's ModInitializer entry point. */
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
