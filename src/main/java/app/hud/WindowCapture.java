/*
 * Captures other top-level windows on Windows into cropped, downscaled pixel frames through JNA
 * bindings to user32, gdi32 and dwmapi, and posts mouse input to those windows. Each Session
 * starts a daemon thread that calls Win.captureWindow once per frame interval. That call prints
 * the window into a memory bitmap and, before any capture has succeeded, falls back to copying the
 * screen area after three blank results. Session.extractFrame crops and block-averages the bitmap
 * into one of two reused arrays, and the loop publishes the result as the volatile latest frame. A
 * static broken flag, set on a non-Windows OS or on a link or class-initialisation error, turns
 * every entry point into a no-op.
 */
package app.hud;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.GDI32;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinDef.HBITMAP;
import com.sun.jna.platform.win32.WinDef.HDC;
import com.sun.jna.platform.win32.WinDef.HWND;
import com.sun.jna.platform.win32.WinDef.LPARAM;
import com.sun.jna.platform.win32.WinDef.POINT;
import com.sun.jna.platform.win32.WinDef.RECT;
import com.sun.jna.platform.win32.WinDef.WPARAM;
import com.sun.jna.platform.win32.WinGDI;
import com.sun.jna.platform.win32.WinGDI.BITMAPINFO;
import com.sun.jna.platform.win32.WinNT.HANDLE;
import com.sun.jna.platform.win32.WinUser.WINDOWPLACEMENT;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.win32.StdCallLibrary;
import com.sun.jna.win32.W32APIOptions;

import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Static entry points only; the private constructor blocks instantiation, and each native call is
 * wrapped so failures become empty or null results.
 */
public final class WindowCapture {
    /**
     * handle is the raw HWND pointer value. width and height are the outer window rectangle, or
     * the restored rectangle when minimized. process is the lowercased executable file name, or
     * empty when it cannot be read.
     */
    public record WindowInfo(long handle, String title, int width, int height, String process, String className, boolean minimized) {
    }

    /**
     * pixels is row-major with opaque alpha and holds width*height entries. It is one of the
     * session's two reused arrays, so it is overwritten later (see nextBuffer).
     */
    public record Frame(int[] pixels, int width, int height) {
    }

    /**
     * Returns false on a non-Windows OS or once a native error has set broken.
     */
    public static boolean isAvailable() {
        return isSupported();
    }

    /**
     * Returns an empty list rather than null when unsupported or when enumeration throws.
     */
    public static List<WindowInfo> listWindows() {
        if (!isSupported()) {
            return List.of();
        }

        try {
            return Win.enumerateWindows();
        } catch (Throwable throwable) {
            handleNativeError(throwable);
            return List.of();
        }
    }

    private WindowCapture() {
    }

    /**
     * Only link and class-initialisation errors latch broken. Any other throwable is dropped by
     * the callers and leaves capture enabled. A failed Native.load inside Win's static initialiser
     * surfaces first as ExceptionInInitializerError and afterwards as NoClassDefFoundError, so all
     * three types are checked.
     */
    private static void handleNativeError(Throwable throwable) {
        if (throwable instanceof UnsatisfiedLinkError
                || throwable instanceof NoClassDefFoundError
                || throwable instanceof ExceptionInInitializerError) {
            broken = true;
        }
    }

    /**
     * One capture target per session. Fields are written by the caller's thread and read by the
     * capture thread, so they are volatile. attach, reset and the publish step in captureLoop
     * synchronise on the session.
     */
    public static final class Session {
        private final String name;
        /**
         * Zero means no target; the capture loop keeps sleeping without capturing while it is
         * zero.
         */
        private volatile long target;
        private volatile int fps = 24;
        private volatile Frame latest;
        /**
         * Incremented by reset and by each attach that starts a thread. A loop exits, and stops
         * publishing, as soon as this no longer equals the value it started with.
         */
        private volatile int generation;
        /**
         * The crop fields are fractions of the captured bitmap; setCrop keeps width and height at
         * least 0.05 and x + width at most 1.
         */
        private volatile float cropX;
        private volatile float cropY;
        private volatile float cropWidth = 1f;
        private volatile float cropHeight = 1f;
        /**
         * Upper bound for the longer output side before downscaling, kept within
         * MIN_SIDE..MAX_SIDE.
         */
        private volatile int targetSide = 960;
        /**
         * Set once any capture yields a non-blank frame; after that, blank captures no longer
         * count toward the screen fallback.
         */
        public volatile boolean printWorked;
        /**
         * Counts blank captures while printWorked is false; captureWindow switches to copying the
         * screen once it reaches 3.
         */
        public volatile int blankFrames;
        public volatile boolean targetMinimized;
        private Thread captureThread;
        /**
         * frameBuffers and bufferIndex are unsynchronised, so extractFrame must not run on two
         * threads at once.
         */
        private final int[][] frameBuffers = new int[2][];
        private int bufferIndex;

        /**
         * Width and height are clamped first because they bound the origin. Example: x 0.98 with
         * width 0.5 gives cropX 0.5, so the crop still ends at 1. A width of 0.02 becomes 0.05.
         */
        public void setCrop(float x, float y, float width, float height) {
            float safeWidth = Math.clamp(width, 0.05f, 1f);
            float safeHeight = Math.clamp(height, 0.05f, 1f);
            this.cropWidth = safeWidth;
            this.cropHeight = safeHeight;
            this.cropX = Math.clamp(x, 0f, 1f - safeWidth);
            this.cropY = Math.clamp(y, 0f, 1f - safeHeight);
        }

        public float getCropX() {
            return cropX;
        }

        public float getCropY() {
            return cropY;
        }

        public float getCropWidth() {
            return cropWidth;
        }

        public float getCropHeight() {
            return cropHeight;
        }

        /**
         * Bumping generation makes a running loop exit at its next check. Clearing captureThread
         * lets the next attach start a fresh thread even while the old one is finishing. Crop, fps
         * and targetSide are kept.
         */
        public synchronized void reset() {
            generation++;
            target = 0L;
            latest = null;
            captureThread = null;
            printWorked = false;
            blankFrames = 0;
            targetMinimized = false;
        }

        /**
         * True only with a live thread and a non-zero target.
         */
        public boolean isRunning() {
            Thread thread = this.captureThread;
            return thread != null && thread.isAlive() && target != 0L;
        }

        public boolean isTargetMinimized() {
            return targetMinimized && target != 0L;
        }

        public void setFps(int value) {
            this.fps = clampFps(value);
        }

        /**
         * Capture state is cleared even when nothing starts. If a thread is already alive, only
         * the target and fps change: the loop reads the target every iteration, so generation
         * stays the same. Otherwise generation is bumped and a new daemon thread is bound to the
         * new value.
         */
        public synchronized void attach(long target, int fps) {
            this.target = target;
            this.fps = clampFps(fps);
            this.latest = null;
            this.printWorked = false;
            this.blankFrames = 0;
            this.targetMinimized = false;
            if (!isSupported() || target == 0L) {
                return;
            }
            if (captureThread != null && captureThread.isAlive()) {
                return;
            }
            generation++;
            int startGeneration = generation;
            Thread thread = new Thread(() -> captureLoop(startGeneration), "BelriVik-Capture-" + name);
            thread.setDaemon(true);
            captureThread = thread;
            thread.start();
        }

        public void setTargetSide(int side) {
            this.targetSide = Math.max(MIN_SIDE, Math.min(MAX_SIDE, side));
        }

        /**
         * Finds the smallest whole divisor that brings both sides within the limit. Example, side
         * 960: 1920x1080 gives scale 2 (960x540), and 2560x1440 gives scale 3, since 2560/2 = 1280
         * is still too wide.
         */
        private int computeScale(int srcWidth, int srcHeight) {
            int side = Math.max(MIN_SIDE, Math.min(MAX_SIDE, targetSide));
            int scale = 1;
            while (srcWidth / scale > side || srcHeight / scale > side) {
                scale++;
            }
            return scale;
        }

        /**
         * source must hold rowPixels*rowCount ints, top row first. x1 and y1 are kept at least one
         * past x0 and y0, so the region is never empty. Example: rowPixels 1000, cropX 0.25,
         * cropWidth 0.5 gives x0 250, x1 750 and regionWidth 500.
         */
        public Frame extractFrame(IntBuffer source, int rowPixels, int rowCount) {
            int x0 = Math.clamp(Math.round(cropX * rowPixels), 0, Math.max(0, rowPixels - 1));
            int y0 = Math.clamp(Math.round(cropY * rowCount), 0, Math.max(0, rowCount - 1));
            int x1 = Math.clamp(Math.round((cropX + cropWidth) * rowPixels), x0 + 1, rowPixels);
            int y1 = Math.clamp(Math.round((cropY + cropHeight) * rowCount), y0 + 1, rowCount);
            int regionWidth = x1 - x0;
            int regionHeight = y1 - y0;
            int scale = computeScale(regionWidth, regionHeight);
            // Integer division drops the remainder: a region 1001 wide at scale 2 gives 500
            // columns, and its last source column is never read.
            int outW = Math.max(1, regionWidth / scale);
            int outH = Math.max(1, regionHeight / scale);
            int[] pixels = nextBuffer(outW * outH);
            boolean blank = true;

            for (int y = 0; y < outH; y++) {
                int rowOffset = y * outW;

                int sampleRow = y0 + y * scale;
                for (int x = 0; x < outW; x++) {
                    int color = sampleBlockColor(source, rowPixels, rowCount, x0 + x * scale, sampleRow, scale);
                    // sampleBlockColor always sets alpha, so only the RGB bits decide blankness.
                    if ((color & 0xFFFFFF) != 0) {
                        blank = false;
                    }
                    pixels[rowOffset + x] = color;
                }
            }

            // An entirely black frame is treated as a failed capture
            return blank ? null : new Frame(pixels, outW, outH);
        }

        /**
         * Rotates between the two arrays, skipping the one behind the published latest frame, so
         * calls whose frame is dropped as blank, and the second call of a capture that falls back
         * to the screen, reuse the other array. The array behind a Frame is written again by the
         * first call after a newer frame is published. Holders of a Frame must finish with its
         * pixels before then.
         */
        private int[] nextBuffer(int size) {
            bufferIndex = (bufferIndex + 1) % frameBuffers.length;
            Frame published = latest;
            // Compared by identity, so the array behind the published frame is skipped even when
            // both arrays have the same size.
            if (published != null && frameBuffers[bufferIndex] == published.pixels()) {
                bufferIndex = (bufferIndex + 1) % frameBuffers.length;
            }
            int[] buffer = frameBuffers[bufferIndex];
            // A crop change or window resize changes size; the new array replaces that slot, and
            // the old array stays only with any Frame that holds it.
            if (buffer == null || buffer.length != size) {
                buffer = new int[size];
                frameBuffers[bufferIndex] = buffer;
            }
            return buffer;
        }

        /**
         * Runs until generation changes, broken is set or the thread is interrupted. The target is
         * read once per iteration, so a capture in progress finishes against the window it started
         * with.
         */
        private void captureLoop(int expectedGeneration) {
            while (expectedGeneration == generation && !broken) {
                long start = System.nanoTime();
                long currentTarget = this.target;
                if (currentTarget != 0L) {
                    try {
                        Frame frame = Win.captureWindow(currentTarget, this);
                        // The generation and target are checked again after the native call, so a
                        // reset or re-attach during a capture cannot bring back a stale frame.
                        synchronized (this) {
                            if (frame != null && expectedGeneration == generation && currentTarget == this.target) {
                                latest = frame;
                            }
                        }
                    } catch (Throwable throwable) {
                        // Throwables that do not set broken are dropped, and the loop tries again
                        // on the next tick.
                        handleNativeError(throwable);
                        if (broken) {
                            return;
                        }
                    }
                }

                // Sleeps for the rest of the frame budget, but at least 4 ms. Example, fps 24: the
                // budget is 41,666,666 ns, so a 30 ms capture sleeps 11 ms and a 50 ms capture
                // sleeps 4 ms.
                long budget = 1_000_000_000L / Math.max(1, fps);
                long spent = System.nanoTime() - start;
                long sleepMs = (budget - spent) / 1_000_000L;
                try {
                    Thread.sleep(Math.max(4L, sleepMs));
                } catch (InterruptedException ignored) {
                    // Restores the interrupt flag and ends the loop.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }

        public Session(String name) {
            this.name = name;
        }

        public Frame getLatest() {
            return latest;
        }

        public long getTarget() {
            return target;
        }

    }

    private static final int MIN_FPS = 5;
    private static final int MAX_FPS = 60;

    /**
     * Used by setFps and attach, so fps always stays within 5..60.
     */
    private static int clampFps(int fps) {
        return Math.max(MIN_FPS, Math.min(MAX_FPS, fps));
    }

    /**
     * x and y are client coordinates; postWheel converts them to screen coordinates. notches may
     * be negative.
     */
    public static void scroll(long hwnd, int x, int y, int notches) {
        if (!isSupported() || hwnd == 0L) {
            return;
        }

        try {
            Win.postWheel(hwnd, x, y, notches);
        } catch (Throwable throwable) {
            handleNativeError(throwable);
        }
    }

    /**
     * button 1 selects the right button; every other value selects the left.
     */
    public static void click(long hwnd, int x, int y, int button) {
        if (!isSupported() || hwnd == 0L) {
            return;
        }

        try {
            Win.postClick(hwnd, x, y, button);
        } catch (Throwable throwable) {
            handleNativeError(throwable);
        }
    }

    /**
     * Acts only when the window is minimized; see Win.restoreWindow.
     */
    public static void restoreWindow(long hwnd) {
        if (!isSupported() || hwnd == 0L) {
            return;
        }

        try {
            Win.restoreWindow(hwnd);
        } catch (Throwable throwable) {
            handleNativeError(throwable);
        }
    }

    /**
     * Returns null, or six ints: outer width and height, client width and height, and the client
     * origin's x and y offset from the window's top-left corner.
     */
    public static int[] getWindowGeometry(long hwnd) {
        if (!isSupported() || hwnd == 0L) {
            return null;
        }

        try {
            return Win.getWindowGeometry(hwnd);
        } catch (Throwable throwable) {
            handleNativeError(throwable);
            return null;
        }
    }

    /**
     * Set by the OS check or by handleNativeError and never cleared here, so native work stays off
     * for the rest of the process.
     */
    private static volatile boolean broken;

    /**
     * MIN_WIDTH and MIN_HEIGHT filter the window list; MIN_SIDE and MAX_SIDE bound targetSide.
     */
    private static final int MIN_WIDTH = 200;
    private static final int MIN_HEIGHT = 120;
    private static final int MIN_SIDE = 240;
    private static final int MAX_SIDE = 1280;

    /**
     * At scale 1 it reads one pixel, with coordinates clamped to the bitmap. Otherwise it averages
     * a scale-by-scale block clipped at the right and bottom edges. Red is read from bits 16..23,
     * because a 32-bit DIB stores bytes blue, green, red, reserved, and these become a
     * little-endian int. Alpha is always forced to opaque.
     */
    private static int sampleBlockColor(IntBuffer source, int rowPixels, int rowCount, int x0, int y0, int scale) {
        if (scale <= 1) {
            return 0xFF000000 | source.get(Math.min(rowCount - 1, y0) * rowPixels + Math.min(rowPixels - 1, x0));
        }

        int sumR = 0;
        int sumG = 0;
        int sumB = 0;
        int count = 0;
        int xEnd = Math.min(rowPixels, x0 + scale);
        int yEnd = Math.min(rowCount, y0 + scale);

        for (int sy = y0; sy < yEnd; sy++) {
            int row = sy * rowPixels;
            for (int sx = x0; sx < xEnd; sx++) {
                int color = source.get(row + sx);
                sumR += (color >> 16) & 0xFF;
                sumG += (color >> 8) & 0xFF;
                sumB += color & 0xFF;
                count++;
            }
        }

        if (count == 0) {
            return 0xFF000000;
        }

        return 0xFF000000 | ((sumR / count) << 16) | ((sumG / count) << 8) | (sumB / count);
    }

    /**
     * A non-Windows os.name latches broken, so later calls return at the first check.
     */
    private static boolean isSupported() {
        if (broken) {
            return false;
        }

        String os = System.getProperty("os.name", "").toLowerCase(java.util.Locale.ROOT);
        if (!os.contains("win")) {
            broken = true;
            return false;
        }

        return true;
    }

    /**
     * Holds the JNA bindings. Its static fields load user32 and dwmapi on first use, so a missing
     * library fails here rather than when the outer class loads.
     */
    private static final class Win {
        private static final int PW_RENDERFULLCONTENT = 2;
        private static final int SRCCOPY = 0x00CC0020;
        private static final int DWMWA_CLOAKED = 14;
        /**
         * Windows with one of these exact class names are left out of the list.
         */
        private static final List<String> SHELL_CLASS_NAMES = List.of(
                "Progman",
                "WorkerW",
                "Shell_TrayWnd",
                "Shell_SecondaryTrayWnd",
                "Windows.UI.Core.CoreWindow",
                "ApplicationFrameWindow_Hidden"
        );

        private static final int WM_MOUSEMOVE = 0x0200;
        private static final int WM_MOUSEWHEEL = 0x020A;
        private static final int WM_LBUTTONDOWN = 0x0201;
        private static final int WM_LBUTTONUP = 0x0202;
        private static final int WM_RBUTTONDOWN = 0x0204;
        private static final int WM_RBUTTONUP = 0x0205;
        private static final int MK_LBUTTON = 0x0001;
        private static final int MK_RBUTTON = 0x0002;

        private static final User32Ex user32 = Native.load("user32", User32Ex.class, W32APIOptions.DEFAULT_OPTIONS);
        /**
         * Null when dwmapi cannot be loaded; isCloaked then reports every window as not cloaked.
         */
        private static final Dwm dwmapi = loadDwm();
        /**
         * Lets enumerateWindows skip this process's own windows.
         */
        private static final int currentPid = Kernel32.INSTANCE.GetCurrentProcessId();

        /**
         * Windows that are not minimized are left untouched.
         */
        public static void restoreWindow(long nativeHandle) {
            HWND window = new HWND(new Pointer(nativeHandle));
            if (!user32.IsIconic(window)) {
                return;
            }
            user32.ShowWindow(window, 4);
        }

        /**
         * Returns the lowercased file name after the last slash or backslash, or an empty string
         * on any failure. size passes the buffer length in and the written length out, and the
         * handle is closed in finally.
         */
        private static String processName(int pid) {
            HANDLE handle = null;
            try {
                handle = Kernel32.INSTANCE.OpenProcess(Kernel32.PROCESS_QUERY_LIMITED_INFORMATION, false, pid);
                if (handle == null) {
                    return "";
                }

                char[] buffer = new char[520];
                IntByReference size = new IntByReference(buffer.length);
                if (!Kernel32.INSTANCE.QueryFullProcessImageName(handle, 0, buffer, size)) {
                    return "";
                }

                String path = Native.toString(buffer);
                if (path == null || path.isBlank()) {
                    return "";
                }

                int slash = Math.max(path.lastIndexOf('\\'), path.lastIndexOf('/'));
                return path.substring(slash + 1).toLowerCase(java.util.Locale.ROOT);
            } catch (Throwable throwable) {
                return "";
            } finally {
                if (handle != null) {
                    Kernel32.INSTANCE.CloseHandle(handle);
                }
            }
        }

        /**
         * Filters in this order: visible, not this process, not a shell class, non-blank title,
         * not the GLFW window titled Minecraft, not cloaked, then at least 200x120. The callback
         * always returns true so enumeration continues. processId is reused because EnumWindows
         * calls the callback on this thread, one window at a time.
         */
        public static List<WindowInfo> enumerateWindows() {
            List<WindowInfo> windows = new ArrayList<>();
            IntByReference processId = new IntByReference();

            user32.EnumWindows((window, data) -> {
                try {
                    if (!user32.IsWindowVisible(window)) {
                        return true;
                    }

                    user32.GetWindowThreadProcessId(window, processId);
                    int pid = processId.getValue();
                    if (pid == currentPid) {
                        return true;
                    }

                    char[] classNameBuffer = new char[128];
                    user32.GetClassName(window, classNameBuffer, classNameBuffer.length);
                    String className = Native.toString(classNameBuffer);
                    if (SHELL_CLASS_NAMES.contains(className)) {
                        return true;
                    }

                    char[] titleBuffer = new char[512];
                    user32.GetWindowText(window, titleBuffer, titleBuffer.length);
                    String title = Native.toString(titleBuffer);
                    if (title == null || title.isBlank()) {
                        return true;
                    }

                    // Excludes a window only when both the GLFW30 class and a title starting with
                    // Minecraft match.
                    if ("GLFW30".equals(className) && title.startsWith("Minecraft")) {
                        return true;
                    }

                    if (isCloaked(window)) {
                        return true;
                    }

                    boolean minimized = user32.IsIconic(window);
                    RECT rect;
                    if (minimized) {
                        // Minimized windows report their restored placement, so the size filter
                        // and WindowInfo use the normal window size.
                        rect = getRestoredRect(window);
                    } else {
                        rect = new RECT();
                        if (!user32.GetWindowRect(window, rect)) {
                            return true;
                        }
                    }

                    if (rect == null) {
                        return true;
                    }

                    int width = rect.right - rect.left;
                    int height = rect.bottom - rect.top;
                    if (width < MIN_WIDTH || height < MIN_HEIGHT) {
                        return true;
                    }

                    windows.add(new WindowInfo(Pointer.nativeValue(window.getPointer()), title, width, height, processName(pid), className, minimized));
                } catch (Throwable throwable) {
                }
                return true;
            }, null);

            return windows;
        }

        /**
         * Returns null for invisible windows, minimized windows (also setting targetMinimized), an
         * unreadable rectangle, or an area that is zero or above 40,000,000 pixels. Throwables
         * from the GDI calls propagate to captureLoop.
         */
        public static Frame captureWindow(long nativeHandle, Session session) {
            HWND window = new HWND(new Pointer(nativeHandle));
            if (!user32.IsWindowVisible(window)) {
                session.targetMinimized = false;
                return null;
            }
            if (user32.IsIconic(window)) {
                session.targetMinimized = true;
                return null;
            }
            session.targetMinimized = false;

            RECT rect = new RECT();
            if (!user32.GetWindowRect(window, rect)) {
                return null;
            }

            int width = rect.right - rect.left;
            int height = rect.bottom - rect.top;
            // The long product avoids int overflow, and the cap limits the pixel buffer to
            // 160,000,000 bytes.
            if (width <= 0 || height <= 0 || (long) width * height > 40_000_000L) {
                return null;
            }

            HDC windowDc = null;
            HDC memDc = null;
            HBITMAP bitmap = null;
            HANDLE previous = null;
            Memory pixels = null;

            try {
                windowDc = user32.GetDC(window);
                if (windowDc == null) {
                    return null;
                }

                memDc = GDI32.INSTANCE.CreateCompatibleDC(windowDc);
                if (memDc == null) {
                    return null;
                }

                bitmap = GDI32.INSTANCE.CreateCompatibleBitmap(windowDc, width, height);
                if (bitmap == null) {
                    return null;
                }

                // The original object is kept so finally can select it back before deleting the
                // bitmap.
                previous = GDI32.INSTANCE.SelectObject(memDc, bitmap);

                // Try full-content print first, then plain print, then a direct blit
                user32.PrintWindow(window, memDc, PW_RENDERFULLCONTENT);
                // Each attempt is checked with the 64-pixel sample. The BitBlt result is not
                // checked; a blank blit reaches extractFrame, which then returns null.
                if (isBlankBitmap(memDc, bitmap, width, height)) {
                    user32.PrintWindow(window, memDc, 0);
                    if (isBlankBitmap(memDc, bitmap, width, height)) {
                        GDI32.INSTANCE.BitBlt(memDc, 0, 0, width, height, windowDc, 0, 0, SRCCOPY);
                    }
                }

                BITMAPINFO info = new BITMAPINFO();
                info.bmiHeader.biSize = info.bmiHeader.size();
                info.bmiHeader.biWidth = width;
                // A negative height asks for top-down rows, matching extractFrame's row indexing.
                info.bmiHeader.biHeight = -height;
                info.bmiHeader.biPlanes = 1;
                info.bmiHeader.biBitCount = 32;
                info.bmiHeader.biCompression = WinGDI.BI_RGB;

                long pixelCount = (long) width * height;
                pixels = new Memory(pixelCount * 4L);

                if (GDI32.INSTANCE.GetDIBits(memDc, bitmap, 0, height, pixels, info, WinGDI.DIB_RGB_COLORS) == 0) {
                    return null;
                }

                // The IntBuffer views native memory freed in finally; extractFrame copies into a
                // Java array before that happens.
                Frame frame = session.extractFrame(
                        pixels.getByteBuffer(0L, pixelCount * 4L).order(ByteOrder.nativeOrder()).asIntBuffer(),
                        width, height);
                if (frame != null) {
                    session.printWorked = true;
                    session.blankFrames = 0;
                    return frame;
                }

                // After any success, a blank capture just drops the frame without counting toward
                // the fallback.
                if (session.printWorked) {
                    return null;
                }

                // After repeated blank frames, fall back to copying the window's screen area
                session.blankFrames++;
                if (session.blankFrames < 3) {
                    return null;
                }

                // Copies whatever is on screen in the window's rectangle, including any windows
                // covering it.
                return captureScreen(rect.left, rect.top, width, height, session);
            } finally {
                if (memDc != null && previous != null) {
                    GDI32.INSTANCE.SelectObject(memDc, previous);
                }
                if (bitmap != null) {
                    GDI32.INSTANCE.DeleteObject(bitmap);
                }
                if (memDc != null) {
                    GDI32.INSTANCE.DeleteDC(memDc);
                }
                if (windowDc != null) {
                    user32.ReleaseDC(window, windowDc);
                }
                if (pixels != null) {
                    pixels.close();
                }
            }
        }

        /**
         * ClientToScreen moves the client origin (0,0) into screen coordinates, so subtracting the
         * window rectangle's corner gives the border and title bar offsets.
         */
        public static int[] getWindowGeometry(long nativeHandle) {
            HWND window = new HWND(new Pointer(nativeHandle));
            RECT windowRect = new RECT();
            RECT clientRect = new RECT();
            if (!user32.GetWindowRect(window, windowRect) || !user32.GetClientRect(window, clientRect)) {
                return null;
            }

            POINT origin = new POINT(0, 0);
            user32.ClientToScreen(window, origin);

            return new int[]{
                    windowRect.right - windowRect.left,
                    windowRect.bottom - windowRect.top,
                    clientRect.right - clientRect.left,
                    clientRect.bottom - clientRect.top,
                    origin.x - windowRect.left,
                    origin.y - windowRect.top
            };
        }

        // Samples an 8x8 grid of pixels; a failed read counts as not blank
        private static boolean isBlankBitmap(HDC memDc, HBITMAP bitmap, int width, int height) {
            // One scanline is read per sampled row. Example: height 600 samples rows 0, 75, 150
            // and so on up to 525, and a width of 800 samples columns 0, 100 and so on up to 700.
            int checkWidth = 8;
            int checkHeight = 8;

            BITMAPINFO info = new BITMAPINFO();
            info.bmiHeader.biSize = info.bmiHeader.size();
            info.bmiHeader.biWidth = width;
            info.bmiHeader.biHeight = -height;
            info.bmiHeader.biPlanes = 1;
            info.bmiHeader.biBitCount = 32;
            info.bmiHeader.biCompression = WinGDI.BI_RGB;
            // The buffer holds a single 32-bit row; row y counts from the top because the header
            // uses a negative height.
            try (Memory scanline = new Memory((long) width * 4L)) {
                for (int row = 0; row < checkHeight; row++) {
                    int y = Math.min(height - 1, row * height / checkHeight);
                    if (GDI32.INSTANCE.GetDIBits(memDc, bitmap, y, 1, scanline, info, WinGDI.DIB_RGB_COLORS) == 0) {
                        return false;
                    }
                    for (int col = 0; col < checkWidth; col++) {
                        int x = Math.min(width - 1, col * width / checkWidth);
                        if ((scanline.getInt((long) x * 4L) & 0xFFFFFF) != 0) {
                            return false;
                        }
                    }
                }
                return true;
            }
        }

        /**
         * lParam packs x in the low word and y in the high word, and negative values keep their
         * 16-bit two's complement. Move, down and up are posted in that order without waiting.
         * Only the down message carries the button flag.
         */
        public static void postClick(long nativeHandle, int x, int y, int button) {
            HWND window = new HWND(new Pointer(nativeHandle));
            long lParam = ((long) (y & 0xFFFF) << 16) | (x & 0xFFFF);

            boolean right = button == 1;
            int down = right ? WM_RBUTTONDOWN : WM_LBUTTONDOWN;
            int up = right ? WM_RBUTTONUP : WM_LBUTTONUP;
            int wParam = right ? MK_RBUTTON : MK_LBUTTON;

            user32.PostMessage(window, WM_MOUSEMOVE, new WPARAM(0), new LPARAM(lParam));
            user32.PostMessage(window, down, new WPARAM(wParam), new LPARAM(lParam));
            user32.PostMessage(window, up, new WPARAM(0), new LPARAM(lParam));
        }

        /**
         * The wheel message takes screen coordinates, so the client point is converted first.
         * Example: notches -1 gives delta -120, whose low 16 bits 0xFF88 move to the high word, so
         * wParam is 0xFF880000 with zero key flags.
         */
        public static void postWheel(long nativeHandle, int x, int y, int notches) {
            HWND window = new HWND(new Pointer(nativeHandle));
            POINT point = new POINT(x, y);
            user32.ClientToScreen(window, point);
            long delta = (long) notches * 120L;
            long wParam = ((delta & 0xFFFFL) << 16);
            long lParam = ((long) (point.y & 0xFFFF) << 16) | (point.x & 0xFFFF);
            user32.PostMessage(window, WM_MOUSEWHEEL, new WPARAM(wParam), new LPARAM(lParam));
        }

        /**
         * A null window gives the whole-screen DC, so x and y are screen coordinates. Unlike
         * captureWindow, every throwable here becomes null.
         */
        public static Frame captureScreen(int x, int y, int width, int height, Session session) {
            HWND desktop = null;
            HDC screenDc = null;
            HDC memDc = null;
            HBITMAP bitmap = null;
            HANDLE previous = null;
            Memory pixels = null;

            try {
                screenDc = user32.GetDC(desktop);
                if (screenDc == null) {
                    return null;
                }

                memDc = GDI32.INSTANCE.CreateCompatibleDC(screenDc);
                if (memDc == null) {
                    return null;
                }

                bitmap = GDI32.INSTANCE.CreateCompatibleBitmap(screenDc, width, height);
                if (bitmap == null) {
                    return null;
                }

                previous = GDI32.INSTANCE.SelectObject(memDc, bitmap);

                // A failed copy returns null before any pixels are read.
                if (!GDI32.INSTANCE.BitBlt(memDc, 0, 0, width, height, screenDc, x, y, SRCCOPY)) {
                    return null;
                }

                BITMAPINFO info = new BITMAPINFO();
                info.bmiHeader.biSize = info.bmiHeader.size();
                info.bmiHeader.biWidth = width;
                info.bmiHeader.biHeight = -height;
                info.bmiHeader.biPlanes = 1;
                info.bmiHeader.biBitCount = 32;
                info.bmiHeader.biCompression = WinGDI.BI_RGB;

                long pixelCount = (long) width * height;
                pixels = new Memory(pixelCount * 4L);

                if (GDI32.INSTANCE.GetDIBits(memDc, bitmap, 0, height, pixels, info, WinGDI.DIB_RGB_COLORS) == 0) {
                    return null;
                }

                return session.extractFrame(
                        pixels.getByteBuffer(0L, pixelCount * 4L).order(ByteOrder.nativeOrder()).asIntBuffer(),
                        width, height);
            } catch (Throwable throwable) {
                return null;
            } finally {
                if (memDc != null && previous != null) {
                    GDI32.INSTANCE.SelectObject(memDc, previous);
                }
                if (bitmap != null) {
                    GDI32.INSTANCE.DeleteObject(bitmap);
                }
                if (memDc != null) {
                    GDI32.INSTANCE.DeleteDC(memDc);
                }
                if (screenDc != null) {
                    user32.ReleaseDC(desktop, screenDc);
                }
                if (pixels != null) {
                    pixels.close();
                }
            }
        }

        /**
         * length must be set before the call. Callers use only the size of rcNormalPosition.
         */
        private static RECT getRestoredRect(HWND window) {
            WINDOWPLACEMENT placement = new WINDOWPLACEMENT();
            placement.length = placement.size();
            if (!user32.GetWindowPlacement(window, placement).booleanValue()) {
                return null;
            }
            return placement.rcNormalPosition;
        }

        /**
         * A nonzero result code or any throwable counts as not cloaked, so the window stays in the
         * list. The 4 is the byte size of the int value.
         */
        private static boolean isCloaked(HWND window) {
            if (dwmapi == null) {
                return false;
            }
            try {
                IntByReference value = new IntByReference();
                if (dwmapi.DwmGetWindowAttribute(window, DWMWA_CLOAKED, value, 4) != 0) {
                    return false;
                }
                return value.getValue() != 0;
            } catch (Throwable throwable) {
                return false;
            }
        }

        /**
         * Returns null instead of throwing, so a missing dwmapi only disables the cloak check.
         */
        private static Dwm loadDwm() {
            try {
                return Native.load("dwmapi", Dwm.class);
            } catch (Throwable throwable) {
                return null;
            }
        }

        public interface Dwm extends StdCallLibrary {
            int DwmGetWindowAttribute(HWND hwnd, int dwAttribute, IntByReference pvAttribute, int cbAttribute);
        }

        /**
         * Binds PrintWindow, ClientToScreen and IsIconic on top of the JNA User32 mapping.
         */
        public interface User32Ex extends User32 {
            boolean PrintWindow(HWND window, HDC hdc, int flags);

            boolean ClientToScreen(HWND window, POINT point);

            boolean IsIconic(HWND window);
        }
    }
}
