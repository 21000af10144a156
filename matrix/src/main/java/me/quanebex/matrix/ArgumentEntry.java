package me.quanebex.matrix;

import java.util.Objects;

/**
 * An option of a command's arguments ("-name value") and its value.
 */
public class ArgumentEntry {
    private final String key;
    private final String value;

    public ArgumentEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ArgumentEntry && ((ArgumentEntry) o).key.equals(key) && ((ArgumentEntry) o).value.equals(value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, value);
    }
}
