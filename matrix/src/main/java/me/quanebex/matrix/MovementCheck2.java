/*
 * Detects ground spoofing, where a player's client reports standing on ground with no block
 * holding it up. Move events pass a chain of exemptions and then go to check, except on minor
 * version 8, where each move is held back and checked when the next move arrives. Incoming flying
 * packets flag one pattern of tiny upward steps. They also set groundCheckPending when the ground
 * flag turns on, and onTick then runs check on the player's current location. Block breaks,
 * placements and trapdoor clicks are recorded in the client block manager, so check skips players
 * standing above those columns.
 */
package me.quanebex.matrix;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;

import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.util.Vector;

import me.quanebex.matrix.compatibility.CompatibilityMarker;

@CompatibilityMarker
public final class MovementCheck2 extends AbstractCheck {

    /**
     * Position and ground flag of the previous flying packet, written on the packet path and
     * compared against the next packet.
     */
    private double lastX, lastY, lastZ;
    private boolean lastOnGround;
    /**
     * Set on the packet path when the ground flag goes from false to true on a position packet;
     * onTick clears it and runs one ground check.
     */
    private boolean groundCheckPending = false;
    private long lastGlideTime;
    /**
     * Only set for teleports whose XZ Manhattan distance is over 20; check ignores moves for 1500
     * ms afterwards.
     */
    private long lastTeleportTime;

    /**
     * Time the player was last near a boat or shulker; a flag needs more than 500 ms since then.
     */
    private long lastStandingEntityTime;
    /**
     * Used only on minor version 8: the previous move, waiting for the next event's ground state.
     * Each exemption clears it so a stale move is never checked later.
     */
    private org.bukkit.event.player.PlayerMoveEvent pendingMoveEvent = null;

    /**
     * Written by onArmSwing and read by onPlace.
     */
    private long lastArmSwingTime;

    public MovementCheck2(PlayerData playerData) {
        super(playerData);
        setCheckType(CheckType.MOVE);
    }

    // ===============================================================
    // ПЕРЕХВАТ ДВИЖЕНИЙ
    // ===============================================================
    @CompatibilityMarker
    @Override
    public void onMove(PlayerMoveEvent event, org.bukkit.Location from, Location to) {
        final Player player = event.getPlayer();
        if(player.isFlying()) {
            pendingMoveEvent = null;
            return;
        }
        if(player.isInsideVehicle()) {
            pendingMoveEvent = null;
            return;
        }
        // isGliding is only called on minor version 9 and above.
        if(ServerVersion.getMinorVersion() >= 9) {
            if(player.isGliding()) {
                pendingMoveEvent = null;
                lastGlideTime = TimeUtil.now();
                return;
            }
        }
        // Moves stay exempt for 2000 ms after the last gliding move.
        if(TimeUtil.now() - lastGlideTime < 2000) {
            pendingMoveEvent = null;
            return;
        }
        if(player.getGameMode() != GameMode.SURVIVAL && player.getGameMode() != GameMode.ADVENTURE) {
            pendingMoveEvent = null;
            return;
        }
        if(player.isDead()) {
            pendingMoveEvent = null;
            return;
        }
        if(ServerVersion.getMinorVersion() >= 13) {
            if(player.isSwimming()) {
                pendingMoveEvent = null;
                return;
            }
        }
        // On version 8 this ground state, taken from the current move, decides whether the
        // previous pending move is checked.
        boolean nextOnGround = PlayerUtil.isOnGround(player);
        if(ServerVersion.getMinorVersion() == 8) {
            // On 1.8 the move is checked one event later
            if(pendingMoveEvent != null) {
                check(player, pendingMoveEvent, nextOnGround);
            }
            // The destination is cloned so the stored event keeps its own copy; the origin is
            // stored as it is.
            pendingMoveEvent = new org.bukkit.event.player.PlayerMoveEvent(player, event.getFrom(), event.getTo().clone());
        } else {
            check(player, event, nextOnGround);
        }
    }

    @CompatibilityMarker
    private void check(Player player, org.bukkit.event.player.PlayerMoveEvent moveEvent, boolean nextOnGround) {
        // Only moves that end on ground are examined, so the player must claim ground for a flag.
        if(!nextOnGround) return;
        if(TimeUtil.now() - lastTeleportTime < 1500) return;
        if(moveEvent.getTo().getWorld() == null) return;

        // If the block at the feet is air but the block under it is solid and not liquid, the
        // player is normally supported.
        Block blockBelow = moveEvent.getTo().getBlock();
        if(MaterialTypes.isAir(blockBelow.getType())) {
            Block secondBelow = blockBelow.getRelative(BlockFace.DOWN);
            if(!MaterialTypes.isAir(secondBelow.getType()) && secondBelow.getType().isSolid() && !secondBelow.isLiquid()) {
                return;
            }
        }

        PlayerData data = getPlayerData();
        PlayerData moveData = data;
        Vector move = moveEvent.getTo().toVector().subtract(moveEvent.getFrom().toVector());
        boolean dataGround = LocationChecker.isCollidingWithBlockData(moveEvent.getTo(), data);

        if(dataGround) {
            return;
        } else {
            boolean standing = false;
            String collType = null;
            org.bukkit.Location to = moveEvent.getTo();
            boolean surrounding = false;

            // Any colliding, non-air block around the destination that the player stands on counts
            // as support and ends the scan.
            for(Block block : PlayerEnvironment.getSurroundingBlocks(to)) {
                if(MaterialTypes.isAir(block.getType())) continue;
                if(BlockBoxes.hasNoCollision(block)) continue;
                if(BlockBoxes.isStandingOnBlock(block, to)) {
                    surrounding = true;
                    break;
                }
            }
            // standing means no supporting block was found and no exempt material is near;
            // collType then records "air".
            if(!surrounding && canCheckGroundSpoof(to)) {
                standing = true;
                collType = "air";
            }

            // A tracked client block whose column holds the player's X and Z also cancels the
            // check.
            if(!standing || hasClientBlocksNearby(moveEvent.getTo())) {
                return;
            }
            if(PlayerEnvironment.hasHazardInRange(moveEvent.getTo())) {
                return;
            }

            boolean standingOnEntity = false;
            if(PlayerEnvironment.isNearBoatOrShulker(moveEvent.getTo())) {
                standingOnEntity = true;
                lastStandingEntityTime = TimeUtil.now();
            }
            // Longer grace period after chunk loads while the server is lagging
            boolean chunkLoadingSpeed = Matrix.getInstance().getChunkManager()
                    .isRecentlyLoaded(to.getChunk(),
                            TpsMonitor.getTps() < 18.0 ? 15000L : 10000L);
            if(standing && !standingOnEntity && !chunkLoadingSpeed && TimeUtil.now() - lastStandingEntityTime > 500) {
                // Compares references, so it is true for the synthetic events from handleGround,
                // which pass one location object as both origin and destination.
                boolean packet = moveEvent.getTo() == moveEvent.getFrom();
                // Flags with weight 5; the result tells whether the flag went through.
                boolean flagged = flagIfAllowed("move.gf",
                        "ground spoof (expect: " + VectorFormat.formatEvent(moveEvent)
                                + ", move: " + VectorFormat.formatVector(move)
                                + ", at: " + VectorFormat.formatLocation(moveEvent.getTo())
                                + ", type: " + collType
                                + ", pkt: " + packet + ")",
                        5);

                // After a flag, the blocks around the player are refreshed and the player data is
                // marked flagged.
                if(flagged) {
                    PlayerEnvironment.updateBlocksAround(moveEvent.getTo());
                    moveData.setFlagged(true);
                }
            }
        }
    }

    /**
     * Returns false near scaffolding, special support, lava or powder snow; each version guard
     * keeps that material from being used on servers before its version.
     */
    private static boolean canCheckGroundSpoof(org.bukkit.Location to) {
        if(ServerVersion.getMinorVersion() >= 14 && PlayerEnvironment.isMaterialNear(to, Material.SCAFFOLDING)) {
            return false;
        }
        if(ServerVersion.getMinorVersion() >= 12 && PlayerEnvironment.hasSpecialSupport(to)) {
            return false;
        }
        if(PlayerEnvironment.isMaterialNear(to, Material.LAVA)) {
            return false;
        }
        if(ServerVersion.getMinorVersion() >= 17 && PlayerEnvironment.isMaterialNear(to, Material.POWDER_SNOW)) {
            return false;
        }
        return true;
    }

    private boolean hasClientBlocksNearby(org.bukkit.Location location) {
        ClientBlockManager cbm = Matrix.getInstance().getClientBlockManager();
        // Keeps only the blocks around the location that the client block manager tracks.
        Set<Block> nearbyClientBlocks = PlayerEnvironment.getBlocksAround(location)
                .filter(cbm::containsBlock)
                .collect(Collectors.toSet());
        for(Block block : nearbyClientBlocks) {
            if(inBlockXZBox(block, location.toVector())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Strict bounds: for a block at x=5, a position at x=5.0 or 6.0 is outside and 5.5 is inside.
     * Y is never compared.
     */
    private static boolean inBlockXZBox(Block block, Vector vector) {
        if(!(vector.getX() > block.getX())) return false;
        if(!(vector.getZ() > block.getZ())) return false;
        if(!(vector.getX() < block.getX() + 1)) return false;
        if(!(vector.getZ() < block.getZ() + 1)) return false;
        return true;
    }

    // ===============================================================
    // ПЕРЕХВАТ ГЕЙМПЛЕЙ ДЛЯ ПОИСКА ФЕЙКС ПАКЕТОВ
    // ===============================================================
    @CompatibilityMarker
    @Override
    public boolean onPacketReceiving(PacketType packetType, PacketContainer packetContainer) {
        boolean cancel = false;
        if(PacketSender.isFlyingPacket(packetType)) {
            // Reads the ground flag from boolean field 0 and x, y, z from double fields 0 to 2.
            boolean ground = packetContainer.getBooleans().read(0);
            double currX = packetContainer.getDoubles().read(0);
            double currY = packetContainer.getDoubles().read(1);
            double currZ = packetContainer.getDoubles().read(2);
            // Cancels and flags with weight 10 a position packet that claims ground with unchanged
            // X and Z and a Y rise above 0 but below 0.001; from lastY 64.0, a Y of 64.0005 flags
            // and 64.001 does not.
            if(packetType == PacketType.Play.Client.POSITION && ground
                    && currX == lastX && currZ == lastZ
                    && currY > lastY && currY < lastY + 0.001) {
                cancel = true;
                flag("move.gf", "illegal packets | x: " + currX + " y: " + currY + " z: " + currZ + " | tag: gf-mod", 10);
            }
            Math.abs(currY - lastY);
            // Only a false-to-true ground change on a position packet queues a ground check.
            if(ground && !lastOnGround && PacketSender.isPositionPacket(packetType)) {
                groundCheckPending = true;
            }
            // Updated after the comparisons so the next packet is measured against this one.
            lastX = currX;
            lastY = currY;
            lastZ = currZ;
            lastOnGround = ground;
        }
        return cancel;
    }

    @CompatibilityMarker
    @Override
    public void onTick() {
        // The pending request runs at most once per tick and is cleared first.
        if(groundCheckPending) {
            groundCheckPending = false;
            Player player = getPlayerData().getPlayer();
            org.bukkit.Location location = player.getLocation().clone();
            if(BadPacketsMovementCheck.isValidLocation(location)) {
                handleGround(player, location);
            }
        }
    }

    private void handleGround(Player player, org.bukkit.Location location) {
        // Origin and destination are the same location, so the move vector is zero and pkt reports
        // true.
        org.bukkit.event.player.PlayerMoveEvent ev = new org.bukkit.event.player.PlayerMoveEvent(player, location, location);
        // Passing true for ground skips the first gate of check, while the teleport grace and
        // support tests still apply.
        check(player, ev, true);
    }

    @Override
    public void onRespawn(PlayerRespawnEvent event) {
        getPlayerData().setLocation(null);
    }

    @Override
    public void onTeleport(PlayerTeleportEvent event) {
        // On version 8 a plugin teleport drops the held move so the position before the teleport
        // is not checked.
        if(ServerVersion.getMinorVersion() == 8 && event.getCause() == PlayerTeleportEvent.TeleportCause.PLUGIN) {
            pendingMoveEvent = null;
        }
        if(LocationUtil3.manhattanDistanceXZ(event.getFrom(), event.getTo()) > 20.0) {
            lastTeleportTime = TimeUtil.now();
        }
    }

    @Override
    public void onInteractBlock(PlayerInteractEvent event) {
        // Only right-clicks on trapdoors are recorded as client blocks.
        if(event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        if(event.getClickedBlock() == null) return;
        if(!MaterialTypes.isTrapdoor(event.getClickedBlock().getType())) return;

        final Block b = event.getClickedBlock();
        Matrix.getInstance().getClientBlockManager().addBlockAt(event.getPlayer().getWorld(), b.getX(), b.getY(), b.getZ());
    }

    @Override
    public void onBreak(BlockBreakEvent event) {
        final Block b = event.getBlock();
        // Broken block positions are recorded so check does not flag players above them.
        Matrix.getInstance().getClientBlockManager().addBlockAt(event.getPlayer().getWorld(), b.getX(), b.getY(), b.getZ());
    }

    @Override
    public void onPlace(BlockPlaceEvent event) {
        Block b = event.getBlock();
        Player player = event.getPlayer();
        // Placements whose block has the same location as the block placed against are not
        // recorded.
        if(b.getLocation().equals(event.getBlockAgainst().getLocation())) return;

        // Without a recent arm swing, a placement while floating and unsupported is not tracked
        if(TimeUtil.now() - lastArmSwingTime > 1000) {
            if(PlayerEnvironment.isStuckAtLocation(player.getLocation())) {
                if(!PlayerEnvironment.isSolidSupport(player.getLocation())) {
                    return;
                }
            }
        }

        // The placed block is recorded so check skips players standing above it.
        Matrix.getInstance().getClientBlockManager().addBlockAt(event.getPlayer().getWorld(), b.getX(), b.getY(), b.getZ());
    }

    @Override
    public void onArmSwing(PlayerAnimationEvent e) {
        lastArmSwingTime = TimeUtil.now();
    }
}
