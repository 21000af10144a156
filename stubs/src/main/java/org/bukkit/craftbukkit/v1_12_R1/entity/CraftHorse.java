// Stand-in for CraftBukkit's horse: a mob of one of the horse kinds (horse, donkey, skeleton or zombie horse).
package org.bukkit.craftbukkit.v1_12_R1.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.entity.AbstractHorse;
import org.bukkit.entity.EntityType;

public class CraftHorse extends CraftMob implements AbstractHorse {
    public CraftHorse(CraftServer server, EntityType type, Location location) {
        super(server, type, location);
    }
}
