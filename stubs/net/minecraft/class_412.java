// Stand-in for the game's class_412 (ConnectScreen); not served, so written here from ConnectScreenHook's target. There is no
// server here: connecting opens the screen and stays on it.
package net.minecraft;

public class class_412 extends class_437 {
    private class_412(class_437 parent) {
        super(class_2561.method_43470("Connecting to the server..."));
    }

    /** connect */
    public static void method_36877(class_437 screen, class_310 client, class_639 address, class_642 info, boolean quickPlay, class_9112 cookieStorage) {
        client.method_1507(new class_412(screen));
    }
}
