// Stand-in for the Bukkit API (org.bukkit.entity.AbstractHorse): a horse, donkey, mule or llama.
package org.bukkit.entity;

public interface AbstractHorse extends LivingEntity {
}
