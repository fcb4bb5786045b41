package app.hud;

/** One choice of a SelectorWidget. */
public final class SelectorOption {
    private final String name;

    public SelectorOption(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
