/*
 * Flags players whose movement says they are on the ground where the server finds nothing to stand
 * on. Move events pass through the exemption filters in onMove and then reach check. On 1.8
 * servers check runs one event late, on a stored copy of the previous move. Position packets that
 * go from air to ground set a pending flag, and onTick turns that flag into a check at the
 * player's current location. The teleport, interact, break, place and arm-swing handlers record
 * timestamps or register blocks with the shared client block manager, which check consults to skip
 * spots near those blocks.
 */
package me.quanebex.matrix;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;

import java.util.Set;
import java.util.stream.Collectors;

import me.quanebex.matrix.compatibility.CompatibilityMarker;

import org.bukkit.Chunk;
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

@CompatibilityMarker
/**
 * 地面欺骗检测
 */
public final class GroundSpoofCheck extends AbstractCheck {

    // Stored values for ground packet checks.
    private double lastX, lastY, lastZ;
    private boolean lastOnGround;
    /**
     * Set by the packet handler on an air-to-ground position packet and cleared by onTick, so each
     * transition is checked at most once.
     */
    private boolean groundCheckPending = false;

    private long lastGroundTime, lastTeleportTime, lastEntityGroundTime;
    /**
     * Holds the previous move on 1.8 servers; null means no move is queued. Every exemption in
     * onMove clears it so that a move from before the exemption is never checked later.
     */
    private PlayerMoveEvent pendingMoveEvent = null;
    private long lastArmSwingTime;

    /**
     * Each instance holds the state of the one player whose PlayerData it is given.
     */
    public GroundSpoofCheck(PlayerData playerData) {
        super(playerData);
        setCheckType(CheckType.MOVE);
    }

    @CompatibilityMarker
    @Override
    public void onMove(final PlayerMoveEvent event, final Location from, final Location to) {

        final Player player = event.getPlayer();

        if (player.isFlying()) {
            pendingMoveEvent = null;
            return;
        }
        if (player.isInsideVehicle()) {
            pendingMoveEvent = null;
            return;
        }
        // Gliding also refreshes lastGroundTime, so the 2000 window below keeps exempting moves
        // for a while after gliding stops.
        if (ServerVersion.getMinorVersion() >= 9 && player.isGliding()) {
            pendingMoveEvent = null;
            lastGroundTime = TimeUtil.now();
            return;
        }

        // In the shown code lastGroundTime is written only by the gliding branch, so this is a
        // grace period after gliding.
        if (TimeUtil.now() - lastGroundTime < 2000) {
            pendingMoveEvent = null;
            return;
        }

        if (!(player.getGameMode() == GameMode.SURVIVAL || player.getGameMode() == GameMode.ADVENTURE)) {
            pendingMoveEvent = null;
            return;
        }

        if (player.isDead()) {
            pendingMoveEvent = null;
            return;
        }

        if (ServerVersion.getMinorVersion() >= 13 && player.isSwimming()) {
            pendingMoveEvent = null;
            return;
        }


        final boolean toGround = player.isOnGround();

        // On 1.8 the previous event is checked with the current ground flag, and then this one is
        // stored. For moves A then B: at B, A is checked, then B is queued. The cloned target
        // keeps later changes to the live event out of the stored copy.
        if (ServerVersion.getMinorVersion() == 8) {
            if (pendingMoveEvent != null) {
                check(player, pendingMoveEvent, toGround);
            }
            pendingMoveEvent = new PlayerMoveEvent(player, event.getFrom(), event.getTo().clone());
        } else {
            check(player, event, toGround);
        }

    }

    @CompatibilityMarker
    private void check(Player player, PlayerMoveEvent moveEvent, boolean toGround) {
        // Only check when the player claims to be on ground
        if (!toGround) {
            return;
        }

        // Exemption - Teleport
        if (TimeUtil.now() - lastTeleportTime < 1500) {
            return;
        }

        // Exemption - World Changed
        if (moveEvent.getTo().getWorld() == null) {
            return;
        }

        // Skip when standing in air above a solid, non-liquid block
        final Block toBlock = moveEvent.getTo().getBlock();
        // Standing in an air block right above a solid, non-liquid block counts as real ground,
        // and the move is not checked.
        if (MaterialTypes.isAir(toBlock.getType())) {
            Block rel = toBlock.getRelative(BlockFace.DOWN);
            if (!MaterialTypes.isAir(rel.getType()) && rel.getType().isSolid() && !rel.isLiquid()) {
                return;
            }
        }

        // Get player data
        final PlayerData playerData = getPlayerData();
        final PlayerData movementData = playerData;

        // Get values
        final Vector m = moveEvent.getTo().toVector().subtract(moveEvent.getFrom().toVector());

        // is the player actually on the ground?
        final boolean realGround = CollisionUtil.canStepUpWithData(moveEvent.getTo(), playerData);

        // Determine if u should be on the ground
        if (!realGround) {

            final Location loc = moveEvent.getTo();

            boolean cheatGF = false;
            String type = null;

            // Check for standable blocks outside of variable range from the location
            boolean hasSurroundingGround = false;
            // Air blocks and blocks without collision are skipped, and the first remaining block
            // the location stands on counts as ground.
            for (Block block : PlayerEnvironment.getSurroundingBlocks(loc)) {
                if (MaterialTypes.isAir(block.getType())) {
                    continue;
                }
                if (BlockBoxes.hasNoCollision(block)) {
                    continue;
                }

                if (BlockBoxes.isStandingOnBlock(block, loc)) {
                    hasSurroundingGround = true;
                    break;
                }
            }
            if (!hasSurroundingGround) {
                if (canCheckGroundSpoof(loc)) {
                    cheatGF = true;
                    type = "";
                }
            }

            if (cheatGF) {
                // Think data is not found in cache and player actually has on ground near them?
                if (hasClientBlocksNearby(moveEvent.getTo())) {
                    return;
                }

                if (PlayerEnvironment.hasHazardInRange(moveEvent.getTo())) {
                    return;
                }

                boolean hasGroundSpoofMitigation = false;
                // Refreshing lastEntityGroundTime here keeps the 500 test below skipping moves for
                // a short time after the player leaves the boat or shulker.
                if (PlayerEnvironment.isNearBoatOrShulker(moveEvent.getTo())) {
                    hasGroundSpoofMitigation = true;
                    lastEntityGroundTime = TimeUtil.now();
                }

                // Check if location is a frequently loaded chunk.
                ChunkManager chunkManager = Matrix.getInstance().getChunkManager();
                Chunk chunk = loc.getChunk();

                // A slower server widens the window: 15000 when TPS is below 18, otherwise 10000.
                boolean isSpammedChunk = chunkManager.isRecentlyLoaded(chunk, TpsMonitor.getTps() < 18.0 ? 15000L : 10000L);
                if (hasGroundSpoofMitigation || isSpammedChunk) {
                    return;
                }

                if (!(TimeUtil.now() - lastEntityGroundTime > 500)) {
                    return;
                }

                // A ground spoof adds weight 5, half the weight of the packet pattern in
                // onPacketReceiving.
                flag("move.gf", "ground spoof (" +
                        "expect: " + VectorFormat.formatEvent(moveEvent) +
                        ", move: " + VectorFormat.formatVector(m) +
                        "" + VectorFormat.formatLocation(moveEvent.getTo()) +
                        ", type: " + type + "" +
                        (moveEvent.getTo() == moveEvent.getFrom()) +
                        ")", 5);

                PlayerEnvironment.updateBlocksAround(moveEvent.getTo());

                movementData.setFlagged(true);

            }
        }
    }

    /**
     * Returns false near scaffolding (1.14+), special support (1.12+), lava, or powder snow
     * (1.17+). Each version test comes first, so a newer Material constant is only read when its
     * gate passes.
     */
    private static boolean canCheckGroundSpoof(final Location location) {
        if (ServerVersion.getMinorVersion() >= 14 && PlayerEnvironment.isMaterialNear(location, Material.SCAFFOLDING)) {
            return false;
        }
        if (ServerVersion.getMinorVersion() >= 12) {
            if (PlayerEnvironment.hasSpecialSupport(location)) {
                return false;
            }
        }
        if (PlayerEnvironment.isMaterialNear(location, Material.LAVA)) {
            return false;
        }
        return ServerVersion.getMinorVersion() < 17 || !PlayerEnvironment.isMaterialNear(location, Material.POWDER_SNOW);
    }


    /**
     * True only if the location's X and Z fall inside the column of a nearby block that the client
     * block manager contains.
     */
    private boolean hasClientBlocksNearby(final Location location) {
        ClientBlockManager manager = Matrix.getInstance().getClientBlockManager();
        Set<Block> clientBlocks = PlayerEnvironment.getBlocksAround(location)
                .filter(manager::containsBlock)
                .collect(Collectors.toSet());
        for (Block block : clientBlocks) {
            if (inBlockXZBox(block, location.toVector())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The bounds are strict. For a block at x=5, pos x 5.0 or 6.0 is outside and 5.5 is inside; Z
     * is tested the same way.
     */
    private static boolean inBlockXZBox(final Block block, final Vector pos) {
        return pos.getX() > block.getX() && pos.getZ() > block.getZ()
                && pos.getX() < block.getX() + 1 && pos.getZ() < block.getZ() + 1;
    }

    @CompatibilityMarker
    @Override
    public boolean onPacketReceiving(PacketType packetType, PacketContainer packetContainer) {

        boolean isCancel = false;
        if (PacketSender.isFlyingPacket(packetType)) {

            final boolean onGround = packetContainer.getBooleans().read(0);

            final double x = packetContainer.getDoubles().read(0);
            final double y = packetContainer.getDoubles().read(1);
            final double z = packetContainer.getDoubles().read(2);

            { // 检测多发包 gf-bot
                // Catches an on-ground position packet with the same X and Z whose Y rises by less
                // than 0.001. For example, lastY 64.0 and y 64.0005 is cancelled and flagged with
                // weight 10.
                if (packetType == PacketType.Play.Client.POSITION) {
                    if (onGround) {
                        if (x == lastX) {
                            if (z == lastZ) {
                                if (y > lastY) {
                                    if (y < lastY + 0.001) {
                                        isCancel = true;
                                        flag("move.gf", "illegal packets | x: " + x + "" + y + "" + z + " | tag: gf-mod", 10);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // 检测多发包
            Math.abs(y - lastY);
            // Only an air-to-ground change carried by a position packet queues a check; onTick
            // performs it.
            if (onGround && !lastOnGround) {
                if (PacketSender.isPositionPacket(packetType)) {
                    groundCheckPending = true;
                }
            }

            // The last values are updated after the comparisons, so the next packet is compared
            // with this one.
            lastX = x;
            lastY = y;
            lastZ = z;
            lastOnGround = onGround;
        }
        return isCancel;

    }

    @CompatibilityMarker
    @Override
    public void onTick() {
        if (groundCheckPending) {
            // The flag is cleared before checking, so each pending check runs once.
            groundCheckPending = false;

            final Player player = getPlayerData().getPlayer();
            final Location location = player.getLocation().clone();

            if (BadPacketsMovementCheck.isValidLocation(location)) {
                handleGround(player, location);
            }
        }
    }

    private void handleGround(Player player, Location location) {
        // From and to are the same location, so the move vector is zero and check uses the forced
        // true ground flag.
        check(player, new PlayerMoveEvent(player, location, location), true);
    }

    @Override
    public void onRespawn(PlayerRespawnEvent event) {
        final PlayerData playerData = getPlayerData();
        final PlayerData movementData = playerData;
        // Clears the stored location and the queued 1.8 move, so a move from before death is never
        // checked after respawn.
        movementData.setLocation(null);
        pendingMoveEvent = null;
    }

    @Override
    public void onTeleport(final PlayerTeleportEvent event) {
        // On 1.8 a plugin teleport drops the queued move, so the move from before the teleport is
        // not checked.
        if (ServerVersion.getMinorVersion() == 8) {
            if (event.getCause() == PlayerTeleportEvent.TeleportCause.PLUGIN) {
                pendingMoveEvent = null;
            }
        }
        // Only XZ jumps above 20 (Manhattan) start the 1500 teleport exemption; moving from (0,0)
        // to (15,10) gives 25, which qualifies.
        if (LocationUtil3.manhattanDistanceXZ(event.getFrom(), event.getTo()) > 20.0) {
            lastTeleportTime = TimeUtil.now();
        }
    }

    @Override
    public void onInteractBlock(final PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }

        if (event.getClickedBlock() == null) {
            return;
        }

        // Only right-clicked trapdoors are registered, which lets hasClientBlocksNearby skip
        // checks over them.
        if (!MaterialTypes.isTrapdoor(event.getClickedBlock().getType())) {
            return;
        }

        final Block block = event.getClickedBlock();
        final ClientBlockManager cacheBlockManager = Matrix.getInstance().getClientBlockManager();
        cacheBlockManager.addBlockAt(event.getPlayer().getWorld(), block.getX(), block.getY(), block.getZ());
    }

    @Override
    public void onBreak(final BlockBreakEvent event) {
        final Block block = event.getBlock();
        final ClientBlockManager cacheBlockManager = Matrix.getInstance().getClientBlockManager();
        // Every broken block is registered, so a player still standing where it was is not
        // flagged.
        cacheBlockManager.addBlockAt(event.getPlayer().getWorld(), block.getX(), block.getY(), block.getZ());

    }

    @Override
    public void onPlace(final BlockPlaceEvent event) {
        Block b = event.getBlock();
        Player p = event.getPlayer();
        // A place event whose block matches the clicked block's location is not registered.
        if (b.getLocation().equals(event.getBlockAgainst().getLocation())) {
            return;
        }

        // Without a recent arm swing, skip tracking when the player's
        // location is stuck but has no solid support.
        if (TimeUtil.now() - lastArmSwingTime > 1000) {
            if (PlayerEnvironment.isStuckAtLocation(p.getLocation())) {
                if (!PlayerEnvironment.isSolidSupport(p.getLocation())) {
                    return;
                }
            }
        }

        final ClientBlockManager cacheBlockManager = Matrix.getInstance().getClientBlockManager();
        cacheBlockManager.addBlockAt(event.getPlayer().getWorld(), b.getX(), b.getY(), b.getZ());
    }

    @Override
    public void onArmSwing(PlayerAnimationEvent animationEvent) {
        // The recorded time feeds the 1000 window in onPlace.
        lastArmSwingTime = TimeUtil.now();
    }
}
