/*
 * Checks each player's movement as it arrives. Every move is snapshotted into a PlayerMoveState
 * and passed to check unless an exemption applies, such as flying, non-survival modes, vehicles,
 * collisions, cobwebs, gliding, riptide, a high speed attribute or no gravity. The result then
 * drives cancellation or setback. Instance fields keep per-player counters and per-move flags
 * across calls. Static fields hold configuration written by loadConfig and shared by every
 * instance. A processed move ends by clearing the per-move flags and recording the snapshot. Ticks
 * clear the ground cache periodically, and world changes drop stored setback and history.
 */
package me.quanebex.matrix;

import java.util.Collections;
import java.util.List;
import me.quanebex.matrix.nms.NMSVisitor;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.util.Vector;

/**
 * 移动检测
 */
public class MoveCheck extends AbstractCheck {

    private final RingBuffer<Long> recentTimes = new RingBuffer<>(Long.class, 5);

    /**
     * While positive, each processed move decrements this and forces a cancel with correction.
     */
    private int pendingCheckTicks = 0;
    private int fallFixCounter;
    private int tickCounter;

    /**
     * Reset to 20 on every move that has a collision and counted down by one on each move without
     * one.
     */
    private int collisionTicks = 0;
    private int airTicks = 0;
    private long lastElytraToggle;
    /**
     * While positive, moves are exempt; decremented once per processed move, after the exemption
     * is decided.
     */
    private int flightGraceTicks = 0;
    private double buffer = 0;
    private int noclipCounter;
    private int airTicks2;
    private int groundTicks = 0;
    private double lastDistance;
    private long lastTimestamp;
    private int ignoreMoveTicks;
    private long firstTime;
    private long lastCheckTime;

    private Vector lastVelocity;
    private long lastAckTime;
    /**
     * Per-move flags that onMove0 sets and then clears before returning on every path except the
     * consumed-duplicate skip.
     */
    private boolean cancelMove = false;
    private boolean needsCorrection = false;
    /**
     * Number of queued duplicate positions still allowed to suppress a move; increaseIgnoreFlags
     * caps it at 15, and each matched duplicate consumes one.
     */
    private int ignoreFlags = 0;
    private long ignoreUntil = 0;

    private final BoundedList<PositionKey> duplicatedPositions = new BoundedList<>(15);

    public interface CheckTags {
        String JUMP = "jump";
        String STEP = "step";
        String SLIME = "slime";
        String COLLISION_FALL = "collision_fall";
        String FALL_FIX = "fall_fix";
        String PLACE_FLOAT = "place_float";
        String PLACE_JUMP = "place_jump";
        String EDGE_FIX = "edge_fix";
        String VELOCITY = "velocity";
        String TELEPORT = "teleport";
        String COLLISION = "collision";
        String HOR_JUMP_FIX = "hor_jump_fix";
    }

    private static int globalFlag;
    /**
     * Replaces the move's tag list when the player is gliding.
     */
    private static final List<String> elytraNames = Collections.singletonList("elytra");

    static {
        setGlobalFlag(52);
    }

    private static final List<String> riptideNames = Collections.singletonList("riptide");
    /**
     * Pending count at which a flagged move is cancelled; a negative configured value turns the
     * cancel branch off entirely, because the condition requires it to be at least zero.
     */
    private static int cancelThreshold = 30;
    private static boolean applyDamage;
    private static boolean checkNoslow;
    private static boolean allowSetbackToVoid;
    private static boolean strictKbHandling;
    private static boolean highJumpCheck = true;
    private static boolean groundSpoofCheck = true;
    private static boolean badJumpsCheck = true;
    private static boolean airAccelEnabled = true;
    private static boolean airMdfEnabled = true;
    private static boolean stepEnabled = true;
    private static boolean allowBpeBridge;

    /**
     * Seeds lastLocation with a copy of the current location so the first move has a reference
     * point; skipped when player data, move data or the player is null.
     */
    public MoveCheck(PlayerData playerData) {
        super(playerData);
        setCheckType(CheckType.MOVE);

        if (getPlayerData() != null) {
            if (getPlayerData().getMoveData() == null) return;
            if (getPlayerData().getPlayer() == null) return;
            getPlayerData().getMoveData().lastLocation = getPlayerData().getPlayer().getLocation().clone();
        }
    }

    /**
     * Always reports synchronous handling.
     */
    @Deprecated
    public static boolean isAsync() {
        return false;
    }

    /**
     * Turns a horizontal motion and a yaw into forward and strafe input signs. For example, with
     * yaw 0 the look vector is (0,0,1): motion (0,0,1) gives angle 0 and {1,0}. Motion (1,0,1)
     * gives angle 45, and a cross product of -0.707, so the result is {1,-1}. Motion shorter than
     * 0.01 gives {0,0}, and angles not within 5 degrees of a listed value leave both components 0.
     */
    private static int[] reverse(float yaw, double x, double z) {
        Vector move = new Vector(x, 0, z);
        if (move.length() < 0.01f) return new int[]{0, 0};
        move.normalize();

        Vector look = new Vector(-Math.sin(Math.toRadians(yaw)), 0, Math.cos(Math.toRadians(yaw)));
        double angle = Math.toDegrees(look.angle(move));

        int forward = 0;
        int strafe = 0;
        if (near(angle, 0) || near(angle, 45) || near(angle, 360)) forward = 1;
        else if (near(angle, 180) || near(angle, 135)) forward = -1;

        if (near(angle, 45) || near(angle, 135) || near(angle, 90)) {
            // 叉积符号决定左右方向
            double crossProduct = look.getX() * move.getZ() - look.getZ() * move.getX();
            strafe = crossProduct > 0 ? 1 : -1;
        }

        return new int[]{forward, strafe};
    }

    /**
     * Exclusive tolerance of 5 degrees.
     */
    private static boolean near(double angle, double standard) {
        return Math.abs(angle - standard) < 5;
    }

    /**
     * Inclusive tolerance of 0.01 between the actual and predicted vertical values.
     */
    private static boolean isValidMove(double vertical, double prediction) {
        return Math.abs(vertical - prediction) <= 0.01;
    }

    @Override
    public void loadConfig() {
        // Writes static fields, so the most recent load applies to all players. If the
        // force_setback_situations section is absent, its six switches keep their previous values,
        // which start as true.
        cancelThreshold = getConfigSection().getInt("cancel_vl", 30);
        applyDamage = getConfigSection().getBoolean("apply_damage", true);
        checkNoslow = getConfigSection().getBoolean("check_noslow", true);
        allowSetbackToVoid = getConfigSection().getBoolean("allow_setback_to_void", true);
        strictKbHandling = getConfigSection().getBoolean("strict_kb_handling", false);
        allowBpeBridge = getConfigSection().getBoolean("allow_bpe_bridge", false);
        ConfigurationSection situations = getConfigSection().getConfigurationSection("force_setback_situations");
        if (situations != null) {
            highJumpCheck = situations.getBoolean("high_jump", true);
            groundSpoofCheck = situations.getBoolean("ground_spoof_jump", true);
            badJumpsCheck = situations.getBoolean("bad_jumps", true);
            airAccelEnabled = situations.getBoolean("air_accel", true);
            airMdfEnabled = situations.getBoolean("air_mdf", true);
            stepEnabled = situations.getBoolean("step", true);
        }
    }

    /**
     * Increments the ignore-flag counter, capped at 15
     */
    public void increaseIgnoreFlags() {
        ignoreFlags++;
        if (ignoreFlags > 15) ignoreFlags = 15;
    }

    /**
     * 添加重复位置
     */
    public void addDuplicatedPosition(PositionKey duplicatePosition) {
        duplicatedPositions.add(duplicatePosition);
    }

    @Override
    public void onTick() {
        // 每 23 tick 清理一次
        if (++tickCounter >= 23) {
            // The counter is pre-incremented, so the ground cache is cleared on every 23rd tick.
            tickCounter = 0;
            getPlayerData().getGroundCache().clear();
        }
    }

    @Override
    public void onMove(PlayerMoveEvent event, Location from, Location to) {
        Player player = event.getPlayer();

        boolean fromGround = PlayerUtil2.isOnGround(player);
        // The source ground state comes from the live player, while the destination uses the
        // ground cache that onTick clears periodically.
        boolean toGround = getPlayerData().getGroundCache().isOnGround(to);
        onMove0(event, from, to, fromGround, toGround);
    }

    public void onMove0(final PlayerMoveEvent event, final Location from, final Location to, final boolean fromGround, final boolean toGround) {
        final Player player = event.getPlayer();
        final MoveRecorder moveDataRecorder = this.getPlayerData().getMoveRecorder();
        // An unchanged position that was queued for ignoring is consumed and skipped
        if (this.ignoreFlags > 0 && fromGround == toGround && from.distanceSquared(to) == 0.0) {
            // A matching key is removed together with one ignore flag, so each queued duplicate
            // suppresses exactly one move; if nothing matches, the move is processed normally.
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
        if (player.isFlying() || this.flightGraceTicks > 0 || player.isDead() || player.isSleeping() || this.ignoreMoveTicks > 0 || (gameMode != GameMode.SURVIVAL && gameMode != GameMode.ADVENTURE) || player.isInsideVehicle() || collisionCache.hasCollision() || collisionCache.containsAny(new Material[]{BlockMaterials.getCobweb()}) || PlayerUtil2.isExempt(player)) {
            ignoreMoveCheck = true;
        } else {
            ignoreMoveCheck = false;
        }
        // Decremented after the exemption is computed, so a value of 1 still exempts the current
        // move.
        if (this.ignoreMoveTicks > 0) {
            --this.ignoreMoveTicks;
        }
        if (this.flightGraceTicks > 0) {
            --this.flightGraceTicks;
        }
        if (collisionCache.hasCollision()) {
            this.collisionTicks = 20;
            this.airTicks = 0;
        } else if (this.collisionTicks > 0) {
            --this.collisionTicks;
        }
        // The snapshot takes the ignore decision made so far; later overrides are stored into it
        // with setIgnoreMoveCheck.
        final PlayerMoveState moveData = PlayerMoveState.fromEvent(event, fromGround, toGround, ignoreMoveCheck, visitor.getMovementSpeedAttributeValue(player), player.isSneaking(), player.isSprinting(), PlayerUtil2.toEffectMap(player.getActivePotionEffects()));
        movementData.distance = moveData.getHorizontalDist();
        // The vehicle tag is added only when the move is already exempt.
        if (ignoreMoveCheck && player.isInsideVehicle()) {
            moveData.getTags().add("vehicle");
        }
        if (moveData.getSpeedAttribute() > 0.4f) {
            ignoreMoveCheck = true;
        }
        // Gliding and gravity are queried only above minor version 8, and riptide only from 13.
        // setTags replaces the whole tag list with a singleton.
        if (ServerVersion.getMinor() > 8) {
            if (!ignoreMoveCheck && player.isGliding()) {
                ignoreMoveCheck = true;
                moveData.setTags(MoveCheck.elytraNames);
            }
            if (!player.hasGravity()) {
                ignoreMoveCheck = true;
            }
        }
        if (ServerVersion.getMinor() >= 13 && player.isRiptiding()) {
            ignoreMoveCheck = true;
            moveData.setTags(MoveCheck.riptideNames);
        }
        moveData.setIgnoreMoveCheck(ignoreMoveCheck);
        if (ToggleCommand.notify) {
            player.sendMessage("§7[§6Move§7] move: " + FormatUtil.formatVector(to.toVector().subtract(from.toVector())) + ", speed: " + NumberUtils.format(moveData.getHorizontalDist()) + ", att: " + moveData.getSpeedAttribute() + ", ground: " + FormatUtil.formatGround(fromGround, toGround) + ", yaw/pitch: " + MathUtil2.yawDelta(to.getYaw(), from.getYaw()) + "," + Math.abs(to.getPitch() - from.getPitch()) + ", to: " + NumberUtils.format(to.getY()) + ", col_ent: " + BlockUtil.getCollidingEntities(from) + ", y: " + from.getY() + "->" + to.getY());
        }
        if (!ignoreMoveCheck) {
            // When a correction is already pending and the invalid move covers more than 2 blocks
            // horizontally, the predicted horizontal move is zeroed.
            final boolean invalid = this.check(event, from, to, moveData);
            if (invalid) {
                moveData.setInvalid(true);
                if (this.needsCorrection && moveData.getHorizontalDist() > 2.0) {
                    moveData.setPrePredictHorizonMove(0.0);
                }
            }
        }
        if (movementData.active) {
            this.cancelMove = true;
            // Correction is also required when the move claims ground but the destination is
            // neither on ground nor on a climbable block.
            if (moveData.isToGround() && !PlayerGroundUtils.isOnGround(to) && !BlockUtil.isOnClimbable(to)) {
                this.needsCorrection = true;
            }
        }
        // A one-shot request: it is consumed here and forces a cancel with correction.
        if (movementData.extending) {
            movementData.extending = false;
            this.cancelMove = true;
            this.needsCorrection = true;
        }
        // A horizontal jump of 10 blocks or more (for example 12) is flagged with weight 35 and
        // sent back to from. Its flags are cleared and it returns before recording, so this move
        // never enters the recorder.
        if (moveData.getHorizontalDist() >= 10.0 && player.getGameMode() != GameMode.SPECTATOR && !player.isInsideVehicle()) {
            this.flag("move.tp", "teleport move: " + NumberUtils.format(moveData.getHorizontalDist()), 35);
            event.setTo(from);
            moveData.setInvalid(true);
            this.cancelMove = false;
            this.needsCorrection = false;
            movementData.active = false;
            return;
        }
        // A pitch beyond ±90 degrees has its destination pitch reset to 0 and is flagged with
        // weight 10.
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
        // For example, with threshold 30, 12 pending and no correction needed, nothing is
        // cancelled; needsCorrection alone is enough to trigger a setback.
        if (this.cancelMove && MoveCheck.cancelThreshold >= 0 && (this.getPendingCount() >= MoveCheck.cancelThreshold || this.needsCorrection)) {
            // A void setback applies only when the source is airborne with no ground and no
            // colliding entity. It deals 5 damage if enabled, then teleports to the ground above y
            // 0 and otherwise sends the player back to from.
            if (MoveCheck.allowSetbackToVoid && PlayerUtil2.isInAir(from) && !PlayerGroundUtils.isOnGround(from) && !BlockUtil.findCollidingEntity(from).isPresent()) {
                if (MoveCheck.applyDamage) {
                    player.damage(5.0);
                }
                if (to.getY() >= 0.0) {
                    PlayerUtil2.teleportToGround(player);
                } else {
                    event.setTo(from);
                }
            } else if (movementData.location != null && CollisionTracer.isValidSetback(movementData.location, this.getPlayerData())) {
                // The stored setback is used only within 4 blocks (16 squared) of from; farther
                // away, the move is sent back to from.
                if (MathUtil2.distanceSquared(movementData.location, from) <= 16.0) {
                    event.setTo(movementData.location.clone());
                } else {
                    event.setTo(from);
                }
            } else {
                PlayerUtil2.setBack(player, MoveCheck.applyDamage);
            }
        } else if (!moveData.isInvalid()) {
            // Valid moves refresh the setback location when landing within 0.3 of the ground
            // outside an active state, or whenever the move was exempt.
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
        if (!moveData.getTo().equals(event.getTo().toVector())) {
            moveData.setTo(to.toVector());
        }
        // Recorded for every processed move except teleport-flagged and consumed-duplicate ones.
        moveDataRecorder.record(moveData);
    }

    @Override
    public void onSwitchWorld(final PlayerChangedWorldEvent event) {
        // Clears the setback location, move history, position tracker and piston entries, so data
        // from the old world is not compared against the new one.
        this.getPlayerData().getMovementData().location = null;
        this.getPlayerData().getMoveRecorder().clear();
        this.getPlayerData().getPositionTracker().reset();
        this.getPlayerData().getMovementData().pistons.getEntries().clear();
    }
}
