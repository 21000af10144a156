// Stand-in for the Bukkit API (org.bukkit.block.data.BlockData): the state of a block, from 1.13 on.
package org.bukkit.block.data;

public interface BlockData {
}
