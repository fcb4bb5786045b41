package BelriVik.Mixins.Access;

import net.minecraft.class_320;

/** Implemented on the client by MinecraftClientHooks: clicks, the session and the item use cooldown. */
public interface IMinecraftClientMixin {
    void mouseClick();

    void useClick();

    void setSession(class_320 session);

    int getUseCooldown();

    void setUseCooldown(int cooldown);
}
