/*
 * Holds a client-side setting's enabled flag (initially true), display name and description. Each
 * with-method sets one field and returns the same object typed as T, so a subclass that names
 * itself as T can chain calls like withDisplayName then withDescription without casting.
 */
package client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public abstract class SettingBase<T extends SettingBase<T>> {
    protected boolean enabled = true;
    protected String displayName;
    protected String description;

    public boolean isEnabled() {
        return this.enabled;
    }

    public final String getDisplayName() {
        return this.displayName;
    }

    public final void setEnabled(boolean value) {
        this.enabled = value;
    }

    public T withDisplayName(String name) {
        this.displayName = name;
        // The unchecked cast holds only when T is the concrete subclass itself.
        return (T) this;
    }

    public final String getDescription() {
        return this.description;
    }

    public T withDescription(String description) {
        this.description = description;
        return (T) this;
    }

    public T withEnabled(boolean value) {
        this.enabled = value;
        return (T) this;
    }
}
