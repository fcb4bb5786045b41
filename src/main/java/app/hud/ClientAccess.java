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

    /** The mod's hub. */
    static Client get() {
        return Client.instance;
    }
}
