package app.hud;

public final class FriendListCommand extends FriendCommand {
    public FriendListCommand() {
        // The usage text and the name "friends" replace the ones FriendCommand set.
        settings = new CommandInfo(".friends list/add/remove <name>", "friends");
    }
}
