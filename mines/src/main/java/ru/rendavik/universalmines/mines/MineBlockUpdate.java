package ru.rendavik.universalmines.mines;

import org.bukkit.Location;
import org.bukkit.scheduler.BukkitRunnable;

public class MineBlockUpdate extends BukkitRunnable {
    private final MineBlock mineBlock;
    private final Location location;
    private int seconds;

    public MineBlockUpdate(MineBlock mineBlock, Location location) {
        this.mineBlock = mineBlock;
        this.location = location;
    }

    @Override
    public void run() {
        // Run once a second; the block comes back when its delay has passed.
        if (++seconds >= mineBlock.getDelay()) reset();
    }

    public void reset() {
        // Puts the block back at once and stops the task.
        location.getBlock().setType(mineBlock.getMaterial());
        cancel();
    }
}
