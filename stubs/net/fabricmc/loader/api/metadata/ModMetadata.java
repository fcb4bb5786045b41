// Stand-in for Fabric Loader's ModMetadata (not served on Maven Central).
package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

public record ModMetadata(String getId, String getName, Version getVersion) {
}
