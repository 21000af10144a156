/*
 * Pairs a check type with its configuration section; Lombok generates getters and value-based
 * equals and hashCode over both fields.
 */
package me.quanebex.matrix;

import lombok.EqualsAndHashCode;
import lombok.Getter;

import org.bukkit.configuration.ConfigurationSection;

@Getter
@EqualsAndHashCode
public class CheckConfig {
    private CheckType type;
    private ConfigurationSection section;

    public CheckConfig(CheckType type, ConfigurationSection section) {
        this.type = type;
        this.section = section;
    }
}
