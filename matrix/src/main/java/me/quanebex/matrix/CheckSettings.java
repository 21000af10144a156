/*
 * Holds a check type with its configuration section; Lombok adds getters, a two-argument
 * constructor and equality over both fields.
 */
package me.quanebex.matrix;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import org.bukkit.configuration.ConfigurationSection;

@Getter
@EqualsAndHashCode
@RequiredArgsConstructor
public class CheckSettings {
    private final CheckType checkType;
    private final ConfigurationSection configurationSection;
}
