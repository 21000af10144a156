package me.quanebex.matrix;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.block.Block;
import org.bukkit.scheduler.BukkitRunnable;

public class BlockExpiryTask extends BukkitRunnable {
    private Map<Block,Long> blockTimes = new ConcurrentHashMap<>();

    public BlockExpiryTask() {
        runTaskTimerAsynchronously(Matrix.getInstance(), 20L, 2L);
    }

    public void removeBlock(Block block) {
        this.blockTimes.remove(block);
    }

    public void markBlock(Block block) {
        this.blockTimes.put(block, System.currentTimeMillis());
    }

    public boolean containsBlock(Block block) {
        return this.blockTimes.containsKey(block);
    }

    @Override
    public void run() {
        Iterator<Map.Entry<Block, Long>> iterator = this.blockTimes.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Block, Long> entry = iterator.next();
            if(System.currentTimeMillis() - entry.getValue() > 1300) {
                this.blockTimes.remove(entry.getKey());
            }
        }
    }
}
