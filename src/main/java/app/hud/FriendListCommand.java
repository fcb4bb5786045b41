package app.hud;

public final class FriendListCommand extends Friend {
    public FriendListCommand() {
        // The usage text and the name "friends" are stored in commandInfo.
        commandInfo = new ShaderSource(".friends list/add/remove <name>", "friends");
    }
}
