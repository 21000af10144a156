// Stand-in for the Bukkit API (org.bukkit.event.block.BlockPistonExtendEvent).
package org.bukkit.event.block;

import java.util.Collections;
import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.event.HandlerList;

public class BlockPistonExtendEvent extends BlockPistonEvent {
    private static final HandlerList handlers = new HandlerList();
    private final List<Block> blocks;

    public BlockPistonExtendEvent(Block block) {
        this(block, Collections.emptyList());
    }

    /** The blocks the piston moves, besides itself. */
    public BlockPistonExtendEvent(Block block, List<Block> blocks) {
        super(block);
        this.blocks = blocks;
    }

    public List<Block> getBlocks() {
        return Collections.unmodifiableList(blocks);
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
