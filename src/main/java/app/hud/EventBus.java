package app.hud;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each posted event to the registered objects (enabled modules). A listener's handler is any
 * public one-argument method with one of the handler names the listeners write whose parameter type
 * is the event's class or a supertype of it; the handlers are looked up once per pair of classes.
 */
public final class EventBus {
    private static final Set<String> HANDLER_NAMES = Set.of("onTick", "onRender", "onRenderEvent", "onRenderContext",
            "handleEvent", "onScreenChanged", "onEvent", "handle", "onAttack", "onHit", "onKey", "onKeyEvent", "onKeyInput",
            "onPacket", "onPacketReceive", "onUpdate", "onChange");
    private final List<Object> listeners = new CopyOnWriteArrayList<>();
    private final Map<Class<?>, Map<Class<?>, List<Method>>> handlers = new ConcurrentHashMap<>();
    private final RenderEvent shaderHandEvent2D = new RenderEvent();

    public void register(Object listener) {
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public void unregister(Object listener) {
        this.listeners.remove(listener);
    }

    /** The HUD render event, refilled and posted each frame by the HUD hook. */
    public RenderEvent getShaderHandEvent2D() {
        return this.shaderHandEvent2D;
    }

    public void hookEvent(Object event) {
        for (Object listener : this.listeners) {
            for (Method method : handlersOf(listener.getClass(), event.getClass())) {
                try {
                    method.invoke(listener, event);
                } catch (InvocationTargetException e) {
                    e.getCause().printStackTrace();
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private List<Method> handlersOf(Class<?> listenerClass, Class<?> eventClass) {
        return this.handlers.computeIfAbsent(listenerClass, c -> new ConcurrentHashMap<>()).computeIfAbsent(eventClass, e -> {
            List<Method> found = new ArrayList<>();
            for (Method method : listenerClass.getMethods()) {
                if (method.getParameterCount() == 1 && !Modifier.isStatic(method.getModifiers())
                        && HANDLER_NAMES.contains(method.getName()) && method.getParameterTypes()[0].isAssignableFrom(eventClass)) {
                    method.setAccessible(true);
                    found.add(method);
                }
            }
            return found;
        });
    }
}
