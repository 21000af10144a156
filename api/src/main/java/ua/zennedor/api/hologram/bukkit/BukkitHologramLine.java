package ua.zennedor.api.hologram.bukkit;

import org.bukkit.Location;

import ua.zennedor.api.hologram.api.HologramLine;

/**
 * Internal operations the hologram uses to place and despawn a line's entity without touching its
 * list.
 */
public interface BukkitHologramLine extends HologramLine {

    /**
     * @param location новое местоположение линии голограммы
     */
    void moveLine(Location location);

    /**
     * Despawns only the entity; the parent list is left as it is.
     */
    void removeLine();
}
