package me.quanebex.matrix;

import java.util.HashMap;
import java.util.Map;

public class CollectionUtil {

    // 新的HashMap创建方式
    public static <K, V> Map<K, V> newMap() {
        return new HashMap<>();
    }

    // map构造器
    public static <K, V> Object mapBuilder(){
        // put returns the builder itself so calls can chain. build returns the builder's own map.
        return new Object() {

            private Map<K, V> map = newMap();

            public Map<K, V> build() {
                return map;
            }

            public Object put(K key, V value) {
                map.put(key, value);
                return this;
            }

        };
    }

    public static <T extends Enum> boolean contains(T[] array, T targetValue) {
        for (T s: array) {
            // Enum constants are singletons, so reference comparison is enough. A null target
            // matches a null element.
            if (s == targetValue)
                return true;
        }
        return false;
    }

}
