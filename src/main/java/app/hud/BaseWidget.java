package app.hud;

/** SelectorWidget's name for {@link Setting}. */
public abstract class BaseWidget<T extends BaseWidget<T>> extends Setting<T> {
}
