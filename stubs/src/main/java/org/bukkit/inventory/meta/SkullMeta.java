// Stand-in for the Bukkit API (org.bukkit.inventory.meta.SkullMeta): the player whose skin a head shows.
package org.bukkit.inventory.meta;

public interface SkullMeta extends ItemMeta {
    boolean setOwner(String owner);

    @Override
    SkullMeta clone();
}
