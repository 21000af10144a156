/*
 * Pairs runtime flags with a configuration section, and Lombok generates the constructor, getters
 * and field-based equality and hash code.
 */
package me.quanebex.matrix;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import org.bukkit.configuration.ConfigurationSection;

@EqualsAndHashCode
@AllArgsConstructor
public class ConfigEntry2 {

    @Getter
    private RuntimeFlags flags;

    @Getter
    private ConfigurationSection section;

    public boolean canEqual(Object other) {
        return other instanceof ConfigEntry2;
    }
}
