/*
 * Base of a cosmetic item: the id, label, slot and anchor are fixed at construction, while
 * subclasses set the flags and description. Subclasses supply build, which receives a MatrixStack
 * and an AuraState, and getPrimaryColor. toString returns the id.
 */
package app.hud;

public abstract class Cosmetic {
    protected boolean enabled = true;
    public final String id;
    protected String description = "";
    public final CosmeticSlot capeType;
    /** The same value as capeType, under the name CosmeticSet sorts by. */
    public final CosmeticSlot slot;
    protected boolean locked;
    private final AnchorPoint renderer;
    public final String label;

    protected Cosmetic(String id, String label, CosmeticSlot capeType, AnchorPoint renderer) {
        this.id = id;
        this.label = label;
        this.capeType = capeType;
        this.slot = capeType;
        this.renderer = renderer;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final AnchorPoint getRenderer() {
        return this.renderer;
    }

    /**
     * Returns the same object as getRenderer.
     */
    public final AnchorPoint getAnchor() {
        return this.renderer;
    }

    public abstract void build(
            MatrixStack sink,
            AuraState animation
    );

    @Override
    public final String toString() {
        return this.id;
    }

    public final String getDescription() {
        return this.description;
    }

    public abstract int getPrimaryColor();

    /**
     * Subclasses may override this; the base returns 1.
     */
    public float getScale() {
        return 1.0F;
    }

    public final boolean isLocked() {
        return this.locked;
    }

    /** locked marks an item that glows, so the glow option is offered for it. */
    public final boolean hasGlow() {
        // Reads the same flag as isLocked, so a locked item always reports a glow.
        return this.locked;
    }

    public boolean hidesCape() {
        // True only for the WINGS and CAPE slots.
        return this.capeType == CosmeticSlot.WINGS || this.capeType == CosmeticSlot.CAPE;
    }
}
