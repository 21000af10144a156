/*
 * Tracks blocks stamped with the time they were marked and, on a repeating async Bukkit timer,
 * drops stamps older than one second. Callers mark, test or unmark blocks from other threads, so
 * the map is concurrent.
 */
package me.quanebex.matrix;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.block.Block;
import org.bukkit.scheduler.BukkitRunnable;

public class BlockCooldownTask extends BukkitRunnable {
    private Map<Block,Long> cooldowns = new ConcurrentHashMap<>();

    public void markBlock(Block block){
        cooldowns.put(block, System.currentTimeMillis());
    }

    public boolean isMarked(Block block){
        return cooldowns.containsKey(block);
    }

    @Override
    public void run() {
        for (Map.Entry<Block, Long> entry : cooldowns.entrySet()) {
            // The test is strictly greater than 1000 ms, so a stamp exactly one second old stays
            // until the next pass.
            if(System.currentTimeMillis() - entry.getValue() > 1000){
                cooldowns.remove(entry.getKey());
            }
        }
    }

    public BlockCooldownTask(){
        // First run after 20 ticks, then every 2 ticks, off the main server thread.
        runTaskTimerAsynchronously(Matrix.getInstance(), 20L, 2L);
    }

    public void unmark(Block belowBlock) {
        cooldowns.remove(belowBlock);
    }
}
