/*
 * Pairs an AbstractCheck with a Bukkit ConfigurationSection. Equality and hashing both read a flag
 * table from Intrinsics.b(). When that table is present, two entries are equal only if their
 * classes match, their keys are the same instance and their sections are equal. The hash uses the
 * usual 31-multiplier form over the same two fields, which keeps it consistent with equals.
 */
package me.quanebex.matrix;

import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics;
import org.bukkit.configuration.ConfigurationSection;

public class ConfigEntry {
    private AbstractCheck key;
    private ConfigurationSection section;

    @Override
    public int hashCode() {
        int[] flags = Intrinsics.b();
        // With a flag table present, a null key contributes 0 to the hash.
        int result = key != null || flags == null ? key.hashCode() : 0;
        return 31 * result + (section != null || flags == null ? ((Object) section).hashCode() : 0);
    }

    public AbstractCheck getKey() {
        return key;
    }

    @Override
    public boolean equals(Object o) {
        // without a flag table the identity, class and key checks are skipped
        int[] flags = Intrinsics.b();
        Object target = this;
        if (flags != null) {
            if (this == o) return true;
            target = o;
        }
        if (target == null) return false;
        Object candidate = getClass();
        if (flags != null) {
            if (candidate != o.getClass()) return false;
            candidate = o;
        }
        ConfigEntry that = (ConfigEntry) candidate;
        // Keys are compared by reference, so two different check objects never match even if they
        // look alike.
        if (flags != null && key != that.key) return false;
        ConfigurationSection own = section;
        if (flags != null) {
            // A null section here falls through and matches only another null section, the same
            // null-as-0 rule the hash follows.
            if (own != null) return ((Object) section).equals(that.section);
            own = that.section;
        }
        return own == null;
    }

    public ConfigurationSection getSection() {
        return section;
    }

    public ConfigEntry(AbstractCheck key, ConfigurationSection section) {
        this.key = key;
        this.section = section;
    }
}
