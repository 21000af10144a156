// Stand-in for the Bukkit API (org.bukkit.entity.Boat): a boat, a vehicle on water.
package org.bukkit.entity;

public interface Boat extends Vehicle {
}
