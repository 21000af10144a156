// Stand-in for the Bukkit API (org.bukkit.plugin.RegisteredServiceProvider): one registered service.
package org.bukkit.plugin;

public class RegisteredServiceProvider<T> {
    private final Class<T> service;
    private final Plugin plugin;
    private final T provider;
    private final ServicePriority priority;

    public RegisteredServiceProvider(Class<T> service, T provider, ServicePriority priority, Plugin plugin) {
        this.service = service;
        this.plugin = plugin;
        this.provider = provider;
        this.priority = priority;
    }

    public Class<T> getService() {
        return service;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public T getProvider() {
        return provider;
    }

    public ServicePriority getPriority() {
        return priority;
    }
}
