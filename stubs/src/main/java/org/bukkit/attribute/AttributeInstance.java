// Stand-in for the Bukkit API (org.bukkit.attribute.AttributeInstance): an attribute of one entity, with its
// modifiers applied; implemented by the stand-in server's CraftAttributeInstance.
package org.bukkit.attribute;

public interface AttributeInstance {
    double getValue();
}
