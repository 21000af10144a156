package me.quanebex.matrix;

import java.util.List;

import org.bukkit.block.Block;

/**
 * The blocks a player's box ran into during a move.
 */
public class CollisionCache {
    private final List<Block> blocks;

    public CollisionCache(List<Block> blocks) {
        this.blocks = blocks;
    }
}
