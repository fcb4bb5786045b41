package app.hud;

/** A saved nickname with its tag, as kept by the nickname list (SelectionList). */
public final class Nickname {
    private final String name;
    private final String label;

    public Nickname(String name, String label) {
        this.name = name;
        this.label = label;
    }

    public String getName() {
        return this.name;
    }

    public String getLabel() {
        return this.label;
    }
}
