/*
 * Pairs a CheckType with a configuration section; Lombok generates the getters, the all-arguments
 * constructor and equals/hashCode over both fields.
 */
package me.quanebex.matrix;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import org.bukkit.configuration.ConfigurationSection;

//represent a config section

@Getter
@EqualsAndHashCode
@AllArgsConstructor
public class ConfigSectionHolder {
    private CheckType state;
    private ConfigurationSection section;
}
