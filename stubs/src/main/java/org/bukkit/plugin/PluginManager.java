// Stand-in of the Paper API (stubs/): only what CoinsAndPoint calls, not a Minecraft server.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/** Hands each event to the @EventHandler methods that take its type. */
public class PluginManager {
    private record Handler(Listener listener, Method method, Class<?> eventType) {
    }

    private final List<Handler> handlers = new ArrayList<>();

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            Class<?>[] parameters = method.getParameterTypes();
            if (method.isAnnotationPresent(EventHandler.class) && parameters.length == 1
                    && Event.class.isAssignableFrom(parameters[0])) {
                handlers.add(new Handler(listener, method, parameters[0]));
            }
        }
    }

    public void callEvent(Event event) {
        for (Handler handler : handlers) {
            if (handler.eventType().isInstance(event)) {
                try {
                    handler.method().invoke(handler.listener(), event);
                } catch (IllegalAccessException | InvocationTargetException exception) {
                    // A handler's exception stops the dispatch and reaches the caller here; Bukkit
                    // logs it and goes on to the other handlers.
                    throw new IllegalStateException("Could not pass event " + event.getClass().getSimpleName(), exception);
                }
            }
        }
    }
}
