// Stand-in server's armour stand: a living entity that may be invisible or a marker.
package org.bukkit.craftbukkit.v1_12_R1.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;

public class CraftArmorStand extends CraftLivingEntity implements ArmorStand {
    private boolean marker;
    private boolean visible = true;

    public CraftArmorStand(CraftServer server, Location location) {
        super(server, UUID.randomUUID(), location);
    }

    @Override
    public EntityType getType() {
        return EntityType.ARMOR_STAND;
    }

    @Override
    public void setMarker(boolean marker) {
        this.marker = marker;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
