// Stand-in server's mob: a living entity of any kind (zombie, skeleton...), standing where it was made.
package org.bukkit.craftbukkit.v1_12_R1.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.entity.EntityType;

public class CraftMob extends CraftLivingEntity {
    private final EntityType type;

    public CraftMob(CraftServer server, EntityType type, Location location) {
        super(server, UUID.randomUUID(), location);
        this.type = type;
    }

    @Override
    public EntityType getType() {
        return type;
    }

    @Override
    public String toString() {
        return "CraftMob{type=" + type + "}";
    }
}
