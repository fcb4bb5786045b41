/*
 * Declares what a client-side hand effect source provides. It can spawn tagged particles around a
 * hand, play a sound by id with a variant value, and draw a glow whose orientation is given as
 * pitch, yaw and roll in radians. It also reports swing progress.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1268;

/** Effects a hand can produce: particles, sounds and glows. */
@Environment(EnvType.CLIENT)
public interface HandEffects
{
    void spawnParticles(class_1268 hand, double length, double width, double heightOffset,
                               double particleLength, double particleWidth, double particleHeight, String particleTag);

    void playSound(String soundId, double variant);

    void glow(class_1268 hand, double pitchRadians, double yawRadians, double rollRadians,
                     double clipDistance, Glow glowType, double widthMultiplier);

    double getSwingProgress();

    enum Glow
    {
        ORANGE("orange_glow"),
        BLUE("blue_glow"),
        RED("red_glow");

        /**
         * String stored per constant, for example BLUE holds "blue_glow".
         */
        public final String textureName;

        Glow(String textureName)
        {
            this.textureName = textureName;
        }
    }
}
