// Stand-in for the Bukkit API (org.bukkit.util.BlockIterator): the blocks a ray from a location crosses, in order,
// up to a distance.
package org.bukkit.util;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.NoSuchElementException;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.block.Block;

public class BlockIterator implements Iterator<Block> {
    private final Iterator<Block> blocks;

    /** From the location raised by yOffset, along its facing, up to maxDistance blocks away. */
    public BlockIterator(Location start, double yOffset, int maxDistance) {
        Vector direction = start.getDirection();
        Set<Block> crossed = new LinkedHashSet<>();
        for (double travelled = 0; travelled <= maxDistance; travelled += 0.05) {
            crossed.add(start.getWorld().getBlockAt(
                    (int) Math.floor(start.getX() + direction.getX() * travelled),
                    (int) Math.floor(start.getY() + yOffset + direction.getY() * travelled),
                    (int) Math.floor(start.getZ() + direction.getZ() * travelled)));
        }
        this.blocks = crossed.iterator();
    }

    @Override
    public boolean hasNext() {
        return blocks.hasNext();
    }

    @Override
    public Block next() {
        if (!blocks.hasNext()) {
            throw new NoSuchElementException();
        }
        return blocks.next();
    }
}
