// Stand-in for CraftBukkit's horse: a mob of one of the horse kinds (horse, donkey, skeleton or zombie horse), with
// its two slots (saddle, armour), ridden by the players seated on it.
package org.bukkit.craftbukkit.v1_12_R1.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftInventory;
import org.bukkit.entity.AbstractHorse;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;

public class CraftHorse extends CraftMob implements AbstractHorse {
    private final Inventory inventory = new CraftInventory(this, InventoryType.CHEST, 2, "Horse");

    public CraftHorse(CraftServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public List<Entity> getPassengers() {
        List<Entity> passengers = new ArrayList<>();
        for (Player player : server.getOnlinePlayers()) {
            if (player.getVehicle() == this) {
                passengers.add(player);
            }
        }
        return passengers;
    }

    @Override
    public Entity getPassenger() {
        List<Entity> passengers = getPassengers();
        return passengers.isEmpty() ? null : passengers.get(0);
    }
}
