/*
 * Pairs a CheckType with a Bukkit ConfigurationSection in final fields; Lombok generates getters,
 * equals and hashCode over both, so entries compare by value.
 */
package me.quanebex.matrix;

import lombok.EqualsAndHashCode;
import lombok.Getter;

import org.bukkit.configuration.ConfigurationSection;

@Getter
@EqualsAndHashCode
public class CheckEntry {
    private final CheckType checkType;
    private final ConfigurationSection configurationSection;
    public CheckEntry(CheckType checkType, ConfigurationSection configurationSection) {
        this.checkType = checkType;
        this.configurationSection = configurationSection;
    }
}
