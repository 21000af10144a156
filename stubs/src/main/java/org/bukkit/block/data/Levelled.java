// Stand-in for the Bukkit API (org.bukkit.block.data.Levelled): block data with a level (liquids, cauldrons).
package org.bukkit.block.data;

public interface Levelled extends BlockData {
    int getLevel();
}
