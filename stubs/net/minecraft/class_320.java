// Stand-in for the game's class_320 (Session); not served, so written here from the mod's calls.
package net.minecraft;

public class class_320 {
    private final String username;

    public class_320(String username) {
        this.username = username;
    }

    private String accessToken = "0";
    private java.util.Optional<String> xuid = java.util.Optional.empty();
    private java.util.Optional<String> clientId = java.util.Optional.empty();

    /**
     * The UUID argument is dropped here, unlike the game's Session, which keeps it.
     */
    public class_320(String username, java.util.UUID uuid, String accessToken, java.util.Optional<String> xuid, java.util.Optional<String> clientId) {
        this(username);
        this.accessToken = accessToken;
        this.xuid = xuid;
        this.clientId = clientId;
    }

    public String method_1674() {
        return this.accessToken;
    }

    public java.util.Optional<String> method_38741() {
        return this.xuid;
    }

    public java.util.Optional<String> method_38740() {
        return this.clientId;
    }

    public String method_1676() {
        return this.username;
    }
}
