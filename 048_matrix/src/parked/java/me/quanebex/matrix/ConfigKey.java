/*
 * Key made of a ConfigOwner and a ConfigurationSection. The Lombok-generated equals and hashCode
 * compare both fields, so two keys match only when both parts are equal.
 */
package me.quanebex.matrix;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import org.bukkit.configuration.ConfigurationSection;

/**
 * 由所属对象与配置节组成的键，按两者判断相等
 */
@Getter
@EqualsAndHashCode
public class ConfigKey {
    private ConfigOwner parent;
    private ConfigurationSection section;

    public ConfigKey(ConfigOwner parent, ConfigurationSection section) {
        this.parent = parent;
        this.section = section;
    }
}
