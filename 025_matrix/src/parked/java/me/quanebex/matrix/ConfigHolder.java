/*
 * Holds a CacheKey owner with a configuration section; Lombok generates getters plus equals and
 * hashCode over both fields.
 */
package me.quanebex.matrix;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import org.bukkit.configuration.ConfigurationSection;

@Getter
@EqualsAndHashCode
public class ConfigHolder {
    private CacheKey owner;
    private ConfigurationSection section;

    public ConfigHolder(CacheKey owner, ConfigurationSection section) {
        this.owner = owner;
        this.section = section;
    }

    /**
     * Only forwards to Bootstrap.init and uses no instance state.
     */
    public static void initialize() {
        Bootstrap.init();
    }
}
