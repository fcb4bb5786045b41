/*
 * Chat command that prints a performance report. Without arguments it checks that ModuleOverrides
 * exists and is enabled, prints that module's status lines, lists the detected companion mods from
 * ModCompat, and warns when GpuFenceTimer's average wait exceeds 0.5 ms; the JVM section follows.
 * With "jvm" as first argument only the JVM section runs, which reports heap use, core count and
 * garbage collectors, then adds tuning advice from the heap limit and launch flags.
 */
package app.hud;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class OptCommand extends Command {

    public OptCommand() {
        super(new CommandInfo(".opt | .opt jvm", "opt"));
    }

    @Override
    public void execute(String[] args) {
        // Any other first argument, or none, runs the full report; "JVM" in any case also selects
        // the JVM-only path.
        boolean jvmOnly = args.length >= 1 && "jvm".equalsIgnoreCase(args[0]);

        if (!jvmOnly) {
            ModuleOverrides module = Client.instance.getModuleManager()
                    .getModule(ModuleOverrides.class);

            // Both early returns also skip the JVM section below, so a missing or disabled module
            // leaves only that one message.
            if (module == null) {
                Chat.sendMessage("Модуль Optimization не найден");
                return;
            }
            if (!module.isEnabled()) {
                Chat.sendMessage("Optimization выключен: включите модуль, отчёт появится после первого кадра");
                return;
            }

            Chat.sendMessage("Optimization:");
            for (String line : module.buildStatusLines()) {
                Chat.sendMessage(line);
            }

            List<String> soft = new ArrayList<>();
            if (ModCompat.isSodiumLoaded()) soft.add("Sodium");
            if (ModCompat.isIrisLoaded()) soft.add("Iris");
            if (ModCompat.isEntityCullingLoaded()) soft.add("EntityCulling");
            if (ModCompat.isThreadTweakLoaded()) soft.add("ThreadTweak");
            if (ModCompat.isBadOptimizationsLoaded()) soft.add("BadOptimizations");
            if (ModCompat.isDynamicFpsLoaded()) soft.add("Dynamic FPS");
            if (ModCompat.isMoreCullingLoaded()) soft.add("MoreCulling");
            Chat.sendMessage("Соседи: " + (soft.isEmpty() ? "нет" : String.join(", ", soft)));

            double gpuMs = GpuFenceTimer.getWaitAverageMs();
            // Waits of 0.5 ms or less are not reported, so the GPU line appears only when the
            // processor is measurably blocked.
            if (gpuMs > 0.5) {
                Chat.sendMessage(String.format(Locale.ROOT,
                        "Кадр упирается в видеокарту: процессор ждёт её %.1f мс за кадр", gpuMs));
            }
        }

        for (String line : collectJvmInfo()) {
            Chat.sendMessage(line);
        }
    }

    private static List<String> collectJvmInfo() {
        List<String> lines = new ArrayList<>();

        Runtime rt = Runtime.getRuntime();
        long maxMb = rt.maxMemory() / (1024 * 1024);
        // Used memory counts only the heap currently committed by the JVM, not maxMemory, and
        // integer division drops partial megabytes.
        long usedMb = (rt.totalMemory() - rt.freeMemory()) / (1024 * 1024);
        lines.add(String.format(Locale.ROOT,
                "JVM %s %s, куча %d из %d МБ, ядер %d",
                System.getProperty("java.vendor", "?"),
                System.getProperty("java.version", "?"),
                usedMb, maxMb, rt.availableProcessors()));

        List<String> gcNames = new ArrayList<>();
        for (GarbageCollectorMXBean gc : ManagementFactory.getGarbageCollectorMXBeans()) {
            gcNames.add(gc.getName());
        }
        lines.add("Сборщик мусора: " + String.join(", ", gcNames));

        List<String> args = ManagementFactory.getRuntimeMXBean().getInputArguments();
        boolean g1 = args.contains("-XX:+UseG1GC");
        boolean zgc = args.contains("-XX:+UseZGC");
        boolean shenandoah = args.contains("-XX:+UseShenandoahGC");
        boolean pauseTarget = args.stream().anyMatch(a -> a.startsWith("-XX:MaxGCPauseMillis"));
        // Serial collection is recognised by collector names, while G1, ZGC and Shenandoah are
        // recognised only by explicit flags in the launch arguments.
        boolean serial = gcNames.stream().anyMatch(n -> n.contains("Copy") || n.contains("MarkSweepCompact"));

        // Heap limits from 3000 to 10000 MB produce no heap advice; the thresholds are in MiB as
        // computed above.
        if (maxMb < 3000) {
            lines.add("Совет: кучи меньше 3 ГБ; в лаунчере поднимите -Xmx до 4G-6G");
        }
        if (maxMb > 10000) {
            lines.add("Совет: куча больше 10 ГБ только удлиняет паузы сборщика; 6G-8G достаточно");
        }
        if (serial) {
            lines.add("Совет: последовательный сборщик даёт долгие паузы; добавьте -XX:+UseG1GC");
        }
        if (g1 && !pauseTarget) {
            lines.add("Совет: у G1 не задан порог паузы; добавьте -XX:MaxGCPauseMillis=40");
        }
        // Shown when none of the three flags is present and no serial collector was detected, i.e.
        // the collector came from JVM defaults.
        if (!g1 && !zgc && !shenandoah && !serial) {
            lines.add("Сборщик выбран JVM по умолчанию; явный -XX:+UseG1GC -XX:MaxGCPauseMillis=40 предсказуемее");
        }

        return lines;
    }
}
