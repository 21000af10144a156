/*
 * Hands out one shared InternKey per name from a concurrent map, creating Registry instances on
 * demand. The constructor also calls Registry.initialize.
 */
package me.quanebex.matrix;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class InternCache implements KeyPool
{
    public ConcurrentMap<String, InternKey> cache;
    
    public InternCache() {
        this.cache = new ConcurrentHashMap<String, InternKey>();
        Registry.initialize();
    }
    
    public void clear() {
        this.cache.clear();
    }
    
    // Returns the cached key for the name, creating one if none is cached yet.
    public InternKey intern(final String name) {
        final InternKey existing = this.cache.get(name);
        if (existing != null) {
            return existing;
        }
        final Registry created = new Registry(name);
        // If another thread stored a key between the get and this call, putIfAbsent returns it and
        // the new Registry is dropped, so callers share one instance.
        final InternKey previous = this.cache.putIfAbsent(name, created);
        return (previous == null) ? created : previous;
    }
}
