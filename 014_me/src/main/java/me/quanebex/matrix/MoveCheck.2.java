package me.quanebex.matrix;
import java.util.Collections;
import java.util.List;

import me.quanebex.matrix.nms.NMSVisitor;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.util.Vector;

/*
 * Per-move checks of a larger class, covering duplicate positions, collision and
 * flight state, setbacks and the final move bookkeeping.
 * Declared in another part of this class:
 *   private boolean check(PlayerMoveEvent event, Location from, Location to, PlayerMoveState currentMove)
 */
public class MoveCheck extends AbstractCheck {
    private static final List<String> elytraNames = Collections.singletonList("elytra");
    private static final List<String> riptideNames;
    private static int cancelThreshold;
    private static boolean applyDamage;
    private static boolean allowSetbackToVoid;
    private static boolean allowBpeBridge;
    private int pendingCheckTicks = 0;
    private int collisionTicks = 0;
    private int airTicks = 0;
    private int flightGraceTicks = 0;
    private int noclipCounter;
    private double lastDistance;
    private int ignoreMoveTicks;
    private Vector lastVelocity;
    private boolean cancelMove = false;
    private boolean needsCorrection = false;
    private int ignoreFlags = 0;
    private final BoundedList<PositionKey> duplicatedPositions = new BoundedList<>(15);

    public void onMove0(final PlayerMoveEvent event, final Location from, final Location to, final boolean fromGround, final boolean toGround) {
        final Player player = event.getPlayer();
        final MoveRecorder moveDataRecorder = this.getPlayerData().getMoveRecorder();
        // An unchanged position that was queued for ignoring is consumed and skipped
        if (this.ignoreFlags > 0 && fromGround == toGround && from.distanceSquared(to) == 0.0) {
            final PositionKey dupTo = new PositionKey(to.getX(), to.getY(), to.getZ());
            if (this.duplicatedPositions.contains(dupTo)) {
                this.duplicatedPositions.remove(dupTo);
                --this.ignoreFlags;
                return;
            }
        }
        final MovementData movementData = this.getPlayerData().getMovementData();
        final PreparedData preparedData = movementData.controller;
        final GameMode gameMode = player.getGameMode();
        final CollisionCache collisionCache = preparedData.getCollisionCache();
        final NMSVisitor visitor = Matrix.getInstance().getNmsManager().getVisitor();
        if (ToggleCommand.noClip) {
            Bukkit.broadcastMessage("§7[§6Collision§7] §a" + collisionCache.toString());
        }
        boolean ignoreMoveCheck;
        // The grace counters are read before they are decremented below, so a counter of 1 still
        // exempts this move.
        if (player.isFlying() || this.flightGraceTicks > 0 || player.isDead() || player.isSleeping() || this.ignoreMoveTicks > 0 || (gameMode != GameMode.SURVIVAL && gameMode != GameMode.ADVENTURE) || player.isInsideVehicle() || collisionCache.hasCollision() || collisionCache.containsAny(new Material[]{BlockMaterials.getCobweb()}) || PlayerUtil2.isExempt(player)) {
            ignoreMoveCheck = true;
        } else {
            ignoreMoveCheck = false;
        }
        if (this.ignoreMoveTicks > 0) {
            --this.ignoreMoveTicks;
        }
        if (this.flightGraceTicks > 0) {
            --this.flightGraceTicks;
        }
        // Touching a collision restarts the 20-tick window and clears the air-tick count.
        // Otherwise the window counts down to zero.
        if (collisionCache.hasCollision()) {
            this.collisionTicks = 20;
            this.airTicks = 0;
        } else if (this.collisionTicks > 0) {
            --this.collisionTicks;
        }
        final PlayerMoveState moveData = PlayerMoveState.fromEvent(event, fromGround, toGround, ignoreMoveCheck, visitor.getMovementSpeedAttributeValue(player), player.isSneaking(), player.isSprinting(), PlayerUtil2.toEffectMap(player.getActivePotionEffects()));
        movementData.distance = moveData.getHorizontalDist();
        if (ignoreMoveCheck && player.isInsideVehicle()) {
            moveData.getTags().add("vehicle");
        }
        // A movement-speed attribute above 0.4 skips the move checks.
        if (moveData.getSpeedAttribute() > 0.4f) {
            ignoreMoveCheck = true;
        }
        // Gliding and gravity are only queried when the minor version is above 8.
        if (ServerVersion.getMinor() > 8) {
            if (!ignoreMoveCheck && player.isGliding()) {
                ignoreMoveCheck = true;
                moveData.setTags(MoveCheck.elytraNames);
            }
            if (!player.hasGravity()) {
                ignoreMoveCheck = true;
            }
        }
        // Riptide is only queried on minor version 13 or later. Its tags replace any elytra tags
        // set above.
        if (ServerVersion.getMinor() >= 13 && player.isRiptiding()) {
            ignoreMoveCheck = true;
            moveData.setTags(MoveCheck.riptideNames);
        }
        moveData.setIgnoreMoveCheck(ignoreMoveCheck);
        if (ToggleCommand.notify) {
            player.sendMessage("§7[§6Move§7] move: " + FormatUtil.formatVector(to.toVector().subtract(from.toVector())) + ", speed: " + NumberUtils.format(moveData.getHorizontalDist()) + ", att: " + moveData.getSpeedAttribute() + ", ground: " + FormatUtil.formatGround(fromGround, toGround) + ", yaw/pitch: " + MathUtil2.yawDelta(to.getYaw(), from.getYaw()) + "," + Math.abs(to.getPitch() - from.getPitch()) + ", to: " + NumberUtils.format(to.getY()) + ", col_ent: " + BlockUtil.getCollidingEntities(from) + ", y: " + from.getY() + "->" + to.getY());
        }
        if (!ignoreMoveCheck) {
            final boolean invalid = this.check(event, from, to, moveData);
            if (invalid) {
                moveData.setInvalid(true);
                // When a correction is already pending and the move exceeds 2 blocks horizontally,
                // the predicted horizontal move is zeroed.
                if (this.needsCorrection && moveData.getHorizontalDist() > 2.0) {
                    moveData.setPrePredictHorizonMove(0.0);
                }
            }
        }
        if (movementData.active) {
            this.cancelMove = true;
            // A move claiming ground while not on ground or a climbable block also forces a
            // correction.
            if (moveData.isToGround() && !PlayerGroundUtils.isOnGround(to) && !BlockUtil.isOnClimbable(to)) {
                this.needsCorrection = true;
            }
        }
        if (movementData.extending) {
            movementData.extending = false;
            this.cancelMove = true;
            this.needsCorrection = true;
        }
        // A horizontal jump of 10 or more blocks reverts to from and clears all pending setback
        // state. It returns early, so the move is never recorded.
        if (moveData.getHorizontalDist() >= 10.0 && player.getGameMode() != GameMode.SPECTATOR && !player.isInsideVehicle()) {
            this.flag("move.tp", "teleport move: " + NumberUtils.format(moveData.getHorizontalDist()), 35);
            event.setTo(from);
            moveData.setInvalid(true);
            this.cancelMove = false;
            this.needsCorrection = false;
            movementData.active = false;
            return;
        }
        // Pitch outside -90..90 is reset to 0 on a copy of the destination.
        if (Math.abs(to.getPitch()) > 90.0f) {
            final Location dest = event.getTo().clone();
            dest.setPitch(0.0f);
            event.setTo(dest);
            this.flag("move.derp", "pitch derp", 10);
        }
        if (this.pendingCheckTicks > 0) {
            --this.pendingCheckTicks;
            this.cancelMove = true;
            this.needsCorrection = true;
        }
        // A negative threshold disables setbacks entirely. A pending correction forces a setback
        // whatever the pending count.
        if (this.cancelMove && MoveCheck.cancelThreshold >= 0 && (this.getPendingCount() >= MoveCheck.cancelThreshold || this.needsCorrection)) {
            if (MoveCheck.allowSetbackToVoid && PlayerUtil2.isInAir(from) && !PlayerGroundUtils.isOnGround(from) && !BlockUtil.findCollidingEntity(from).isPresent()) {
                if (MoveCheck.applyDamage) {
                    player.damage(5.0);
                }
                // Above y=0 the player is moved to the ground. Below it, the move is simply
                // reverted to from.
                if (to.getY() >= 0.0) {
                    PlayerUtil2.teleportToGround(player);
                } else {
                    event.setTo(from);
                }
            } else if (movementData.location != null && CollisionTracer.isValidSetback(movementData.location, this.getPlayerData())) {
                // The stored location is only reused within 4 blocks of from (4² = 16). Farther
                // away, the move reverts to from.
                if (MathUtil2.distanceSquared(movementData.location, from) <= 16.0) {
                    event.setTo(movementData.location.clone());
                } else {
                    event.setTo(from);
                }
            } else {
                PlayerUtil2.setBack(player, MoveCheck.applyDamage);
            }
        } else if (!moveData.isInvalid()) {
            // The setback point advances only on valid moves that land within 0.3 blocks of
            // ground, or on any exempt move.
            if (moveData.isToGround() && !movementData.active && PlayerGroundUtils.isNearGround(to, 0.30000001192092896)) {
                movementData.location = to.clone();
            }
            if (ignoreMoveCheck) {
                movementData.location = to.clone();
            }
        }
        this.cancelMove = false;
        this.needsCorrection = false;
        movementData.active = false;
        // The recorded move keeps to's coordinates even when a setback above changed the event
        // destination.
        if (!moveData.getTo().equals(event.getTo().toVector())) {
            moveData.setTo(to.toVector());
        }
        moveDataRecorder.record(moveData);
    }

    @Override
    public void onSwitchWorld(final PlayerChangedWorldEvent event) {
        // Clearing the stored location stops a setback from targeting a point in the previous
        // world.
        this.getPlayerData().getMovementData().location = null;
        this.getPlayerData().getMoveRecorder().clear();
        this.getPlayerData().getPositionTracker().reset();
        this.getPlayerData().getMovementData().pistons.getEntries().clear();
    }
}
