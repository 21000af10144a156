/*
 * Immutable pairing of a check type with its configuration section; Lombok supplies the
 * constructor, getters and value equality.
 */
package me.quanebex.matrix;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;

import org.bukkit.configuration.ConfigurationSection;

@Getter
@RequiredArgsConstructor
@EqualsAndHashCode
public class CheckConfig {
    private final CheckType checkType;
    private final ConfigurationSection configurationSection;

}
