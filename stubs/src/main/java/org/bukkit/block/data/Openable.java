// Stand-in for the Bukkit API (org.bukkit.block.data.Openable): block data of what opens (doors, trapdoors, gates).
package org.bukkit.block.data;

public interface Openable extends BlockData {
    boolean isOpen();
}
