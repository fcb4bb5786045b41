package launcher;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

/** Runs the tests inside the launcher's class loader, so they see the mod with its mixins applied. */
public class GameSession implements LauncherSessionListener {
    @Override
    public void launcherSessionOpened(LauncherSession session) {
        try {
            Thread.currentThread().setContextClassLoader(Launcher.init());
        } catch (Exception e) {
            throw new IllegalStateException("The launcher did not start", e);
        }
    }
}
