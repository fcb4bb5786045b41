/*
 * Holds one chosen string and a list of options built from plain strings. setValue stores the
 * choice and then calls the onChangeState hook, which subclasses can override; setValueChained
 * stores it without the hook and returns the widget for chaining.
 */
package app.hud;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class SelectorWidget extends Setting<SelectorWidget> {
    private String value;
    private List<SelectorOption> options;
    public SelectorWidget setOptions(String... options)
    {
        this.options = new ArrayList<>();
        Arrays.stream(options).forEach(
                s -> this.options.add(new SelectorOption(s))
        );
        return this;
    }
    public void onChangeState(String state)
    {

    }
    public final boolean isSelected(String state)
    {
        // Throws a NullPointerException when state is null; a null stored value only yields false.
        return state.equals(value);
    }

    public final String getValue() {
        return value;
    }

    public final List<SelectorOption> getOptions() {
        return options;
    }

    public SelectorWidget setValueChained(String value) {
        this.value = value;
        return this;
    }

    public void setValue(String value) {
        this.value = value;
        onChangeState(value);
    }
}
