/*
 * Bundles a player, a living entity, protocol player actions, locations, two ints and an origin;
 * Lombok supplies getters and a constructor in field order.
 */
package me.quanebex.matrix;

import java.util.List;

import com.comphenix.protocol.wrappers.EnumWrappers.PlayerAction;

import lombok.AllArgsConstructor;
import lombok.Getter;
import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

@Getter
@AllArgsConstructor
public class RiptideContext {
    private Player player;
    private LivingEntity entity;
    private List<PlayerAction> actions;
    private List<Location> locations;
    private int index, count;
    private Location origin;
}
