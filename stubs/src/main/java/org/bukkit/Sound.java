// Stand-in for the Bukkit API (org.bukkit.Sound): the sounds of the 1.12 server that the configs name.
package org.bukkit;

public enum Sound {
    BLOCK_STONE_BREAK,
    BLOCK_STONE_PLACE
}
