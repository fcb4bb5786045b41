package app.hud;

/** Base of the cancellable events: a listener sets the flag with activate() (cancel). */
public class FlagState {
    private boolean active;

    public final void activate() {
        this.active = true;
    }

    public final void deactivate() {
        this.active = false;
    }

    public final boolean isActive() {
        return this.active;
    }
}
