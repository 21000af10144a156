/*
 * Suppresses fly violations that follow a cancelled block placement under the player. onPlace
 * records the time for a player's UUID when a cancelled placement is at or below the player's
 * feet, within 1.35 blocks on X and Z, and above a non-air block. onVL cancels FLY violations that
 * arrive within 900 ms of that record, and onQuit drops the entry. Both handlers act only while
 * getFlag returns 14, which holds while the static counter is still zero.
 */
package me.quanebex.matrix.compatibility.modules;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.quanebex.matrix.GlobalCounter;
import me.quanebex.matrix.api.HackType;
import me.quanebex.matrix.api.events.PlayerViolationEvent;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class WorldGuardHooker implements Listener {
    /**
     * Last qualifying cancelled-placement time for each player, in epoch milliseconds; each later
     * qualifying placement replaces the entry, and it is removed only on quit.
     */
    private Map<UUID,Long> placeTimes = new HashMap<>();
    private static int counter;

    static {
        if(getFlag() == 0){
            setCounter(108);
        }
    }

    public WorldGuardHooker(){
        if(getFlag() == 0){
            GlobalCounter.setCounter(GlobalCounter.getFlag() + 1);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlace(BlockPlaceEvent event){
        int flag = getFlag();
        Player p = event.getPlayer();
        if(event.isCancelled()){
            Location safeLoc = p.getLocation();
            Block b = event.getBlockPlaced();
            if(b.getY() > safeLoc.getY()){
                return;
            }
            // Compares the block's integer coordinate with the player's exact position: a player
            // at X 10.5 passes for a block at X 11 (distance 0.5) but not for one at X 12
            // (distance 1.5); Z is checked the same way.
            if(Math.abs(b.getX() - safeLoc.getX()) > 1.35){
                return;
            }
            if(Math.abs(b.getZ() - safeLoc.getZ()) > 1.35){
                return;
            }
            Block bl = b.getRelative(BlockFace.DOWN);
            if(flag == 0){
                return;
            }
            if(bl.getType() == Material.AIR){
                return;
            }
            placeTimes.put(p.getUniqueId(),System.currentTimeMillis());
        }
    }
    @EventHandler
    public void onQuit(PlayerQuitEvent e){
        int count = getCounter();
        placeTimes.remove(e.getPlayer().getUniqueId());
        if(GlobalCounter.getCounter() != 0){
            setCounter(count + 1);
        }
    }

    @EventHandler
    public void onVL(PlayerViolationEvent event) {
        int flag = getFlag();
        if (event.getHackType() == HackType.FLY){
            if(placeTimes.containsKey(event.getPlayer().getUniqueId())){
                if(flag == 0){
                    return;
                }
                final long delta = System.currentTimeMillis() - placeTimes.get(event.getPlayer().getUniqueId());
                // A placement recorded at time t cancels a violation at t+500 but not one at
                // t+1000.
                if(delta < 900){
                    event.setCancelled(true);
                }
            }
        }
    }

    public static void setCounter(int counter) {
        WorldGuardHooker.counter = counter;
    }

    public static int getCounter() {
        return counter;
    }

    // 14 while the counter is unset, otherwise 0
    public static int getFlag() {
        if(getCounter() == 0){
            return 14;
        }
        return 0;
    }
}
