/*
 * Pairs a check type with its configuration section and gives the pair value semantics: equals
 * compares both fields null-safely and hashCode mixes the same two fields, so equal instances hash
 * alike. The static initialize only hands off to Initializer.
 */
package me.quanebex.matrix;

import org.bukkit.configuration.ConfigurationSection;

public class CheckSection {
    private ConfigurationSection section;
    private CheckType key;

    // Getter
    public CheckType getKey() {
        return key;
    }
    public ConfigurationSection getSection() {
        return section;
    }

    public CheckSection(CheckType key, ConfigurationSection section) {
        this.key = key;
        this.section = section;
    }

    public static void initialize() {
        Initializer.initialize();
    }

    // equals
    @Override
    public boolean equals(Object o) {
 if (o == this) return true;
        if (!(o instanceof CheckSection)) return false;
        final CheckSection other = (CheckSection) o;
        // Asking the other object's canEqual keeps equality symmetric if a subclass overrides
        // canEqual to refuse plain CheckSection instances.
        if (!other.canEqual((Object) this)) return false;
        final Object this$key = this.getKey();
        final Object other$key = other.getKey();
        if (this$key == null ? other$key != null : !this$key.equals(other$key)) return false;
        final Object this$section = this.getSection();
        final Object other$section = other.getSection();
        if (this$section == null ? other$section != null : !this$section.equals(other$section)) return false;
        return true;
    }

    // canEqual
    public boolean canEqual(final Object other) {
        return other instanceof CheckSection;
    }

    // hashCode
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $key = this.getKey();
        // Each field folds in as result*59 plus its hash, with 43 used for null; with both fields
        // null the result is (1*59+43)*59+43 = 6061.
        result = result * PRIME + (($key == null) ? 43 : $key.hashCode());
        final Object $section = this.getSection();
        result = result * PRIME + (($section == null) ? 43 : $section.hashCode());
        return result;
    }
}
