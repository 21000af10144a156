package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.block.Block;

/**
 * The blocks a player's box overlapped during a move, of every kind, and whether any of them was solid (a
 * collision the move prediction does not follow).
 */
public class CollisionCache {
    private final List<Block> blocks;
    private final Set<Material> materials = new LinkedHashSet<>();
    private final boolean collision;

    public CollisionCache(List<Block> blocks) {
        this.blocks = blocks;
        boolean solid = false;
        for (Block block : blocks) {
            materials.add(block.getType());
            solid |= block.getType().isSolid();
        }
        this.collision = solid;
    }

    /** Some block the box overlapped is solid. */
    public boolean hasCollision() {
        return collision;
    }

    public boolean hasCollisionWith(Material material) {
        return materials.contains(material);
    }

    public boolean containsAny(Material[] types) {
        return Arrays.stream(types).anyMatch(materials::contains);
    }

    public boolean containsType(Material type) {
        return materials.contains(type);
    }

    /** The kinds of block overlapped, each once. */
    public Set<Material> getBlocks() {
        return materials;
    }

    public List<Material> getBlockList() {
        return new ArrayList<>(materials);
    }

    @Override
    public String toString() {
        return "collision: " + collision + ", blocks: " + materials + " (" + blocks.size() + ")";
    }
}
