/*
 * Keeps a list of short-lived textured quads spawned through the hand-effect callbacks and draws
 * them as camera-facing billboards. glow adds still, additive, non-wobbling item-space particles
 * with lifetime 0. spawnParticles adds screen-space particles that fall, drift sideways and fade,
 * starting with lifetime 1. renderParticles runs for one space and hand at a time. It prunes dead
 * particles, draws the matching ones and then advances them by partialTicks, which callers must
 * set beforehand. The two public flags switch sound playback and particle spawning off
 * independently.
 */
package app.hud;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11659;
import net.minecraft.class_12249;
import net.minecraft.class_1268;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4608;
import net.minecraft.class_742;

import org.joml.Matrix4f;
import org.joml.Vector3f;

@Environment(EnvType.CLIENT)
public final class ParticleSystem implements HandEffects {

    public boolean soundEnabled = true;
    public boolean particlesEnabled = true;

    public float partialTicks;

    private final ArrayList<Particle> particles = new ArrayList<>();
    /**
     * glowTextures is indexed by Glow ordinal and filled once in the static block with one path
     * per constant under textures/hands3d/.
     */
    private static final class_2960 fireflyTexture = class_2960.method_60656("textures/particle/firefly.png");
    private static final class_2960[] glowTextures = new class_2960[Glow.values().length];

    static {
        for (Glow imageName : Glow.values()) {
            glowTextures[imageName.ordinal()] = class_2960.method_60655("belrivik", "textures/hands3d/" + imageName.textureName + ".png");
        }
    }

    public final void clear() {
        this.particles.clear();
    }

    public enum Space {
        ITEM,
        SCREEN
    }

    /**
     * Used only by getSwingProgress, which returns a value in [0, 1).
     */
    private final Random random = new Random();

    @Override
    public final void glow(class_1268 hand, double x, double y, double z, double size, Glow glow, double transparency) {
        // A glow particle never moves. It uses the texture for its Glow constant, the caller's
        // transparency as alpha, and the additive render type.
        if (!particlesEnabled) {
            return;
        }
        this.particles.add(
                new Particle(false, x, y, z, 0, 0, size, glowTextures[glow.ordinal()], Space.ITEM, hand, false, 0, transparency, true)
        );
    }

    @Override
    public final void spawnParticles(class_1268 hand, double x, double y, double z, double velocityX, double velocityY, double size, String texture) {
        if (!particlesEnabled) {
            return;
        }
        // Only the literal "firefly" maps to the shared texture; any other name builds a new
        // identifier under textures/hands3d/ on each call.
        class_2960 identifier = texture.equals("firefly")
                ? fireflyTexture
                : class_2960.method_60655("belrivik", "textures/hands3d/" + texture + ".png");
        this.particles.add(new Particle(
                true, x, y, z, velocityX, velocityY, size, identifier, Space.SCREEN, hand, true, 1, 255, false
        ));
    }

    @Override
    public final void playSound(String identifier, double volume) {
        if (!soundEnabled) {
            return;
        }
        class_742 player = class_310.method_1551().field_1724;
        // Without a client player nothing is played; volume is narrowed to float and pitch is
        // fixed at 1.0.
        if (player != null) {
            player.method_5783(
                    class_3414.method_47908(class_2960.method_60656(identifier)),
                    (float) volume,
                    1.0f
            );
        }
    }

    @Override
    public final double getSwingProgress() {
        return random.nextDouble();
    }

    /**
     * Dead particles are removed through the iterator, so the list can shrink during the loop
     * without a ConcurrentModificationException. The dead check comes before the space and hand
     * filter. A particle marked dead while drawn for one hand is therefore removed by the next
     * call, whatever its space or hand.
     */
    public final void renderParticles(Space space, class_1268 hand, class_4587 matrices, class_11659 immediate, int light, class_742 player) {
        Iterator<Particle> iterator = this.particles.iterator();
        while (iterator.hasNext()) {
            Particle particle = iterator.next();
            if (particle.dead) {
                iterator.remove();
                continue;
            }

            if (particle.space == space && particle.hand == hand) {
                // Drawing comes before updating, so each frame shows the state from the previous
                // update. A new particle's first draw uses scale 0 and is invisible.
                particle.render(matrices, immediate, light);
                particle.update(this.partialTicks, player.field_6012);
            }
        }
    }

    private static final class Particle {

        public final boolean hasGravity;
        public final class_1268 hand;
        public final boolean additive;

        public double posX;
        public double posY;
        public double posZ;
        public double velocityX;
        public double velocityY;
        public double velocityZ;

        /**
         * Starts at 0 and only becomes targetScale on the first update.
         */
        public double scale;
        public double lifetime;
        public double alpha;
        public final double targetScale;

        public final class_2960 texture;
        public final Space space;
        public boolean firstTick = true;
        public boolean dead;
        public final boolean wobbles;

        // Movement and fading are scaled to 30 updates per second.
        public final void update(float deltaTime, int multiplier) {
            if (this.dead) {
                return;
            }

            // Each update takes 3 × deltaTime from lifetime, clamped at 0. For example, with
            // deltaTime 0.05, a lifetime of 1 loses 0.15 per update and reaches 0 on the 7th
            // update.
            this.lifetime = Math.clamp(
                    this.lifetime - 0.1f * deltaTime * 30.0F,
                    0, 9999
            );

            this.posX += this.velocityX * deltaTime * 30;
            this.posY += this.velocityY * deltaTime * 30;
            this.posZ += this.velocityZ * deltaTime * 30;

            // The damping factor is 0.9 raised to deltaTime × 30, so at deltaTime 1/30 speed drops
            // by 10% per update, independent of how the frame time is split.
            this.velocityX *= Math.pow(0.9, deltaTime * 30.0F);
            this.velocityY *= Math.pow(0.9, deltaTime * 30.0F);
            this.velocityZ *= Math.pow(0.9, deltaTime * 30.0F);

            if (this.hasGravity) {
                this.velocityY -= 0.01 * deltaTime * 30;
            }

            if (this.wobbles) {
                // Once lifetime is 0, a wobbling particle loses 300 × deltaTime alpha per update.
                // At deltaTime 0.05 that is 15, so 255 fades out in 17 updates before the particle
                // is marked dead.
                if (!this.firstTick && this.lifetime == 0.0) {
                    this.alpha -= 10.0f * deltaTime * 30;
                    if (this.alpha <= 0.0) {
                        this.dead = true;
                        this.alpha = 0;
                    }
                } else {
                    // Until lifetime runs out, scale and alpha are reset to full on every update,
                    // not just the first one.
                    this.scale = this.targetScale;
                    this.firstTick = false;
                    this.alpha = 255;
                }

                // The sideways push follows the sine of the caller's integer times 0.3, so it
                // swings back and forth as that integer changes.
                this.velocityX += 0.005 * Math.sin(multiplier * 0.3) * deltaTime * 30;
            } else {
                // A non-wobbling particle with lifetime 0, as glow creates, gets one visible draw.
                // The first update sets its scale, the second marks it dead, and the next
                // renderParticles call removes it.
                if (!this.firstTick && this.lifetime == 0.0) {
                    this.dead = true;
                } else {
                    this.scale = this.targetScale;
                    this.firstTick = false;
                }
            }
        }

        public final void render(class_4587 matrices, class_11659 immediate, int light) {
            if (this.dead) {
                return;
            }

            matrices.method_22903();
            matrices.method_22904(this.posX, this.posY, this.posZ);
            matrices.method_22905(
                    (float) this.scale,
                    (float) this.scale,
                    (float) this.scale
            );

            class_1921 type;
            if (this.additive) {
                // Additive particles use the glow render type; others use a plain textured type
                // with no UV offset.
                type = HandsGlowRenderTypes.getGlowRenderType(this.texture);
            } else {
                type = class_12249.method_75967(this.texture, 0.0F, 0.0F);
            }
            // A half-size of 0.25 makes the quad 0.5 units wide before the particle scale is
            // applied.
            float size = 0.25f;
            Matrix4f matrix = matrices.method_23760().method_23761();
            Vector3f position = matrix.getTranslation(new Vector3f());
            Vector3f scale = matrix.getScale(new Vector3f());

            // Keep position and scale, but turn the quad to face the camera
            class_4184 camera = class_310.method_1551().field_1773.method_19418();
            // The translation and per-axis scale are read out first, then rebuilt with the
            // camera's rotation, so any rotation from the caller's stack is dropped.
            matrix.identity().translate(position)
                    .scale(scale)
                    .rotate(camera.method_23767());

            Vector3f normal = new Vector3f(0, 0, 1)
                    .mul(matrices.method_23760().method_23762());

            // Alpha is clamped because glow passes an arbitrary transparency; for example, 300
            // draws as 255.
            int alphaVal = Math.clamp((int) this.alpha, 0, 255);

            immediate.method_73483(matrices, type, (entry, builder) -> {
                // The four corners run from top-right counter-clockwise. Their UVs (1,0), (0,0),
                // (0,1) and (1,1) map the full texture onto the quad.
                builder.method_56824(entry, size, size, 0)
                        .method_1336(255, 255, 255, alphaVal)
                        .method_22913(1, 0)
                        .method_22922(class_4608.field_21444)
                        .method_60803(light)
                        .method_22914(normal.x, normal.y, normal.z);
                builder.method_56824(entry, -size, size, 0)
                        .method_1336(255, 255, 255, alphaVal)
                        .method_22913(0, 0)
                        .method_22922(class_4608.field_21444)
                        .method_60803(light)
                        .method_22914(normal.x, normal.y, normal.z);
                builder.method_56824(entry, -size, -size, 0)
                        .method_1336(255, 255, 255, alphaVal)
                        .method_22913(0, 1)
                        .method_22922(class_4608.field_21444)
                        .method_60803(light)
                        .method_22914(normal.x, normal.y, normal.z);
                builder.method_56824(entry, size, -size, 0)
                        .method_1336(255, 255, 255, alphaVal)
                        .method_22913(1, 1)
                        .method_22922(class_4608.field_21444)
                        .method_60803(light)
                        .method_22914(normal.x, normal.y, normal.z);
            });

            // Pops the entry pushed at the start of render, so the caller's stack depth is
            // unchanged.
            matrices.method_22909();
        }

        /**
         * velocityZ has no parameter, so it starts at 0 and only decays.
         */
        public Particle(
                boolean hasGravity,
                double startX,
                double startY,
                double startZ,
                double velX,
                double velY,
                double targetScale,
                class_2960 texture,
                Space space,
                class_1268 hand,
                boolean wobbles,
                double lifetime,
                double alpha,
                boolean additive
        ){
            this.hasGravity = hasGravity;
            this.posX = startX;
            this.posY = startY;
            this.posZ = startZ;
            this.velocityX = velX;
            this.velocityY = velY;
            this.targetScale = targetScale;
            this.texture = texture;
            this.space = space;
            this.hand = hand;
            this.wobbles = wobbles;
            this.lifetime = lifetime;
            this.alpha = alpha;
            this.additive = additive;
        }
    }
}
