package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Base of the draw builders: defaults come from reset(), build() hands out the object and starts over. */
@Environment(EnvType.CLIENT)
public abstract class Builder<T> {
    protected Builder() {
        this.reset();
    }

    protected abstract void reset();

    protected abstract T _build();

    public final T build() {
        T built = this._build();
        this.reset();
        return built;
    }

    public final T prepare() {
        return this.build();
    }
}
