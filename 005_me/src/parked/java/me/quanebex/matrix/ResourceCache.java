package me.quanebex.matrix;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Thread-safe cache of {@link Resource} instances keyed by name.
 * <p>
 * Internally backed by a ConcurrentHashMap to allow safe concurrent access
 * from multiple threads.
 */

public class ResourceCache implements ResourceFactory {
    public ConcurrentMap<String,Resource> cache = new ConcurrentHashMap<>();

    /**
     * SimpleResource.initialize() runs on every construction, before any resource can be created.
     */
    public ResourceCache() {
        SimpleResource.initialize();
    }

    public void clear() {
        cache.clear();
    }

    /**
     * Get-or-create without locks. On a race, putIfAbsent keeps the first stored instance, so all
     * callers for a uri share one Resource, and the extra SimpleResource is dropped.
     */
    public Resource getOrCreate(String uri) {
        Resource existing = cache.get(uri);
        if (existing != null) return existing;

        Resource newEmitter = new SimpleResource(uri);
        Resource prev = cache.putIfAbsent(uri, newEmitter);

        // 如果另一个线程在中间插入了实例 → 返回那个
        // 否则返回我们刚创建的实例
        return prev != null ? prev : newEmitter;
    }

}
