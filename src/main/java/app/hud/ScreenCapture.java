package app.hud;

/** Per-frame hook of the blurred backdrop; QuadRenderer grabs the frame for blur itself, so nothing is held here. */
public final class ScreenCapture {
    public static void tick() {
    }

    public static void release() {
    }

    private ScreenCapture() {
    }
}
