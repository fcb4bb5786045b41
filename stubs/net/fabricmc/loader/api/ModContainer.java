// Stand-in for Fabric Loader's ModContainer (not served on Maven Central): one mod read from its fabric.mod.json.
package net.fabricmc.loader.api;

import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.metadata.ModMetadata;

public final class ModContainer {
    private final ModMetadata metadata;
    private final Map<String, List<String>> entrypoints;

    public ModContainer(ModMetadata metadata, Map<String, List<String>> entrypoints) {
        this.metadata = metadata;
        this.entrypoints = entrypoints;
    }

    public ModMetadata getMetadata() {
        return metadata;
    }

    List<String> entrypoints(String key) {
        return entrypoints.getOrDefault(key, List.of());
    }
}
