package app.hud;

import BelriVik.Mixins.Access.EntityRendererLabelInvoker;
import BelriVik.Mixins.Access.IOcclusionTrack;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.LockSupport;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1295;
import net.minecraft.class_1297;
import net.minecraft.class_1508;
import net.minecraft.class_1510;
import net.minecraft.class_1511;
import net.minecraft.class_1536;
import net.minecraft.class_1538;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2586;
import net.minecraft.class_638;
import net.minecraft.class_8113;
import net.minecraft.class_824;
import net.minecraft.class_827;
import net.minecraft.class_898;

/**
 * Скрытие за непрозрачными блоками: у сущностей не рисуется модель (надпись может остаться),
 * у блок-сущностей не вызывается их рендерер.
 *
 * Все трассировки идут в одном фоновом потоке (демон, пониженный приоритет). Поток ждёт в
 * LockSupport.park() и просыпается, когда основной поток выставил новый Job.
 *
 * Track, к которым не обращались FORGET_TICKS кадров, удаляются. Смена generation при изменении
 * режимов делает устаревшими ссылки в Mixin-кэше сущностей.
 */
@Environment(EnvType.CLIENT)
public final class OcclusionCulling {

    /** Результаты cullEntity: что именно рисовать для текущего кадра. */
    public static final int STATE_VISIBLE = 0;
    public static final int STATE_HIDDEN = 1;
    public static final int STATE_LABEL = 2;

    private static volatile boolean cullBlockEntities;
    private static volatile boolean cullEntities = false;
    private static volatile boolean cullPlayers;
    private static volatile int tick;

    /** Объект исчезает после стольких кадров без обращения к нему. */
    private static final int FORGET_TICKS = 40;
    /** Скрытая блок-сущность перепроверяется не чаще, чем раз в столько кадров. */
    private static final int REVEAL_CHECKS = 2;
    /** Сколько проверок подряд луч должен упереться, чтобы объект скрылся. */
    private static final int HIDE_CHECKS = 2;
    /** Для объектов ближе двух блоков отдельная трассировка не требуется. */
    private static final double MIN_DISTANCE_SQ = 4.0;
    /** Потолок чистой работы фонового потока за один кадр. */
    private static final long WORK_BUDGET_NANOS = 10_000_000L;

    /** Iris загружен и шейдерпак включён; обновляется раз в 20 кадров. */
    private static volatile boolean shadersActive;
    private static int lastShaderCheckTick = -1000; // принудительно: определить на первом же кадре

    /** Растёт при каждом сбросе; Track прошлого поколения из Mixin-кэша не используется. */
    private static volatile int generation;
    /**
     * This holds entities and block entities alike. The render thread adds entries while the
     * worker iterates and removes them.
     */
    private static final Map<Object, Track> tracks = new ConcurrentHashMap<>();

    private static volatile int trackedEntities;
    private static volatile int trackedBlockEntities;
    private static volatile int hiddenEntities;
    private static volatile int hiddenBlockEntities;
    private static volatile long lastRays;
    private static volatile long lastWorkNanos;
    private static volatile String lastError;
    private static long requestCount;

    /** Заказ на следующий проход фонового потока; записывается основным потоком. */
    private static volatile Job pending;
    private static volatile Thread worker;

    private OcclusionCulling() {}

    /** Мир, кадр, позиция камеры и её предсказанная позиция для одного прохода. */
    private static final class Job {
        private final class_638 jobWorld;
        private final int jobTick;
        private final double originX, originY, originZ;
        private final double prevX, prevY, prevZ;

        private Job(class_638 world, int jobTick,
                    double originX, double originY, double originZ,
                    double prevX, double prevY, double prevZ) {
            this.jobWorld = world;
            this.jobTick = jobTick;
            this.originX = originX;
            this.originY = originY;
            this.originZ = originZ;
            this.prevX = prevX;
            this.prevY = prevY;
            this.prevZ = prevZ;
        }
    }

    public static final class Track {
        /** true — блок-сущность, false — обычная сущность. */
        public final boolean blockEntity;
        /** true — никогда не скрывать. */
        public final boolean alwaysVisible;
        /** Заранее снятые границы; null — брать текущие у самого объекта. */
        public final class_238 bounds;
        /**
         * hidden is written by the worker and read by the render thread. missedChecks and
         * lastCheckTick are touched only by the worker, and labelShown only by the render thread.
         */
        public volatile boolean hidden = false;
        public int missedChecks;
        public int lastCheckTick;
        public final int trackGeneration;
        public volatile int lastRequest;
        /** У скрытой сущности в последнем кадре рисуется надпись. */
        public boolean labelShown;
        public volatile boolean forgotten;

        public Track(boolean blockEntity, boolean alwaysVisible, class_238 bounds) {
            this.blockEntity = blockEntity;
            this.alwaysVisible = alwaysVisible;
            this.bounds = bounds;
            this.trackGeneration = getGeneration();
            this.lastRequest = tick;
        }
    }

    /** Результаты одного прохода фонового потока до публикации volatile-полей. */
    private static final class Counters {
        public int entityCount;
        public int blockEntityCount;
        public int hiddenEntityCount;
        public int hiddenBlockCount;
        public long rayCount;
        public boolean budgetExceeded;
    }

    private static int markVisible(class_1297 entity) {
        // This reads the Mixin cache without checking generation. It only clears labelShown, so a
        // stale Track is harmless here.
        Track track = entity instanceof IOcclusionTrack access
                ? access.belrivik$occlusionTrack() : tracks.get(entity);
        if (track != null) {
            track.labelShown = false;
        }
        return STATE_VISIBLE;
    }

    private static boolean isWithinRadius(Job job, class_238 box) {
        // This is the distance from the origin to the box along each axis, zero inside the box's
        // span. For example, origin x 5 and box x 6..7 give dx 1, while origin x 6.5 gives 0.
        double dx = Math.max(Math.max(box.field_1323 - job.originX, 0.0), job.originX - box.field_1320);
        double dy = Math.max(Math.max(box.field_1322 - job.originY, 0.0), job.originY - box.field_1325);
        double dz = Math.max(Math.max(box.field_1321 - job.originZ, 0.0), job.originZ - box.field_1324);
        // The comparison is strict, so at exactly 2 blocks (4.0 squared) a ray is still traced.
        return dx * dx + dy * dy + dz * dz < MIN_DISTANCE_SQ;
    }

    private static int getGeneration() {
        return generation;
    }

    private static Track getTrack(class_1297 entity) {
        if (entity instanceof IOcclusionTrack access) {
            Track cached = access.belrivik$occlusionTrack();
            // The cached Track is used only if it belongs to the current generation and has not
            // been forgotten. Otherwise the map is consulted and the cache refreshed. A null from
            // the map leaves the stale cache, which fails this same check next time.
            if (cached != null && cached.trackGeneration == generation && !cached.forgotten) {
                return cached;
            }
            Track mapped = tracks.get(entity);
            if (mapped != null) {
                access.belrivik$setOcclusionTrack(mapped);
            }
            return mapped;
        }
        return tracks.get(entity);
    }

    /** Настраивает режимы; при любом изменении сбрасывает все состояния. */
    public static void configure(boolean entities, boolean blocks, boolean players) {
        boolean externalCullingLoaded = ModCompat.isEntityCullingLoaded();
        boolean newEntities = !externalCullingLoaded && entities;
        boolean newBlocks = !externalCullingLoaded && blocks;
        // A change to any mode, including players alone, clears every Track.
        if (newEntities != cullEntities || newBlocks != cullBlockEntities
                || players != cullPlayers) {
            cullEntities = newEntities;
            cullBlockEntities = newBlocks;
            cullPlayers = players;
            // Track в Mixin-кэше сущностей не удаляются; новое generation делает их устаревшими.
            tracks.clear();
            generation++;
            pending = null;
            trackedEntities = 0;
            trackedBlockEntities = 0;
            hiddenEntities = 0;
            hiddenBlockEntities = 0;
        }
        // Пока стоит EntityCulling, свой поток не запускается.
        if ((newEntities || newBlocks) && worker == null) {
            startWorker();
        }
    }

    public static boolean getCullEntities() {
        return cullEntities;
    }

    public static boolean getCullBlockEntities() {
        return cullBlockEntities;
    }

    /** Запоминает track в общей таблице и в Mixin-кэше сущности. */
    private static void putTrack(class_1297 entity, Track track) {
        tracks.put(entity, track);
        if (entity instanceof IOcclusionTrack access) {
            access.belrivik$setOcclusionTrack(track);
        }
    }

    /**
     * Нужно ли не рисовать блок-сущность {@code entity} в этом кадре. {@code renderer} нужен
     * только при первой встрече, чтобы узнать, можно ли её вообще скрывать.
     */
    public static boolean shouldHideBlockEntity(class_2586 entity, class_824 renderer) {
        if (!cullBlockEntities || entity == null) return false;
        requestCount++;
        // В проходе теней шейдеров ничего не скрываем.
        if (shadersActive && ModCompat.isRenderingShadowPass()) return false;

        Track t = tracks.get(entity);
        if (t == null) {
            boolean always = true;
            try {
                class_827<?> data = renderer.method_3550(entity);
                // A missing renderer, a null result, or true from method_3563 fixes alwaysVisible
                // for the whole life of the Track.
                always = data == null || data.method_3563();
            } catch (Throwable ignored) {
                // Рендерер не получить — блок-сущность не скрываем.
            }
            // Block-entity bounds are captured once, at first sight. Entities pass null and are
            // measured again on every check as they move. The first sighting is always drawn.
            tracks.put(entity, new Track(true, always, getBounds(entity)));
            return false;
        }
        t.lastRequest = tick;
        return !t.alwaysVisible && t.hidden;
    }

    /**
     * Решает, как рисовать {@code entity} в этом кадре: STATE_VISIBLE, STATE_HIDDEN
     * или STATE_LABEL (только надпись).
     */
    public static int cullEntity(class_1297 entity, class_898 dispatcher) {
        if (!cullEntities) return STATE_VISIBLE;
        requestCount++;
        if (entity == null) return STATE_VISIBLE;
        // В проходе теней шейдеров сущность не скрываем.
        if (shadersActive && ModCompat.isRenderingShadowPass()) return markVisible(entity);
        if (entity.method_5851() || entity.method_5767()) return markVisible(entity);
        if (entity instanceof class_1657 && !cullPlayers) return markVisible(entity);
        if (isExcludedEntity(entity)) return markVisible(entity);
        if (dispatcher.field_4686 != null) {
            class_1297 vehicle = dispatcher.field_4686.method_19331();
            if (entity == vehicle || (vehicle != null && vehicle.method_5854() == entity)) {
                return markVisible(entity);
            }
        }

        Track t = getTrack(entity);
        if (t == null) {
            // The first sighting of an entity is drawn. The worker decides from the next pass on.
            putTrack(entity, new Track(false, false, null));
            return STATE_VISIBLE;
        }
        t.lastRequest = tick;
        if (!t.hidden) {
            t.labelShown = false;
            return STATE_VISIBLE;
        }

        // Скрыт: ничего не исправляем, только спрашиваем публичное решение рендерера о надписи.
        boolean label = false;
        try {
            if (dispatcher.method_3953(entity) instanceof EntityRendererLabelInvoker accessor) {
                label = accessor.belrivik$hasLabel(entity, dispatcher.method_23168(entity));
            }
        } catch (Throwable ignored) {
            label = true; // непонятно — оставляем надпись: ошибка скроет сущность, а не надпись
        }
        t.labelShown = label;
        return label ? STATE_LABEL : STATE_HIDDEN;
    }

    /** Рисуется ли у {@code entity} в этом кадре только надпись (STATE_LABEL из cullEntity). */
    public static boolean isEntityHidden(class_1297 entity) {
        if (!cullEntities || entity == null) return false;
        Track t = getTrack(entity);
        return t != null && t.hidden && t.labelShown;
    }

    /** Эти сущности никогда не скрываем. */
    private static boolean isExcludedEntity(class_1297 entity) {
        return entity instanceof class_8113
                || entity instanceof class_1510
                || entity instanceof class_1508
                || entity instanceof class_1511
                || entity instanceof class_1536
                || entity instanceof class_1538
                || entity instanceof class_1295;
    }

    private static class_238 getBounds(Object o) {
        if (o instanceof class_1297 entity) {
            if (entity.method_31481()) return null; // удалённая сущность
            class_238 box = entity.method_5829();
            class_243 v = entity.method_18798();
            double ax = Math.abs(v.field_1352), ay = Math.abs(v.field_1351), az = Math.abs(v.field_1350);
            // Движущийся объект: растягиваем коробку по скорости, не больше чем на 2 блока по оси.
            if (ax > 0.01 || ay > 0.01 || az > 0.01) {
                // Velocity (0.5, 0, 3) grows the box by (0.5, 0, 2.0). Once any axis exceeds 0.01,
                // every axis gets its own amount.
                box = box.method_1009(Math.min(ax, 2.0), Math.min(ay, 2.0), Math.min(az, 2.0));
            }
            return box;
        }
        if (o instanceof class_2586 be) {
            if (be.method_11015()) return null;
            class_2338 pos = be.method_11016();
            // The box is the full block, so pos (10, 64, -3) gives 10..11, 64..65, -3..-2.
            return new class_238(pos.method_10263(), pos.method_10264(), pos.method_10260(),
                    pos.method_10263() + 1.0, pos.method_10264() + 1.0, pos.method_10260() + 1.0);
        }
        return null;
    }

    /**
     * Заказ на проверку в фоновом потоке. Вызывается один раз за кадр из рендера мира:
     * записывает {@link Job} и будит фоновый поток через {@link LockSupport#unpark}.
     */
    public static void scheduleCheck(class_638 world, class_243 camera, class_243 entityDelta) {
        // tick advances even while culling is off, so lastRequest keeps aging. Returning here
        // publishes no Job, so the worker stays parked.
        tick++;
        if (!cullEntities && !cullBlockEntities) return;
        // Наличие шейдерпака проверяем раз в 20 кадров.
        if (tick - lastShaderCheckTick >= 20) {
            lastShaderCheckTick = tick;
            shadersActive = ModCompat.isIrisLoaded() && ModCompat.isShaderPackInUse();
        }
        if (world == null || camera == null) return;
        // Предсказанная позиция камеры: только если сдвиг за кадр больше 0.05 и меньше 10 блоков.
        double px = Double.NaN, py = Double.NaN, pz = Double.NaN;
        if (entityDelta != null) {
            double dx = camera.field_1352 - entityDelta.field_1352;
            double dy = camera.field_1351 - entityDelta.field_1351;
            double dz = camera.field_1350 - entityDelta.field_1350;
            // The thresholds are 0.05² and 10². The predicted position extrapolates one more
            // frame. For example, camera x 10 with entityDelta x 9.8 gives px 10.2. Otherwise prev
            // stays NaN.
            if (dx * dx + dy * dy + dz * dz > 0.0025 && dx * dx + dy * dy + dz * dz < 100.0) {
                px = camera.field_1352 + dx;
                py = camera.field_1351 + dy;
                pz = camera.field_1350 + dz;
            }
        }
        // Only the latest Job is kept. Frames scheduled while the worker is busy are overwritten
        // and never traced.
        pending = new Job(world, tick, camera.field_1352, camera.field_1351, camera.field_1350,
                px, py, pz);
        Thread w = worker;
        if (w != null) LockSupport.unpark(w);
    }

    /**
     * Запускает фоновый поток один раз. Дальше он ждёт в {@link LockSupport#park()}, пока
     * {@link #scheduleCheck} не выставит новый {@link Job}.
     */
    private static synchronized void startWorker() {
        // The synchronized check keeps concurrent configure calls from starting a second thread.
        if (worker != null) return;
        Thread t = new Thread(OcclusionCulling::workerLoop, "BelriVik-Occlusion");
        t.setDaemon(true);
        t.setPriority(2);
        worker = t;
        t.start();
    }

    private static void workerLoop() {
        Job handled = null;
        while (true) {
            Job job = pending;
            // Jobs are compared by identity, so a Job is processed once even if the thread wakes
            // again before a new one is published.
            if (job == null || job == handled) {
                // If scheduleCheck publishes a Job between the read above and this park, its
                // unpark has already left a permit, so park returns at once and no frame is lost.
                // A spurious return just rechecks.
                LockSupport.park();
                continue;
            }
            // handled is set before processing, so a Job that throws is not retried. Only the next
            // one runs.
            handled = job;
            try {
                processJob(job);
            } catch (Throwable error) {
                lastError = error.toString();
            }
        }
    }

    private static void processJob(Job job) {
        long started = System.nanoTime();
        ChunkOccluder occluder = new ChunkOccluder(job.jobWorld);
        Counters counters = new Counters();

        Iterator<Map.Entry<Object, Track>> iterator = tracks.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Object, Track> entry = iterator.next();
            Track track = entry.getValue();
            // Tracks not requested for more than FORGET_TICKS frames (40) are dropped. The
            // forgotten flag makes getTrack reject the copy still held in the entity's Mixin
            // cache.
            if (job.jobTick - track.lastRequest > FORGET_TICKS) {
                track.forgotten = true;
                iterator.remove();
            } else if (track.hidden) {
                // Hidden tracks are traced in this first loop, before any visible one, so when the
                // budget runs out, hidden objects have already had their chance to reappear.
                updateTrack(job, occluder, entry.getKey(), track, counters, started);
            }
        }

        for (Map.Entry<Object, Track> entry : tracks.entrySet()) {
            Track track = entry.getValue();
            if (track.blockEntity) {
                counters.blockEntityCount++;
            } else {
                counters.entityCount++;
            }
            if (track.hidden) {
                if (track.blockEntity) {
                    counters.hiddenBlockCount++;
                } else {
                    counters.hiddenEntityCount++;
                }
            }
            // Видимые объекты проверяются после всех скрытых.
            if (track.lastCheckTick != job.jobTick && !track.hidden) {
                updateTrack(job, occluder, entry.getKey(), track, counters, started);
            }
        }

        // Counts are published only after a full pass, so the status line shows the last completed
        // pass.
        trackedEntities = counters.entityCount;
        trackedBlockEntities = counters.blockEntityCount;
        hiddenEntities = counters.hiddenEntityCount;
        hiddenBlockEntities = counters.hiddenBlockCount;
        lastRays = counters.rayCount;
        lastWorkNanos = System.nanoTime() - started;
    }

    private static void updateTrack(Job job, ChunkOccluder occluder, Object target,
                                    Track track, Counters counters, long started) {
        // Objects not requested in this or the previous frame keep their state untraced. Once the
        // budget is exceeded, every remaining track keeps its previous state for this pass.
        if (track.alwaysVisible || job.jobTick - track.lastRequest > 1
                || counters.budgetExceeded) {
            return;
        }
        // Скрытую блок-сущность перепроверяем не каждый кадр.
        if (track.blockEntity && track.hidden
                && job.jobTick - track.lastCheckTick < REVEAL_CHECKS) {
            return;
        }
        class_238 bounds = track.bounds != null ? track.bounds : getBounds(target);
        // The check counts even when bounds are missing, so the second loop will not retry this
        // track in the same pass.
        track.lastCheckTick = job.jobTick;
        // An object without bounds, such as a removed entity or block entity, is always shown and
        // its miss count restarts.
        if (bounds == null) {
            track.hidden = false;
            track.missedChecks = 0;
            return;
        }

        // Boxes closer than 2 blocks count as visible without a trace. rayCount counts only real
        // traces.
        boolean visible = isWithinRadius(job, bounds);
        if (!visible) {
            counters.rayCount++;
            visible = BlockRaycast.isBoxVisible(occluder,
                    job.originX, job.originY, job.originZ,
                    job.prevX, job.prevY, job.prevZ,
                    bounds.field_1323, bounds.field_1322, bounds.field_1321,
                    bounds.field_1320, bounds.field_1325, bounds.field_1324);
        }
        // Показываем сразу, скрываем после HIDE_CHECKS промахов подряд.
        if (visible) {
            track.hidden = false;
            track.missedChecks = 0;
        } else if (++track.missedChecks >= HIDE_CHECKS) {
            track.hidden = true;
        }
        // The budget is checked after the trace, so a pass can overrun 10 ms by one trace. The
        // flag then stops all later updates in this pass.
        if (System.nanoTime() - started > WORK_BUDGET_NANOS) {
            counters.budgetExceeded = true;
        }
    }

    public static String getStatusText() {
        if (ModCompat.isEntityCullingLoaded()) return "выключено: стоит EntityCulling";
        if (!cullEntities && !cullBlockEntities) return "выключено";
        String error = lastError;
        return String.format(Locale.ROOT,
                "сущностей %d (спрятано %d), блок-сущностей %d (спрятано %d), проход %.2f мс, лучей %d, обращений %d%s",
                trackedEntities, hiddenEntities, trackedBlockEntities, hiddenBlockEntities,
                lastWorkNanos / 1_000_000.0, lastRays, requestCount,
                error == null ? "" : ", последняя ошибка: " + error);
    }

}
