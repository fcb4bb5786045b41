package app.hud;

public abstract class CosmeticCape {
    protected boolean enabled = true;
    public final String name;
    protected String suffix = "";
    public final CapeType capeType;
    protected boolean locked;
    private final AnchorPoint renderer;
    public final String key;

    protected CosmeticCape(String name, String key, CapeType capeType, AnchorPoint renderer) {
        this.name = name;
        this.key = key;
        this.capeType = capeType;
        this.renderer = renderer;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final AnchorPoint getRenderer() {
        return this.renderer;
    }

    public abstract void build(
            MeshSink sink,
            AnimationState animation
    );

    @Override
    public final String toString() {
        return this.name;
    }

    public final String getSuffix() {
        return this.suffix;
    }

    public abstract int getPriority();

    public float getScale() {
        return 1.0F;
    }

    public final boolean isLocked() {
        return this.locked;
    }

    public boolean hidesCape() {
        return this.capeType == CapeType.WINGS || this.capeType == CapeType.CAPE;
    }
}
