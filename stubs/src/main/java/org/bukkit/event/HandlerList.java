// Stand-in for the Bukkit API (org.bukkit.event.HandlerList): the listeners of one event type, in priority order.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

public class HandlerList {
    private static final List<HandlerList> ALL_LISTS = new CopyOnWriteArrayList<>();

    private final List<RegisteredListener> listeners = new CopyOnWriteArrayList<>();

    public HandlerList() {
        ALL_LISTS.add(this);
    }

    public synchronized void register(RegisteredListener listener) {
        List<RegisteredListener> sorted = new ArrayList<>(listeners);
        sorted.add(listener);
        sorted.sort(Comparator.comparing(RegisteredListener::getPriority));
        listeners.clear();
        listeners.addAll(sorted);
    }

    public void unregister(Plugin plugin) {
        listeners.removeIf(l -> l.getPlugin() == plugin);
    }

    public void unregister(Listener listener) {
        listeners.removeIf(l -> l.getListener() == listener);
    }

    public RegisteredListener[] getRegisteredListeners() {
        return listeners.toArray(new RegisteredListener[0]);
    }

    public static void unregisterAll(Plugin plugin) {
        for (HandlerList list : ALL_LISTS) {
            list.unregister(plugin);
        }
    }

    public static void unregisterAll(Listener listener) {
        for (HandlerList list : ALL_LISTS) {
            list.unregister(listener);
        }
    }

    public static void unregisterAll() {
        for (HandlerList list : ALL_LISTS) {
            list.listeners.clear();
        }
    }
}
