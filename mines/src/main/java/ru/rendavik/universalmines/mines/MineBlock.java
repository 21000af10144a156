package ru.rendavik.universalmines.mines;

import org.bukkit.Material;

/**
 * A block of a mine: what it is made of, and how many seconds it takes to come back once mined.
 */
public class MineBlock {
    private final Material material;
    private final int delay;

    public MineBlock(Material material, int delay) {
        this.material = material;
        this.delay = delay;
    }

    public Material getMaterial() {
        return material;
    }

    public int getDelay() {
        return delay;
    }
}
