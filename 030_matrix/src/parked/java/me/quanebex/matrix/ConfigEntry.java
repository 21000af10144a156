/*
 * Pairs an ArrayHolder with a ConfigurationSection; Lombok supplies the constructor, getters and
 * equals/hashCode over both fields.
 */
package me.quanebex.matrix;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import org.bukkit.configuration.ConfigurationSection;

@AllArgsConstructor
@Getter
@EqualsAndHashCode
public class ConfigEntry {
    private ArrayHolder holder;
    private ConfigurationSection section;
}
