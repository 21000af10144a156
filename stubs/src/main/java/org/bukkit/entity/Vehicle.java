// Stand-in for the Bukkit API (org.bukkit.entity.Vehicle): an entity others ride (boat, minecart, horse...).
package org.bukkit.entity;

import java.util.List;

public interface Vehicle extends Entity {
    List<Entity> getPassengers();

    Entity getPassenger();
}
