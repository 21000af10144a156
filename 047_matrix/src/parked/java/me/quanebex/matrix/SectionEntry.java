package me.quanebex.matrix;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import org.bukkit.configuration.ConfigurationSection;

/**
 * Lombok equality compares both owner and section, so entries with the same section but different
 * owners are not equal.
 */
@Getter
@EqualsAndHashCode
public class SectionEntry {
    private PluginCore owner;
    private ConfigurationSection section;

    public SectionEntry(PluginCore owner, ConfigurationSection section) {
        this.owner = owner;
        this.section = section;
    }

}
