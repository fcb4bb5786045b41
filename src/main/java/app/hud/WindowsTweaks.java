package app.hud;

import com.sun.jna.Library;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.WString;
import com.sun.jna.ptr.IntByReference;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * WindowsTweaks — управление OS-level возможностями, которые закрыты для Java:
 * <ul>
 *   <li>таймер windows (timeBeginPeriod 1 мс) — точность Thread.sleep;</li>
 *   <li>снятие EcoQoS (power throttling) с процесса и потока отрисовки;</li>
 *   <li>ABOVE_NORMAL_PRIORITY_CLASS процесса с восстановлением прежнего класса;</li>
 *   <li>MMCSS-задача «Games» для потока отрисовки.</li>
 * </ul>
 * Библиотеки Windows загружаются через JNA при первом вызове apply; вне
 * Windows статусы сообщают о недоступности.
 */
@Environment(EnvType.CLIENT)
public final class WindowsTweaks {

    /**
     * A missing os.name property counts as non-Windows.
     */
    private static final boolean isWindows =
            System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("win");

    /**
     * Set on the first init call, even if loading fails, so a failed load is never retried and
     * initError stays cached.
     */
    private static boolean initialized;
    private static String initError;
    private static WinMM winMM;
    private static Kernel kernel;
    private static Avrt avrt;

    private static Pointer mmcssHandle;
    /**
     * The want flags are written by apply and read by updateThreadState, which may run on another
     * thread, so they are volatile.
     */
    private static volatile boolean wantMmcss;
    private static boolean threadEcoApplied;
    private static volatile boolean wantThreadEco;

    private static boolean timerActive;
    private static boolean processEcoApplied;
    private static boolean priorityBoosted;
    /**
     * Zero means no class was read; restore then falls back to the normal class.
     */
    private static int savedPriorityClass;

    private static String timerStatus = "выключено";
    private static String ecoStatus = "выключено";
    private static String priorityStatus = "выключено";
    private static String mmcssStatus = "выключено";

    public static boolean isWindowsOs() {
        return isWindows;
    }

    public static String getTimerStatus() {
        return timerStatus;
    }

    public static String getEcoStatus() {
        return ecoStatus;
    }

    public static String getPriorityStatus() {
        return priorityStatus;
    }

    public static String getMmcssStatus() {
        return mmcssStatus;
    }

    private static final int timerPeriodMs = 1;
    private static final int threadEcoFlag = 0x1;
    private static final int normalPriorityClass = 0x20;
    private static final int abovePriorityClass = 0x8000;

    private static final int threadInfoClass = 3;
    private static final int processInfoClass = 4;
    private static final int timerResolutionFlag = 4;

    private WindowsTweaks() {
    }

    public static void apply(boolean precisionTimer, boolean ecoBackground,
                             boolean abovePriority, boolean mmcssPriority) {
        if (!init()) {
            String reason = "недоступно: " + initError;
            // All four statuses get the same reason, and nothing else is attempted.
            timerStatus = ecoStatus = priorityStatus = mmcssStatus = reason;
            return;
        }
        setTimerResolution(precisionTimer);
        setProcessEco(ecoBackground);
        setPriorityBoost(abovePriority);
        // MMCSS and thread EcoQoS act on the calling thread, so apply only records the request;
        // updateThreadState applies it on the render thread.
        wantMmcss = mmcssPriority;
        wantThreadEco = ecoBackground;
        // When enabling, the status stays unchanged until updateThreadState runs.
        if (!mmcssPriority) {
            mmcssStatus = "выключено";
        }
    }

    /**
     * Call from the render thread; it does nothing until apply has initialized successfully.
     */
    public static void updateThreadState() {
        if (!initialized || initError != null) {
            return;
        }
        boolean want = wantMmcss;
        if (want != (mmcssHandle != null)) {
            try {
                if (want) {
                    if (avrt == null) {
                        mmcssStatus = "недоступно: нет avrt.dll";
                    } else {
                        IntByReference taskIndex = new IntByReference(0);
                        Pointer handle = avrt.AvSetMmThreadCharacteristicsW(new WString("Games"), taskIndex);
                        if (handle == null) {
                            mmcssStatus = "отклонено, код " + Native.getLastError();
                            // Clearing the request stops a rejected registration from being
                            // retried on every call.
                            wantMmcss = false;
                        } else {
                            mmcssHandle = handle;
                            mmcssStatus = "поток отрисовки в задаче Games";
                        }
                    }
                } else {
                    // This branch runs only with a handle set, which can only come from a loaded
                    // avrt.
                    avrt.AvRevertMmThreadCharacteristics(mmcssHandle);
                    mmcssHandle = null;
                    mmcssStatus = "выключено";
                }
            } catch (Throwable e) {
                mmcssStatus = "ошибка: " + e;
                wantMmcss = false;
            }
        }
        boolean eco = wantThreadEco;
        if (eco != threadEcoApplied) {
            try {
                applyPowerInfo(kernel.GetCurrentThread(), false, threadEcoFlag, eco ? 0 : threadEcoFlag);
                threadEcoApplied = eco;
            } catch (Throwable ignored) {
                // A failure still records the state, so the same request is not retried.
                threadEcoApplied = eco;
            }
        }
    }

    private static boolean init() {
        if (initialized) {
            return initError == null;
        }
        initialized = true;
        if (!isWindows) {
            initError = "не Windows";
            return false;
        }
        try {
            // Without winmm or kernel32 nothing works, so either failure disables everything.
            winMM = Native.load("winmm", WinMM.class);
            kernel = Native.load("kernel32", Kernel.class);
        } catch (Throwable e) {
            initError = String.valueOf(e);
            return false;
        }
        try {
            // avrt is optional; without it only MMCSS reports as unavailable.
            avrt = Native.load("avrt", Avrt.class);
        } catch (Throwable ignored) {
            avrt = null;
        }
        return true;
    }

    private static void setTimerResolution(boolean active) {
        if (active == timerActive) {
            return;
        }
        try {
            int result = active ? winMM.timeBeginPeriod(timerPeriodMs) : winMM.timeEndPeriod(timerPeriodMs);
            // The flag is recorded even when timeBeginPeriod returns a nonzero code.
            timerActive = active;
            timerStatus = active ? (result == 0 ? "1 мс" : "запрос отклонён, код " + result) : "выключено";
        } catch (Throwable e) {
            timerStatus = "ошибка: " + e;
        }
        try {
            applyPowerInfo(kernel.GetCurrentProcess(), true, timerResolutionFlag,
                    active ? 0 : timerResolutionFlag);
        } catch (Throwable ignored) {
        }
    }

    private static void setProcessEco(boolean active) {
        if (active == processEcoApplied) {
            return;
        }
        try {
            boolean ok = applyPowerInfo(kernel.GetCurrentProcess(), true, threadEcoFlag,
                    active ? 0 : threadEcoFlag);
            processEcoApplied = active;
            ecoStatus = active ? (ok ? "снято с процесса" : "отклонено, код " + Native.getLastError()) : "выключено";
        } catch (Throwable e) {
            ecoStatus = "ошибка: " + e;
        }
    }

    private static void setPriorityBoost(boolean active) {
        if (active == priorityBoosted) {
            return;
        }
        try {
            Pointer process = kernel.GetCurrentProcess();
            if (active) {
                // The previous class is kept so turning the boost off restores it.
                savedPriorityClass = kernel.GetPriorityClass(process);
                boolean ok = kernel.SetPriorityClass(process, abovePriorityClass);
                priorityStatus = ok ? "выше обычного" : "отклонено, код " + Native.getLastError();
            } else {
                int restore = savedPriorityClass == 0 ? normalPriorityClass : savedPriorityClass;
                kernel.SetPriorityClass(process, restore);
                priorityStatus = "выключено";
            }
            priorityBoosted = active;
        } catch (Throwable e) {
            priorityStatus = "ошибка: " + e;
        }
    }

    /**
     * Enabling passes mask 1 with state 0; disabling passes mask 1 with state 1.
     */
    private static boolean applyPowerInfo(Pointer handle, boolean process, int mask, int state) {
        // THREAD_POWER_THROTTLING_STATE / PROCESS_POWER_THROTTLING_STATE:
        // {int Version=1; int ControlMask; int StateMask;} = 12 байт.
        Memory info = new Memory(12);
        // Version must be 1 for the call to accept the structure.
        info.setInt(0, 1);
        info.setInt(4, mask);
        info.setInt(8, state);
        return process
                ? kernel.SetProcessInformation(handle, processInfoClass, info, 12)
                : kernel.SetThreadInformation(handle, threadInfoClass, info, 12);
    }

    private interface WinMM extends Library {
        int timeBeginPeriod(int period);

        int timeEndPeriod(int period);
    }

    private interface Kernel extends Library {
        Pointer GetCurrentProcess();

        Pointer GetCurrentThread();

        boolean SetPriorityClass(Pointer process, int priorityClass);

        int GetPriorityClass(Pointer process);

        boolean SetProcessInformation(Pointer process, int infoClass, Pointer info, int size);

        boolean SetThreadInformation(Pointer thread, int infoClass, Pointer info, int size);

        int GetLastError();
    }

    private interface Avrt extends Library {
        Pointer AvSetMmThreadCharacteristicsW(WString taskName, IntByReference taskIndex);

        boolean AvRevertMmThreadCharacteristics(Pointer handle);
    }
}
