/*
 * Base for a toggleable module that shows another desktop window inside the game. It binds to a
 * window by its saved title, gives a WindowCapture.Session the frame rate and a normalized crop
 * rectangle, and draws through a WindowCaptureWidget. Both render entry points call update first.
 * update binds once per enable, passes on frame-rate changes, re-reads the window size at most
 * once a second, and recomputes the crop from size, aspect, zoom and pan. onDisable clears the
 * bind and rate state so that the next update binds again.
 */
package app.hud;

import java.util.List;
import java.util.Locale;

import net.minecraft.class_332;

public abstract class WindowCaptureOverlay
extends ToggleModule
implements EventListener,
Renderable,
ClientAccess {
    /**
     * getValue is the value read back. setSize and zoom clamp it between getMin and getMax,
     * which gives zoom a range of 1 to 6.
     */
    private final FloatSetting opacitySetting = new FloatSetting().withDisplayName("\u041f\u0440\u043e\u0437\u0440\u0430\u0447\u043d\u043e\u0441\u0442\u044c").withValue(100.0f).withMin(20.0f).withMax(100.0f).withStep(5.0f);
    private final FloatSetting roundnessSetting = new FloatSetting().withDisplayName("\u0421\u043a\u0440\u0443\u0433\u043b\u0435\u043d\u0438\u0435").withValue(10.0f).withMin(0.0f).withMax(16.0f).withStep(1.0f);
    private final FloatSetting scaleSetting = new FloatSetting().withDisplayName("\u041f\u0440\u0438\u0431\u043b\u0438\u0436\u0435\u043d\u0438\u0435").withValue(1.0f).withMin(1.0f).withMax(6.0f).withStep(0.25f);
    private final Toggle headerSetting = new Toggle().withDisplayName("\u0417\u0430\u0433\u043e\u043b\u043e\u0432\u043e\u043a").withToggled(true);
    private final Toggle controlWindowSetting = new Toggle().withDisplayName("\u0423\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u0438\u0435 \u043e\u043a\u043d\u043e\u043c").withToggled(false);
    private final Toggle onlyWhenChatSetting = new Toggle().withDisplayName("\u0422\u043e\u043b\u044c\u043a\u043e \u043a\u043e\u0433\u0434\u0430 \u043e\u0442\u043a\u0440\u044b\u0442 \u0447\u0430\u0442 \u0438\u043b\u0438 \u043c\u0435\u043d\u044e").withToggled(false);
    private final TextSetting titleSetting = new TextSetting().withDisplayName("\u041e\u043a\u043d\u043e").setText("");
    private final TextSetting processNameSetting = new TextSetting().withDisplayName("\u041f\u0440\u043e\u0446\u0435\u0441\u0441 \u043e\u043a\u043d\u0430").setText("").withEnabled(false);
    private final TextSetting classNameSetting = new TextSetting().withDisplayName("\u041a\u043b\u0430\u0441\u0441 \u043e\u043a\u043d\u0430").setText("").withEnabled(false);
    /**
     * Options are strings. readFps parses the selected option and falls back to 24 if that fails.
     */
    private final SelectorWidget fpsSetting = new SelectorWidget().withDisplayName("\u0427\u0430\u0441\u0442\u043e\u0442\u0430 \u043a\u0430\u0434\u0440\u043e\u0432").setValueChained("24").setOptions("10", "15", "24", "30", "60");
    private final WindowCaptureWidget renderer;
    private final WindowCapture.Session session;
    /**
     * -1 means no rate has been sent yet. So the first update after construction or onDisable
     * pushes the parsed rate, unless bindWindow has just attached with that rate.
     */
    private int lastFps = -1;
    /**
     * panX and panY are the centre of the visible region in normalized source coordinates. movePan
     * keeps them in 0..1, and 0.5 is centred.
     */
    private float panX = 0.5f;
    private float panY = 0.5f;
    /**
     * Set before bindWindow runs, so a missing or failed match is not retried on every frame.
     * onDisable clears it.
     */
    private boolean initialized;
    /**
     * 0 means no window is bound. focusWindow and refreshCaptureSize do nothing in that case.
     */
    private long windowHandle;
    /**
     * Source size in pixels, taken from the window info or from its geometry. It stays 0 until
     * known, and updateLayout skips aspect cropping while either size is 0.
     */
    private int captureWidth;
    private int captureHeight;
    private long lastRefreshTime;
    protected final FloatSetting widthSetting;
    protected final FloatSetting heightSetting;
    private final Toggle captureEntireSetting;

    /**
     * Width runs from 140 to 960 and height from 90 to 620, both in steps of 10. The session and
     * the widget both get the module name. addSettings receives the settings in the order they
     * appear in its argument list.
     */
    protected WindowCaptureOverlay(String name, ModuleCategory category, String description, float defaultWidth, float defaultHeight, boolean defaultCaptureEntire) {
        super(new ModuleInfo(name, category, description));
        this.widthSetting = new FloatSetting().withDisplayName("\u0428\u0438\u0440\u0438\u043d\u0430").withValue(defaultWidth).withMin(140.0f).withMax(960.0f).withStep(10.0f);
        this.heightSetting = new FloatSetting().withDisplayName("\u0412\u044b\u0441\u043e\u0442\u0430").withValue(defaultHeight).withMin(90.0f).withMax(620.0f).withStep(10.0f);
        this.captureEntireSetting = new Toggle().withDisplayName("\u0412\u043f\u0438\u0441\u044b\u0432\u0430\u0442\u044c \u0446\u0435\u043b\u0438\u043a\u043e\u043c").withToggled(defaultCaptureEntire);
        this.session = new WindowCapture.Session(name);
        this.renderer = new WindowCaptureWidget(this, name, this.getDisplayName());
        this.addSettings(this.widthSetting, this.heightSetting, this.fpsSetting, this.scaleSetting, this.captureEntireSetting, this.opacitySetting, this.roundnessSetting, this.headerSetting, this.controlWindowSetting, this.onlyWhenChatSetting, this.titleSetting, this.processNameSetting, this.classNameSetting);
    }

    /**
     * Called from this constructor before any subclass constructor body runs, so implementations
     * must not rely on subclass fields.
     */
    protected abstract String getDisplayName();

    public final WindowCaptureWidget getRenderer() {
        return this.renderer;
    }

    public final float getWidth() {
        return this.widthSetting.getValue();
    }

    public final float getHeight() {
        return this.heightSetting.getValue();
    }

    public final float getRoundness() {
        return this.roundnessSetting.getValue();
    }

    public final float getScale() {
        return this.scaleSetting.getValue();
    }

    /**
     * Maps the 20..100 percent setting to 0.2..1.0. For example, 75 gives 0.75. The 0.05 floor is
     * below the setting's own minimum of 20.
     */
    public final double getOpacity() {
        return Math.clamp(this.opacitySetting.getValue() / 100.0f, 0.05, 1.0);
    }

    public final boolean isHeader() {
        return this.headerSetting.isToggled();
    }

    public final boolean isControlWindow() {
        return this.controlWindowSetting.isToggled();
    }

    public final boolean isCaptureEntire() {
        return this.captureEntireSetting.isToggled();
    }

    public final WindowCapture.Session getSession() {
        return this.session;
    }

    public final String getTitle() {
        String title = this.titleSetting.getText();
        // Turns null into "", so bindWindow can call isBlank without a null check.
        return title == null ? "" : title;
    }

    public final long getWindowHandle() {
        return this.windowHandle;
    }

    /**
     * isReady always requires the module to be enabled. When onlyWhenChatSetting is on, it also
     * requires client.field_1755 to be non-null. handle returns early whenever that field is
     * non-null, so in that mode handle never draws and only renderCapture can.
     */
    public final boolean isReady() {
        if (!this.isEnabled()) {
            return false;
        }
        return !this.onlyWhenChatSetting.isToggled() || client.field_1755 != null;
    }

    /**
     * Does nothing when the title is blank or capture is unavailable. On a match it copies the
     * window's title, process and class back into the settings, so a later bind can use the
     * process fallback. Any Throwable only produces a warning notification.
     */
    private void bindWindow() {
        String title = this.getTitle();
        if (title.isBlank() || !WindowCapture.isAvailable()) {
            return;
        }
        try {
            List<WindowCapture.WindowInfo> windows = WindowCapture.listWindows();
            WindowCapture.WindowInfo window = this.findMatchingWindow(windows, title);
            if (window == null) {
                this.notifyUser("\u041e\u043a\u043d\u043e \"" + WindowCaptureOverlay.truncateTitle(title) + "\" \u043d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d\u043e", NotificationType.WARNING);
                return;
            }
            this.windowHandle = window.handle();
            // Replaces the saved title with the matched window's title, so a partial match is
            // stored as that window's full title.
            this.titleSetting.setText(window.title());
            this.processNameSetting.setText(window.process());
            this.classNameSetting.setText(window.className());
            this.captureWidth = window.width();
            this.captureHeight = window.height();
            if (window.minimized()) {
                WindowCapture.restoreWindow(window.handle());
            }
            // lastFps is set before attach, so the update that called this method sees no change
            // and does not send setFps again.
            this.lastFps = this.readFps();
            this.session.attach(window.handle(), this.lastFps);
        }
        catch (Throwable throwable) {
            this.notifyUser("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0437\u0430\u0445\u0432\u0430\u0442\u0438\u0442\u044c \u043e\u043a\u043d\u043e \"" + WindowCaptureOverlay.truncateTitle(title) + "\"", NotificationType.WARNING);
        }
    }

    // Exact title first, then the same process preferring the same class and the longest
    // shared title suffix, then any partial title match.
    private WindowCapture.WindowInfo findMatchingWindow(List<WindowCapture.WindowInfo> windows, String title) {
        WindowCapture.WindowInfo window;
        for (WindowCapture.WindowInfo candidate : windows) {
            // The exact match is case-sensitive, and the first such window in list order wins.
            if (!candidate.title().equals(title)) continue;
            return candidate;
        }
        String process = this.processNameSetting.getText();
        // This fallback needs a saved process name, which only a successful bind or setWindow
        // stores.
        if (process != null && !process.isBlank()) {
            String className = this.classNameSetting.getText();
            window = null;
            int bestScore = -1;
            for (WindowCapture.WindowInfo candidate : windows) {
                if (!process.equalsIgnoreCase(candidate.process())) continue;
                // A class match adds 1000 on top of the suffix length. Example: a class match with
                // suffix 3 scores 1003, against 12 for another class with suffix 12. bestScore
                // starts at -1, so the first same-process window is always taken. Only a strictly
                // higher score replaces it, so ties keep the earlier window.
                int score = (candidate.className().equals(className) ? 1000 : 0) + WindowCaptureOverlay.commonSuffixLength(candidate.title(), title);
                if (score <= bestScore) continue;
                bestScore = score;
                window = candidate;
            }
            if (window != null) {
                return window;
            }
        }
        // Containment is case-insensitive and checked in both directions, and the first window in
        // list order wins. A candidate with an empty title is contained in any title.
        String lowerTitle = title.toLowerCase(Locale.ROOT);
        for (WindowCapture.WindowInfo candidate : windows) {
            String candidateTitle = candidate.title().toLowerCase(Locale.ROOT);
            if (!candidateTitle.contains(lowerTitle) && !lowerTitle.contains(candidateTitle)) continue;
            return candidate;
        }
        return null;
    }

    /**
     * Counts matching characters from the end. For example, "Chat - App" and "Notes - App" share "
     * - App", which gives 6.
     */
    private static int commonSuffixLength(String a, String b) {
        int length;
        int max = Math.min(a.length(), b.length());
        for (length = 0; length < max && a.charAt(a.length() - 1 - length) == b.charAt(b.length() - 1 - length); ++length) {
        }
        return length;
    }

    /**
     * Titles longer than 32 characters become their first 31 characters plus "...". Titles of 32
     * or fewer are returned as they are.
     */
    private static String truncateTitle(String text) {
        return text.length() <= 32 ? text : text.substring(0, 31) + "...";
    }

    private int readFps() {
        try {
            // A null value makes parseInt throw NumberFormatException, which the catch turns into
            // 24 like any other RuntimeException.
            return Integer.parseInt(this.fpsSetting.getValue());
        }
        catch (RuntimeException runtimeException) {
            return 24;
        }
    }

    private void notifyUser(String message, NotificationType type) {
        // Drops the message when Client.instance or its notify manager is null.
        if (Client.instance != null && Client.instance.getNotifyManager() != null) {
            Client.instance.getNotifyManager().show(message, type);
        }
    }

    /**
     * Order matters. A left press first tries to start a resize. Then any button goes to the
     * widget's click handling. Only a left press that nothing else claimed starts a drag.
     * Coordinates are truncated to int, and any Throwable reports the click as unhandled.
     */
    public final boolean handleClick(double cursorX, double cursorY, int button) {
        if (!this.isEnabled() || !this.isReady()) {
            return false;
        }
        try {
            if (button == 0 && this.renderer.startResize((int)cursorX, (int)cursorY)) {
                return true;
            }
            if (this.renderer.mouseClicked((int)cursorX, (int)cursorY, button)) {
                return true;
            }
            return button == 0 && this.renderer.startDrag((int)cursorX, (int)cursorY);
        }
        catch (Throwable throwable) {
            return false;
        }
    }

    /**
     * Returns false when not ready or when the widget throws, so the caller treats the scroll as
     * unhandled.
     */
    public final boolean handleScroll(double cursorX, double cursorY, double vertical) {
        if (!this.isEnabled() || !this.isReady()) {
            return false;
        }
        try {
            return this.renderer.handleScroll((int)cursorX, (int)cursorY, vertical);
        }
        catch (Throwable throwable) {
            return false;
        }
    }

    @Override
    public final void handle(RenderEvent context) {
        // update runs before the early returns, so binding, frame rate and crop stay current even
        // on frames where nothing is drawn.
        this.update();
        if (client.field_1755 != null) {
            return;
        }
        if (!this.isReady()) {
            return;
        }
        if (context.getGuiContext() == null) {
            return;
        }
        // The owner is refreshed before render.
        if (this.renderer.getOwner() != null) {
            this.renderer.getOwner().refresh();
        }
        this.renderer.render(context.getGuiContext());
    }

    /**
     * Unlike handle, this path has no client.field_1755 check. It passes mouse moves to the widget
     * and cancels any drag when not ready. It swallows every Throwable, so the caller's rendering
     * continues.
     */
    public final void renderCapture(class_332 graphics, int mouseX, int mouseY) {
        if (graphics == null || !this.isEnabled()) {
            return;
        }
        try {
            this.update();
            if (!this.isReady()) {
                this.renderer.resetDrag();
                return;
            }
            this.renderer.handleMouseMoved(mouseX, mouseY);
            if (this.renderer.getOwner() != null) {
                this.renderer.getOwner().refresh();
            }
            this.renderer.render(graphics);
        }
        catch (Throwable throwable) {
            return;
        }
    }

    /**
     * Clamps each axis to its own setting's range. For example, setSize(1000, 50) stores 960 by
     * 90.
     */
    public final void setSize(float width, float height) {
        this.widthSetting.setValue(Math.clamp(width, this.widthSetting.getMin(), this.widthSetting.getMax()));
        this.heightSetting.setValue(Math.clamp(height, this.heightSetting.getMin(), this.heightSetting.getMax()));
    }

    public final void movePan(float dx, float dy) {
        // Example: panX 0.9 moved by 0.2 is stored as 1.0.
        this.panX = Math.clamp(this.panX + dx, 0.0f, 1.0f);
        this.panY = Math.clamp(this.panY + dy, 0.0f, 1.0f);
    }

    public final void zoom(float factor) {
        // Multiplies the current zoom. For example, 4 times 2 gives 8, which is stored as 6, and 1
        // times 0.5 is stored as 1.
        float next = Math.clamp(this.scaleSetting.getValue() * factor, this.scaleSetting.getMin(), this.scaleSetting.getMax());
        this.scaleSetting.setValue(next);
    }

    public final void resetView() {
        this.scaleSetting.setValue(1.0f);
        this.panX = 0.5f;
        this.panY = 0.5f;
    }

    public final void focusWindow() {
        if (this.windowHandle == 0L) {
            return;
        }
        WindowCapture.restoreWindow(this.windowHandle);
    }

    public final void disableOverlay() {
        this.setEnabled(false);
    }

    /**
     * A null window unbinds. It clears the handle and the saved title, process and class, and
     * resets the session, but keeps the last capture size. Otherwise it binds like bindWindow and
     * also resets zoom and pan. Unlike bindWindow it has no catch, so exceptions from
     * restoreWindow or attach reach the caller.
     */
    public final void setWindow(WindowCapture.WindowInfo window) {
        if (window == null) {
            this.windowHandle = 0L;
            this.titleSetting.setText("");
            this.processNameSetting.setText("");
            this.classNameSetting.setText("");
            this.session.reset();
            return;
        }
        this.windowHandle = window.handle();
        this.titleSetting.setText(window.title());
        this.processNameSetting.setText(window.process());
        this.classNameSetting.setText(window.className());
        this.captureWidth = window.width();
        this.captureHeight = window.height();
        this.resetView();
        if (window.minimized()) {
            WindowCapture.restoreWindow(window.handle());
        }
        this.lastFps = this.readFps();
        this.session.attach(window.handle(), this.lastFps);
        this.notifyUser("\u041e\u043a\u043d\u043e \u0437\u0430\u0445\u0432\u0430\u0447\u0435\u043d\u043e: " + WindowCaptureOverlay.truncateTitle(window.title()), NotificationType.SUCCESS);
    }

    /**
     * Binding comes before the rate check, so a fresh attach with lastFps is not followed by a
     * duplicate setFps.
     */
    private void update() {
        if (!this.initialized) {
            this.initialized = true;
            this.bindWindow();
        }
        int fps = this.readFps();
        if (fps != this.lastFps) {
            this.lastFps = fps;
            this.session.setFps(fps);
        }
        this.refreshCaptureSize();
        this.updateLayout();
    }

    // Re-reads the window size at most once per second.
    private void refreshCaptureSize() {
        if (this.windowHandle == 0L) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now - this.lastRefreshTime < 1000L) {
            return;
        }
        this.lastRefreshTime = now;
        int[] geometry = WindowCapture.getWindowGeometry(this.windowHandle);
        // A null geometry, or one with a width or height of 0 or less, keeps the previous size.
        if (geometry != null && geometry[0] > 0 && geometry[1] > 0) {
            this.captureWidth = geometry[0];
            this.captureHeight = geometry[1];
        }
    }

    // Crops the source to the overlay's aspect ratio unless the whole window is fitted, then applies zoom and pan.
    private void updateLayout() {
        // Zoom below 1 is treated as 1, so the crop never gets larger than the aspect-fitted
        // region.
        float scale = Math.max(1.0f, this.scaleSetting.getValue());
        float visibleWidth = 1.0f;
        float visibleHeight = 1.0f;
        // Example: a 400 by 200 overlay has ratio 2. A 1920 by 1080 source has ratio about 1.78.
        // So visibleHeight becomes 0.89 and visibleWidth stays 1. At zoom 2 these become 0.5 and
        // 0.44, and a centred pan gives a crop starting at 0.25, 0.28.
        if (!this.captureEntireSetting.isToggled() && this.captureWidth > 0 && this.captureHeight > 0) {
            // Math.max keeps the divisor at 1 or more, so the ratio cannot divide by zero.
            float targetRatio = this.widthSetting.getValue() / Math.max(1.0f, this.heightSetting.getValue());
            float sourceRatio = (float)this.captureWidth / this.captureHeight;
            if (sourceRatio > targetRatio) {
                visibleWidth = targetRatio / sourceRatio;
            } else {
                visibleHeight = sourceRatio / targetRatio;
            }
        }
        // The 0.05 floor keeps each crop side at 5 percent of the source or more, whatever the
        // zoom.
        visibleWidth = Math.clamp(visibleWidth / scale, 0.05f, 1.0f);
        visibleHeight = Math.clamp(visibleHeight / scale, 0.05f, 1.0f);
        this.session.setCrop(this.panX - visibleWidth / 2.0f, this.panY - visibleHeight / 2.0f, visibleWidth, visibleHeight);
    }

    @Override
    public final void onDisable() {
        // Clearing initialized makes the next update bind again from the saved title. Setting
        // lastFps to -1 makes that update send the frame rate. windowHandle and the capture size
        // are kept.
        this.session.reset();
        this.renderer.dispose();
        this.initialized = false;
        this.lastFps = -1;
    }
}
