// Stand-in for the Bukkit API (org.bukkit.entity.AbstractHorse): a horse, donkey, mule or llama, ridden and with an
// inventory (saddle and armour).
package org.bukkit.entity;

import org.bukkit.inventory.InventoryHolder;

public interface AbstractHorse extends LivingEntity, Vehicle, InventoryHolder {
}
