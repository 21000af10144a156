// Stand-in for Minecraft's NBT compound tag (net.minecraft.server.v1_12_R1.NBTTagCompound): named values of an item's tag.
package net.minecraft.server.v1_12_R1;

import java.util.LinkedHashMap;
import java.util.Map;

public class NBTTagCompound {
    private final Map<String, Object> map = new LinkedHashMap<>();

    public boolean hasKey(String key) {
        return map.containsKey(key);
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    /** The int under the key; 0 when there is none, as the server answers. */
    public int getInt(String key) {
        Object value = map.get(key);
        return value instanceof Integer ? (Integer) value : 0;
    }

    public void setInt(String key, int value) {
        map.put(key, value);
    }

    /** The string under the key; "" when there is none, as the server answers. */
    public String getString(String key) {
        Object value = map.get(key);
        return value instanceof String ? (String) value : "";
    }

    public void setString(String key, String value) {
        map.put(key, value);
    }

    @Override
    public NBTTagCompound clone() {
        NBTTagCompound copy = new NBTTagCompound();
        copy.map.putAll(map);
        return copy;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof NBTTagCompound && map.equals(((NBTTagCompound) obj).map);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
