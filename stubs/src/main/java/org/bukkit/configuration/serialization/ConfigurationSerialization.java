// Stand-in for the Bukkit API (org.bukkit.configuration.serialization.ConfigurationSerialization): turns the maps of
// serializable classes back into objects, through their static deserialize(Map) or valueOf(Map), or a (Map) constructor.
package org.bukkit.configuration.serialization;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ConfigurationSerialization {
    public static final String SERIALIZED_TYPE_KEY = "==";
    private static final Map<String, Class<? extends ConfigurationSerializable>> ALIASES = new ConcurrentHashMap<>();

    private ConfigurationSerialization() {
    }

    public static void registerClass(Class<? extends ConfigurationSerializable> clazz) {
        ALIASES.put(getAlias(clazz), clazz);
        ALIASES.put(clazz.getName(), clazz);
    }

    public static void registerClass(Class<? extends ConfigurationSerializable> clazz, String alias) {
        ALIASES.put(alias, clazz);
    }

    public static String getAlias(Class<? extends ConfigurationSerializable> clazz) {
        SerializableAs as = clazz.getAnnotation(SerializableAs.class);
        return as != null ? as.value() : clazz.getName();
    }

    public static ConfigurationSerializable deserializeObject(Map<String, ?> args) {
        String alias = String.valueOf(args.get(SERIALIZED_TYPE_KEY));
        Class<? extends ConfigurationSerializable> clazz = ALIASES.get(alias);
        try {
            if (clazz == null) {
                clazz = Class.forName(alias).asSubclass(ConfigurationSerializable.class);
            }
            for (String name : new String[] {"deserialize", "valueOf"}) {
                try {
                    Method method = clazz.getDeclaredMethod(name, Map.class);
                    if (Modifier.isStatic(method.getModifiers())) {
                        return (ConfigurationSerializable) method.invoke(null, args);
                    }
                } catch (NoSuchMethodException ignored) {
                    // try the next way
                }
            }
            Constructor<? extends ConfigurationSerializable> constructor = clazz.getDeclaredConstructor(Map.class);
            return constructor.newInstance(args);
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalArgumentException("Could not deserialize " + alias, e);
        }
    }
}
