/*
 * Flags players whose movement claims ground contact while no real block supports them. Two paths
 * lead to check(): Bukkit move events pass through onMove, which drops exempt states (flying,
 * vehicles, gliding, other game modes, death, swimming), and on 1.8 defers each move by one event.
 * Move packets update the last seen position and onGround flag, and a false-to-true flip on a
 * position packet sets a flag that onTick consumes to run check() on a synthetic event. Block
 * place, break and trapdoor clicks report to the client block manager that hasClientBlocksNearby
 * later queries.
 */
package me.quanebex.matrix;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;

import java.util.Set;
import java.util.stream.Collectors;

import me.quanebex.matrix.compatibility.CompatibleWith;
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

@CompatibleWith
public final class GroundSpoofCheck extends AbstractCheck {

    /**
     * Position and onGround flag from the previous move packet; onPacketReceiving compares each
     * new packet against them before overwriting.
     */
    private double lastX, lastY, lastZ;
    private boolean lastOnGround;

    /**
     * Set from packet handling and cleared by onTick, so each set runs check() at most once, on
     * the next tick.
     */
    private boolean groundCheckPending = false;

    /**
     * TimeUtil timestamps that open grace windows: 2000 ms after gliding, 1500 ms after a long
     * teleport, 500 ms after standing on an entity.
     */
    private long lastGlideTime;
    private long lastTeleportTime;
    private long lastEntityStandTime;

    /**
     * On 1.8 holds the previous move awaiting its check; every exempt branch clears it so a stale
     * move is not checked later.
     */
    private PlayerMoveEvent pendingMoveEvent = null;

    /**
     * Last arm swing, read by onPlace to decide whether a placed block is reported.
     */
    private long lastArmSwingTime;

    public GroundSpoofCheck(final PlayerData playerData) {
        super(playerData);
        setCheckType(CheckType.MOVE);
    }

    @CompatibleWith
    @Override
    public void onMove(final PlayerMoveEvent moveEvent, final Location from, final Location to) {
        final Player player = moveEvent.getPlayer();

        // Creative + Spectator players can walk on air
        // In minecraft 1.8.8 Flying Player will always fail check
        if (player.isFlying()) {
            pendingMoveEvent = null;
            return;
        }

        if (player.isInsideVehicle()) {
            pendingMoveEvent = null;
            return;
        }

        // Gliding is queried only on minor version 9 or later, and each gliding move refreshes
        // lastGlideTime.
        if (ServerVersion.getMinorVersion() >= 9 && player.isGliding()) {
            pendingMoveEvent = null;
            lastGlideTime = TimeUtil.currentTime();
            return;
        }

        // Example: glide seen at 10000 ms, move at 11500 ms gives 1500 < 2000, so the move is
        // skipped.
        if (TimeUtil.currentTime() - lastGlideTime < 2000L) {
            pendingMoveEvent = null;
            return;
        }

        if (player.getGameMode() != GameMode.SURVIVAL
                && player.getGameMode() != GameMode.ADVENTURE) {
            pendingMoveEvent = null;
            return;
        }

        // Dead
        if (player.isDead()) {
            pendingMoveEvent = null;
            return;
        }

        // Swimming
        if (ServerVersion.getMinorVersion() >= 13 && player.isSwimming()) {
            pendingMoveEvent = null;
            return;
        }

        // Ground state is taken from the player now, not from the event being checked.
        final boolean toGround = PlayerUtil2.isOnGround(player);

        // On 1.8 the previous move is checked one event later
        if (ServerVersion.getMinorVersion() == 8) {
            // The move stored by the previous call is checked with the current call's ground
            // state, then replaced by this move with a cloned target.
            if (pendingMoveEvent != null) {
                check(player, pendingMoveEvent, toGround);
            }
            pendingMoveEvent = new PlayerMoveEvent(player, moveEvent.getFrom(), moveEvent.getTo().clone());
            return;
        }

        check(player, moveEvent, toGround);
    }

    @CompatibleWith
    private void check(final Player player, final PlayerMoveEvent moveEvent, final boolean toGround) {

        // Only moves reported as grounded are examined, and none within 1500 ms of a teleport
        // counted in onTeleport.
        if (!toGround) return;
        if (TimeUtil.currentTime() - lastTeleportTime < 1500L) return;
        if (moveEvent.getTo().getWorld() == null) return;

        final Block toGroundBlock = moveEvent.getTo().getBlock();

        // An air target above a solid, non-liquid block counts as supported and ends the check.
        if (BlockMaterials.isAir(toGroundBlock.getType())) {

            final Block downBlock = toGroundBlock.getRelative(BlockFace.DOWN);
            if (!BlockMaterials.isAir(downBlock.getType()) && downBlock.getType().isSolid() && !downBlock.isLiquid()) {
                return;
            }
        }

        final PlayerData playerData = getPlayerData();

        final MovementData movementData = playerData.getMovementData();
        // The movement vector appears only in the flag message.
        final Vector diff = moveEvent.getTo().toVector().subtract(moveEvent.getFrom().toVector());

        // Collision against the player's data decides real ground; when it holds, nothing is
        // flagged.
        final boolean realGround = PlayerGroundUtils.collidesWithData(moveEvent.getTo(), playerData);

        if (!realGround) {

            boolean cheatGroundSpoof = false;

            String groundSpoofType = null;

            final Location to = moveEvent.getTo();

            boolean b4 = false;

            // Fake ground at the middle of the block in the air
            for (final Block block : BlockUtil.blocksAround(to)) {
                if (BlockMaterials.isAir(block.getType())) continue;
                if (CollisionUtil.hasCollision(block)) continue;

                if (CollisionUtil.intersects(block, to)) {
                    b4 = true;
                    break;
                }
            }

            // Only when no such block exists and no exempt material is present does the move count
            // as an air spoof.
            if (!b4 && canCheckGroundSpoof(to)) {
                groundSpoofType = "air";
                cheatGroundSpoof = true;
            }

            if (!cheatGroundSpoof) return;

            // Check near client side blocks: Fake Turtle/Stair underwater
            if (hasClientBlocksNearby(moveEvent.getTo())) return;

            // Climbable
            if (BlockUtil.isClimbableAt(moveEvent.getTo())) return;

            boolean isUnderEntity = false;

            // Riding? Using Boat on player? etc...
            if (BlockUtil.hasEntityBelow(moveEvent.getTo())) {
                isUnderEntity = true;
                lastEntityStandTime = TimeUtil.currentTime();
            }

            final ChunkLoadTracker chunkLoadTracker = Matrix.getInstance().getChunkLoadTracker();
            final Chunk chunk = to.getChunk();

            final long expiredTime;

            // Running Server Lagg
            if (MathUtil.getTps() < 18) {
                expiredTime = 15000L;

            } else {
                expiredTime = 10000L;
            }

            final boolean inTimeWhenChunkLoad = chunkLoadTracker.wasRecentlyLoaded(chunk, expiredTime);

            // Create Entity Under Him, Player (er.. must be high ping) will still in the air, Then will walk onto a entity
            if (isUnderEntity) return;

            // Chunk Loading
            if (inTimeWhenChunkLoad) return;

            // in 500ms after he stands on entity, he will fly
            if (TimeUtil.currentTime() - lastEntityStandTime <= 500L) return;

            // Reference comparison: true when from and to are the same object, as in the event
            // built by handleGround.
            final boolean fromEqualsTo = moveEvent.getTo() == moveEvent.getFrom();

            // When tryFlag returns true the player is rolled back at the target and the movement
            // data is marked spoofed.
            if (tryFlag("move.gf", "ground spoof (expect: " + FormatUtil.formatEvent(moveEvent) + ", move: " + FormatUtil.formatVector(diff) + ", at: " + FormatUtil.formatLocation(moveEvent.getTo()) + ", type: " + groundSpoofType + ", pkt: " + fromEqualsTo + ")", 5)) {
                BlockUtil.rollbackAt(moveEvent.getTo());
                movementData.spoofed = true;
            }
        }
    }

    /**
     * Returns false when the location holds scaffolding (1.14+), web (1.12+), lava or powder snow
     * (1.17+); true otherwise.
     */
    private static boolean canCheckGroundSpoof(final Location location) {

        if (ServerVersion.getMinorVersion() >= 14 && BlockUtil.hasMaterial(location, Material.SCAFFOLDING)) {
            return false;
        }

        if (ServerVersion.getMinorVersion() >= 12 && BlockUtil.isWebAt(location)) {
            return false;
        }

        if (BlockUtil.hasMaterial(location, Material.LAVA)) {
            return false;
        }

        if (ServerVersion.getMinorVersion() >= 17 && BlockUtil.hasMaterial(location, Material.POWDER_SNOW)) {
            return false;
        }

        return true;
    }

    /**
     * Gathers nearby blocks known to the client block manager and reports true when the location's
     * X and Z fall inside any of them.
     */
    private boolean hasClientBlocksNearby(final Location location) {
        final ClientBlockManager clientBlockManager = Matrix.getInstance().getClientBlockManager();

        final Set<Block> boatBlocks = BlockUtil.nearbyBlocks(location)
                .filter(clientBlockManager::isClientBlock)
                .collect(Collectors.toSet());

        for (final Block boatBlock : boatBlocks) {
            if (inBlockXZBox(boatBlock, location.toVector())) return true;
        }
        return false;
    }

    /**
     * Bounds are strict: for a block at x=5 only 5 < x < 6 matches, so a position exactly on an
     * edge is outside.
     */
    private static boolean inBlockXZBox(final Block block, final Vector vector) {
        return vector.getX() > block.getX() && vector.getZ() > block.getZ()
                && vector.getX() < block.getX() + 1 && vector.getZ() < block.getZ() + 1;
    }

    @CompatibleWith
    @Override
    public boolean onPacketReceiving(final PacketType packetType, final PacketContainer packetContainer) {
        // The returned flag tells the caller to cancel the packet.
        boolean cancelPacket = false;
        if (PacketSender.isMovePacket(packetType)) {
            // Reads the first boolean as onGround and the first three doubles as x, y, z.
            final boolean onGround = packetContainer.getBooleans().read(0);
            final double x = packetContainer.getDoubles().read(0);
            final double y = packetContainer.getDoubles().read(1);
            final double z = packetContainer.getDoubles().read(2);

            // Grounded position packets with unchanged X and Z and a rise under 0.001 are
            // cancelled: lastY 64.0 and y 64.0005 match.
            if (packetType == PacketType.Play.Client.POSITION && onGround) {
                if (x == lastX && z == lastZ && y > lastY && y < lastY + 0.001) {
                    cancelPacket = true;
                    flag("move.gf", "illegal packets | x: " + x + " y: " + y + " z: " + z + " | tag: gf-mod", 10);
                }
            }

            final double diffY = Math.abs(y - lastY);

            // A false-to-true ground flip on a position packet schedules check() for the next
            // tick.
            if (onGround && !lastOnGround && PacketSender.isPositionPacket(packetType)) {
                this.groundCheckPending = true;
            }

            // Stored after the comparisons above, so those always see the previous packet.
            lastX = x;
            lastY = y;
            lastZ = z;
            lastOnGround = onGround;
        }
        return cancelPacket;
    }

    /*
     * Run on next server tick
     * So the player position will be updated
     */
    @CompatibleWith
    @Override
    public void onTick() {
        if (groundCheckPending) {
            groundCheckPending = false;
            final Player player = getPlayerData().getPlayer();

            final Location location = player.getLocation().clone();

            // Locations failing LocationUtil.isSafe are skipped; the pending flag is already
            // cleared.
            if (!LocationUtil.isSafe(location)) return;

            handleGround(player, location);
        }
    }

    private void handleGround(final Player player, final Location location) {
        // The same location serves as from and to, giving a zero movement vector in the flag
        // message.
        final PlayerMoveEvent pmvEvent = new PlayerMoveEvent(player, location, location);

        check(player, pmvEvent, true);
    }

    @Override
    public void onRespawn(final PlayerRespawnEvent event) {
        final PlayerData playerData = getPlayerData();
        final MovementData movementData = playerData.getMovementData();

        // Respawn drops the shared pending position and the deferred 1.8 move.
        movementData.pendingPosition = null;
        pendingMoveEvent = null;
    }

    @Override
    public void onTeleport(final PlayerTeleportEvent teleportEvent) {

        // just hack for 1.8.8 're spigot
        if (ServerVersion.getMinorVersion() == 8
                && teleportEvent.getCause() == PlayerTeleportEvent.TeleportCause.PLUGIN) {
            pendingMoveEvent = null;
        }

        // Big Distance? it may be anti-cheat teleport?
        final double teleportDistance = MathUtil2.manhattanHorizontalDistance(teleportEvent.getFrom(), teleportEvent.getTo());

        if (teleportDistance > 20) {
            lastTeleportTime = TimeUtil.currentTime();
        }
    }

    @Override
    public void onInteractBlock(final PlayerInteractEvent interactEvent) {
        // Only right-clicks on trapdoors are reported as block changes.
        if (interactEvent.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        if (interactEvent.getClickedBlock() == null) return;

        if (!BlockMaterials.isTrapdoor(interactEvent.getClickedBlock().getType()))
            return;

        final Block block = interactEvent.getClickedBlock();
        final ClientBlockManager clientBlockManager = Matrix.getInstance().getClientBlockManager();

        clientBlockManager.onBlockChange(interactEvent.getPlayer().getWorld(), block.getX(), block.getY(), block.getZ());
    }

    @Override
    public void onBreak(final BlockBreakEvent blockBreakEvent) {
        final Block block = blockBreakEvent.getBlock();
        final ClientBlockManager clientBlockManager = Matrix.getInstance().getClientBlockManager();

        clientBlockManager.onBlockChange(blockBreakEvent.getPlayer().getWorld(), block.getX(), block.getY(), block.getZ());
    }

    @Override
    public void onPlace(final BlockPlaceEvent blockPlaceEvent) {
        final Block block = blockPlaceEvent.getBlock();
        final Player player = blockPlaceEvent.getPlayer();

        // Placements at the same location as the block placed against are not reported.
        if (block.getLocation().equals(blockPlaceEvent.getBlockAgainst().getLocation())) return;

        // A placement is not reported when no swing occurred in the last 1000 ms and the player is
        // suspended with no blocks below.
        if (TimeUtil.currentTime() - lastArmSwingTime > 1000L
                && BlockUtil.isSuspended(player.getLocation())
                && !BlockUtil.hasBlocksBelow(player.getLocation())) {
            return;
        }

        final ClientBlockManager clientBlockManager = Matrix.getInstance().getClientBlockManager();

        clientBlockManager.onBlockChange(blockPlaceEvent.getPlayer().getWorld(), block.getX(), block.getY(), block.getZ());
    }

    @Override
    public void onArmSwing(final PlayerAnimationEvent animationEvent) {
        lastArmSwingTime = TimeUtil.currentTime();
    }
}
