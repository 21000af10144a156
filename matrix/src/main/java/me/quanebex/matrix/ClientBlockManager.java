/*
 * Keeps a short-lived, thread-unsynchronised set of block positions, keyed by world name and
 * integer coordinates, that callers add and later query. The manager schedules itself as a
 * repeating Bukkit task on construction, and each run drops entries older than 1500 ms. Lookups
 * build a probe entry and rely on equality that ignores creation time.
 */
package me.quanebex.matrix;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.Getter;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.scheduler.BukkitRunnable;

public class ClientBlockManager extends BukkitRunnable {

    // 方块缓存超时事件为 1.5s
    private final Set<RecentBlock> recentBlocks = new HashSet<>();

    public ClientBlockManager(){
        // Starts after 20 ticks and then repeats every 2 ticks, so an entry can survive slightly
        // past its cutoff; the plugin instance must already exist.
        this.runTaskTimer(Matrix.getInstance(), 20L, 2L);
    }

    @Override
    public void run() {
        // Strictly greater than: an entry created at 1000 ms survives at 2500 ms and is removed on
        // the first run after that.
        recentBlocks.removeIf(value -> TimeUtil.now() - value.getCreatedAt() > 1500);
    }


    public void onPacket(PacketContainer packetContainer, PacketType packetType, World world){

    }

    public boolean containsBlock(Block block){
        if(block == null) return false;
        return recentBlocks.contains(new RecentBlock(block.getWorld().getName(), block.getX(), block.getY(), block.getZ()));
    }

    public boolean containsLocation(Location block){
        if(block == null) return false;
        // Uses floored block coordinates, so 10.7 matches block 10; a location without a world
        // throws a NullPointerException.
        return recentBlocks.contains(new RecentBlock(Objects.requireNonNull(block.getWorld()).getName(), block.getBlockX(), block.getBlockY(), block.getBlockZ()));
    }

    public void addBlockAt(World world, int x, int y, int z){
        // Re-adding a stored position keeps the old entry, so its expiry still counts from the
        // first add.
        recentBlocks.add(new RecentBlock(world.getName(), x, y, z));
    }

    public void addLocation(Location location){
        // A missing world throws a NullPointerException carrying worldMessage.
        recentBlocks.add(new RecentBlock(Objects.requireNonNull(location.getWorld(), worldMessage).getName(), location.getBlockX(), location.getBlockY(), location.getBlockZ()));
    }

    public void addBlock(Block block){
        recentBlocks.add(new RecentBlock(block.getWorld().getName(), block.getX(), block.getY(), block.getZ()));
    }

    @Getter
    @EqualsAndHashCode
    private static class RecentBlock{
        private final String worldName;
        private final int x, y, z;
        // Creation time is not part of a block's identity
        @EqualsAndHashCode.Exclude
        private final long createdAt = TimeUtil.now();

        public RecentBlock(String worldName, int x, int y, int z) {
            this.worldName = worldName;
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    private static final String worldMessage;
    static {
        // Decodes the XOR-obfuscated message string
        char[] chars = "".toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            // The key cycles with period 7 over the character index.
            switch (index % 7) {
                case 0:
                    key = 36;
                    break;
                case 1:
                    key = 3;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 6;
                    break;
                case 4:
                    key = 86;
                    break;
                case 5:
                    key = 95;
                    break;
                default:
                    key = 30;
                    break;
            }
            // Each character is XORed with 42 ^ key, so applying the same pass twice restores the
            // input.
            chars[index] = (char) (chars[index] ^ (42 ^ key));
            index++;
        }
        worldMessage = new String(chars).intern();
    }
}
