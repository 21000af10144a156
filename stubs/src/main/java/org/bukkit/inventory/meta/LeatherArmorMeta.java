// Stand-in for the Bukkit API (org.bukkit.inventory.meta.LeatherArmorMeta): the meta of leather armour, which has a colour.
package org.bukkit.inventory.meta;

import org.bukkit.Color;

public interface LeatherArmorMeta extends ItemMeta {
    void setColor(Color color);
}
