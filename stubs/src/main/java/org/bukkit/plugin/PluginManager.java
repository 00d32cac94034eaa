// Stand-in for the Bukkit API: hands each event to the @EventHandler methods that take its type.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final List<Listener> listeners = new ArrayList<>();

    public void registerEvents(Listener listener, JavaPlugin plugin) { listeners.add(listener); }

    /** Drops every listener, as when the one plugin is disabled. */
    public void unregisterAll() { listeners.clear(); }

    public void callEvent(Event event) {
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (ReflectiveOperationException e) {
                        // Bukkit logs a handler's failure and goes on; here it stops the call.
                        throw new IllegalStateException("could not pass " + event.getClass().getSimpleName(), e);
                    }
                }
            }
        }
    }
}
