// Stand-in for Fabric Loader's client entrypoint type (not served on Maven Central).
package net.fabricmc.api;

@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
