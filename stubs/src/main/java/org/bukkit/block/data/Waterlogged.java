// Stand-in for the Bukkit API (org.bukkit.block.data.Waterlogged): block data of what can hold water (slabs, stairs...).
package org.bukkit.block.data;

public interface Waterlogged extends BlockData {
    boolean isWaterlogged();
}
