/*
 * Draws a short-lived spiral of glowing lines around a living entity whenever a class_2663 packet
 * with status code 35 arrives. The packet handler passes the work to the client thread, which
 * stores a Burst holding a position and a start time. Each render event then draws every stored
 * burst and removes any burst older than the duration setting. The burst queue is shared by these
 * two paths and holds at most eight entries.
 */
package app.hud;

import java.awt.Color;
import java.util.Iterator;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_2663;

public final class TotemParticles extends ToggleModule implements PacketListener, RenderListener, ClientAccess {
    private final Toggle useThemeColor = new Toggle().withDisplayName("Цвет темы").withToggled(true);
    private final FloatSetting count = new FloatSetting().withDisplayName("Количество искр").withValue(28.0F).withMin(8.0F).withMax(72.0F).withStep(2.0F);
    private final FloatSetting duration = new FloatSetting().withDisplayName("Длительность").withValue(950.0F).withMin(300.0F).withMax(1800.0F).withStep(50.0F);
    /**
     * Hidden while the theme toggle is on, because the render path then uses the theme accent
     * colour.
     */
    private final ColorSetting customColor = new ColorSetting() {
        @Override
        public final boolean isHidden() {
            return useThemeColor.isToggled();
        }
    }.withDisplayName("Цвет искр").withColor(new Color(70, 224, 255));
    /**
     * Concurrent so that pruning during rendering and adding from spawnBurst can run together;
     * insertion order keeps the oldest burst at the head.
     */
    private final Queue<TotemParticles.Burst> bursts = new ConcurrentLinkedQueue<>();

    public TotemParticles() {
        super(new ModuleInfo("TotemParticles", ModuleCategory.RENDER, "Рисует спиральный всплеск частиц при активации тотема."));
        this.addSettings(this.count, this.duration, this.useThemeColor, this.customColor);
    }

    @Override
    public final void handleEvent(final RenderContext context) {
        if (this.bursts.isEmpty()) return;

        Color color = this.useThemeColor.isToggled()
                ? Client.instance.getThemeManager().getTheme().getAccentColor()
                : this.customColor.getColor();
        long currentTime = System.currentTimeMillis();

        var iterator = this.bursts.iterator();
        while (iterator.hasNext()) {
            TotemParticles.Burst burst = iterator.next();
            // Progress runs from 0 to 1 over the configured lifetime, e.g. 475 ms elapsed with a
            // 950 ms duration gives 0.5; reaching 1 removes the burst before it is drawn.
            float animation = (currentTime - burst.timestamp) / this.duration.getValue();
            if (animation >= 1.0F) {
                iterator.remove();
                continue;
            }
            this.drawBurst(burst, animation, color);
        }
    }

    @Override
    public final void onPacket(final PacketEvent event) {
        if (event.getPacket() instanceof class_2663 packet) {
            // Entity status 35: totem of undying activated
            if (packet.method_11470() == 35) {
                // Deferred to the client thread, where the world lookup in spawnBurst runs.
                client.execute(() -> this.spawnBurst(packet));
            }
        }
    }

    public final void reset() {
        this.bursts.clear();
    }

    private void drawBurst(final TotemParticles.Burst burst, final float animation, final Color color) {
        // Seeding a new Random from the burst's fixed seed gives the same jitter values every
        // frame, so sparks keep their shape instead of flickering.
        Random random = new Random(burst.seed);
        int count = Math.round(this.count.getValue());
        float inverseAnimation = 1.0F - animation;
        // Quadratic fade: at progress 0.5 it is 0.25, so alpha is round(235 × 0.25) = 59 and line
        // width is 1.3.
        float fade = inverseAnimation * inverseAnimation;
        for (int i = 0; i < count; ++i) {
            // spiral spacing by the golden angle
            double angle = i * 2.399963229728653D + random.nextDouble() * 0.32D + animation * 8.0D;
            double radius = 0.10D + random.nextDouble() * 0.24D;
            double trail = 0.45D + animation * (0.95D + random.nextDouble() * 0.55D);
            // Starts 0.25 below the anchor and climbs as the burst ages.
            double lift = animation * (1.15D + random.nextDouble() * 0.80D) - 0.25D;
            // Start sits on a small inner radius and end on the growing trail radius, so each line
            // points outward.
            class_243 start = burst.position.method_1031(Math.cos(angle) * radius, lift - 0.12D, Math.sin(angle) * radius);
            class_243 end = burst.position.method_1031(Math.cos(angle) * trail, lift, Math.sin(angle) * trail);
            Color particleColor = ColorUtils.shiftHue(color, i * 8);
            int rgb = ColorUtils.withAlpha(particleColor.getRGB(), Math.round(235.0F * fade));
            DebugShapeRenderer.getInstance().addLineDefault(start, end, rgb, 1.0F + fade * 1.2F, true);
        }
    }

    private void spawnBurst(final class_2663 packet) {
        // The module may have been switched off between receiving the packet and running this
        // task.
        if (client.field_1687 == null || !this.isEnabled()) return;

        if (packet.method_11469(client.field_1687) instanceof class_1309 livingEntity) {
            this.bursts.add(new TotemParticles.Burst(
                livingEntity.method_73189().method_1031(0.0D, livingEntity.method_17682() * 0.45D, 0.0D),
                System.currentTimeMillis()
            ));
            // Drops the oldest bursts once more than eight are stored.
            while (this.bursts.size() > 8) {
                this.bursts.poll();
            }
        }
    }

    private static final class Burst {
        private final class_243 position;
        private final long timestamp;
        private final long seed;

        private Burst(final class_243 position, final long timestamp) {
            this.position = position;
            this.timestamp = timestamp;
            // Mixes the coordinates with the start time, so bursts at the same spot or the same
            // moment still get different patterns.
            this.seed = Double.doubleToLongBits(position.field_1352 * 31.0D + position.field_1351 * 17.0D + position.field_1350) ^ timestamp;
        }
    }
}
