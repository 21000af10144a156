/*
 * Immutable pairing of a guard and a configuration section, with Lombok-generated getters,
 * equality and constructor.
 */
package me.quanebex.matrix;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import org.bukkit.configuration.ConfigurationSection;

@Getter
@EqualsAndHashCode
@RequiredArgsConstructor
public class ConfigSectionRef {
    private final Guard holder;
    private final ConfigurationSection section;
}
