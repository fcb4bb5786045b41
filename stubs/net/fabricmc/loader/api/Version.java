// Stand-in for Fabric Loader's Version (not served on Maven Central).
package net.fabricmc.loader.api;

public record Version(String getFriendlyString) {
}
