package welsara;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Values kept under a key, shared by the chat listeners.
 */
final class Registry {
    private final RegistryKey key;
    private final Map<String, Object> values = new ConcurrentHashMap<>();

    Registry(RegistryKey key) {
        this.key = key;
    }
}
