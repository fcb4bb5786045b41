package app.hud;

import net.minecraft.class_310;

/**
 * Доступ к текущему клиенту Minecraft.
 */
public interface ClientAccess {
    /**
     * Interface fields are static final, so this is read once at interface initialisation.
     */
    class_310 client = class_310.method_1551();
    /** The same client under the other names the code reads it by. */
    class_310 mc = client, MC = client, GameClient = client, MinecraftClient = client;

    /** The mod's hub. */
    static Client get() {
        return Client.instance;
    }
}
