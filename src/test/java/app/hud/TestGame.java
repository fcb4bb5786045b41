package app.hud;

import java.io.File;

import net.minecraft.class_310;
import net.minecraft.client.main.Main;

/** The one running game of the test run, started through the launcher as a player starts it. */
final class TestGame {
    private static class_310 mc;

    private TestGame() {
    }

    static synchronized class_310 mc() {
        if (mc == null) {
            mc = Main.start(new File("."));
        }
        return mc;
    }

    /** Player actions, one a line, as the launcher takes them from standard input. */
    static void act(String... lines) {
        for (String line : lines) {
            Main.act(mc(), line);
        }
    }
}
