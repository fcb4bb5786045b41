// Stand-in for Fabric Loader's EnvType (not served on Maven Central).
package net.fabricmc.api;

public enum EnvType {
    CLIENT,
    SERVER
}
