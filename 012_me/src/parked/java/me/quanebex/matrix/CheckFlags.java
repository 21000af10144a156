/*
 * Judges each player move against a predicted vertical and horizontal motion, flags moves that go
 * beyond it and sets the player back. onMove reads the ground state at both ends and passes it to
 * onMove0. onMove0 decides whether the move is exempt and runs check on moves that are not. It
 * then applies pending, forced or resync setbacks, picks a setback target and pushes the MoveData
 * onto the player's MoveHistory, where it becomes the "past move" for the next call. check
 * compares the vertical distance with a gravity prediction that many situational tags can
 * override, and the horizontal distance with a budget carried over from the previous move;
 * repeated excess builds up a decaying buffer. The event hooks set timestamps and grace counters
 * that later moves read, and loadConfig fills static settings that every instance shares.
 */
package me.quanebex.matrix;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import matrix.CheckException;
import me.quanebex.matrix.nms.NMSVisitor;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

/**
 * Movement check: records each move, flags invalid ones and sets the player back.
 */
public class CheckFlags extends Check {

    /**
     * Replaces the move's whole tag list when the player is gliding; the next check reads "elytra"
     * from the past move so that a large exempt move does not get the capped horizontal budget.
     */
    private static final List<String> ELYTRA_TAGS = Collections.singletonList("elytra");

    /**
     * Assigned to a riptiding move in the same way, so the following move's exemption path treats
     * it like gliding.
     */
    private static final List<String> RIPTIDE_TAGS = Collections.singletonList("riptide");

    /**
     * Setbacks need at least this violation level unless a forced invalid move is pending; a
     * negative value turns off every setback in onMove0.
     */
    private static int cancelThreshold;

    /**
     * When true, the void setback deals 5 damage and PlayerUtil.setBack is told to apply damage;
     * it stays false until loadConfig runs.
     */
    private static boolean applyDamage;

    /**
     * Enables the reduced horizontal limit while a hand is raised or the player is sneaking.
     */
    private static boolean checkNoslow;

    /**
     * Allows setting a player back by pulling them down or cancelling the move, instead of
     * teleporting them to the last ground location.
     */
    private static boolean allowSetbackToVoid;

    /**
     * When true, the velocity boost is added to the horizontal allowance only on moves tagged
     * "velocity"; otherwise it is also added within 1500 ms of taking entity damage.
     */
    private static boolean legacyVelocity;

    /**
     * Forces a setback when a jump rises above getJumpSpeed; like the flags below, it defaults to
     * true in the static block and is read from force_setback_situations.
     */
    private static boolean highJump;

    /**
     * Forces a setback when a move is tagged both "jump" and "ground_spoof".
     */
    private static boolean groundSpoofCheck;

    private static boolean badJumps;

    /**
     * Forces a setback when an airborne move rises faster than the previous move without collision
     * or levitation.
     */
    private static boolean airAccel;

    /**
     * Forces a setback for an unpredicted rise that starts over a slab while both this move and
     * the previous one are in the air.
     */
    private static boolean airFlag;

    /**
     * Forces a setback for any invalid vertical move of at least one block while no velocity is
     * active.
     */
    private static boolean bigVerticalCheck;

    /**
     * When true, vertical mismatches under one block that start on a half block are excused.
     */
    private static boolean allowBpeBridge;

    /**
     * Timestamps of the last five invalid moves; when the ring is full and every entry is within
     * 10 s of now, a setback is forced whatever the buffer holds.
     */
    private final RingBuffer<Long> recentTimes = new RingBuffer<>(Long.class, 5);

    /**
     * Count of following moves that onMove0 forces into a setback; set to 5 when the air-strafe
     * buffer overflows.
     */
    private int resyncTicks = 0;

    /**
     * Consecutive "fall_fix" tolerances, capped at 3; cleared on any move that is on the ground or
     * rising.
     */
    private int fallFixCount;

    /**
     * Counts ticks, not moves; every 23 ticks it restarts and the player's ground cache is
     * cleared.
     */
    private int recentAirTicks;

    /**
     * Set to 20 on each move whose snapshot reports a collision and counted down on moves without
     * one; while positive, small airborne falls may get the "water_fix" tolerance.
     */
    private int collisionGraceTicks = 0;

    /**
     * Reset to zero whenever the collision snapshot reports a collision.
     */
    private int collisionCounter = 0;

    /**
     * Time elytra gliding last stopped; within 1500 ms invalid moves are partly excused.
     */
    private long lastGlideStop;

    /**
     * Moves to exempt after levitation ends, set from ping so that late levitation packets are not
     * judged.
     */
    private int jumpTicks = 0;

    private double verticalSpeed = 0.0D;

    private int lastDeltaSum;

    /**
     * Counts moves over the noslow limit, decreasing by one on moves under it; at 6 the horizontal
     * verdict fails and a sneaking player is unsneaked.
     */
    private int noslowTicks;

    private int fallTicks = 0;

    /**
     * Running error against the levitation prediction; it grows by each mismatch over 0.025, is
     * clamped to 0.75 and decays by 0.01 on good moves.
     */
    private double levitationDistance;

    /**
     * Time of the last move made under levitation; for 1000 ms after it, moves over the horizontal
     * budget get 0.25 plus the velocity boost.
     */
    private long lastCheckTime;

    /**
     * Moves to exempt after flight is enabled (4) or a fish event fires (10); it is counted down
     * once per move.
     */
    private int flightGrace;

    /**
     * Time of the last entity damage, used to grant knockback allowance when strict handling is
     * off.
     */
    private long lastDamageTime;

    private Vector lastVelocity;

    /**
     * Time of the last ender pearl teleport; for 1000 ms afterwards, mismatches within set limits
     * are excused as "pearl_fix".
     */
    private long lastFlyTime;

    /**
     * Set when this move should lead to a setback in onMove0; cleared at the end of every move.
     */
    private boolean flagged = false;

    /**
     * Forces a setback regardless of the violation level; check's local variable of the same name
     * is separate and only reports the verdict.
     */
    private boolean invalidMove = false;

    /**
     * Credits that excuse invalid moves linked to block placement; one is used up for each invalid
     * move.
     */
    private int ignoreFlagCount = 0;

    private long lastDuplicateTime = 0L;

    /**
     * Recent positions reported as duplicated; an invalid move that starts at one of them is
     * excused while ignore credits remain.
     */
    private final BoundedDeque<PositionSnapshot> duplicatedPositions = new BoundedDeque<>(10);

    private static String debugInfo;

    private static boolean liquidEnabled;

    private static boolean collisionEnabled;

    private int moveCounter;

    private Vector lastVector;

    /**
     * Count of "water_fix" tolerances, allowed up to 5 until the player is on the ground again.
     */
    private int waterFixCount = 0;

    /**
     * Violation buffer shared by both axes: clean moves lower it by 0.075 with a cap of 2.5, and
     * vertical excess raises it up to 10.
     */
    private double buffer = 0.0D;

    /**
     * Consecutive moves with exactly the same horizontal distance above 0.11; two or more in the
     * air make the move count as "noclip".
     */
    private int noclipTicks;

    /**
     * Air-strafe buffer: +4 per bad strafe and −1 per clean eligible move, capped at 10; above 5
     * the move is cancelled.
     */
    private int strafeBuffer = 0;

    /**
     * Destination of the last teleport; the first move that lands exactly on it is accepted and
     * clears it.
     */
    private Vector teleportTarget;

    /**
     * Time of the last "jump_small" tolerance, which is given at most once every 500 ms.
     */
    private long lastSmallJumpTime = 0L;

    static {
        // Defaults in place before loadConfig; applyDamage, checkNoslow, allowSetbackToVoid,
        // legacyVelocity and allowBpeBridge stay false until it runs.
        setDebugPrefix((String) null);
        cancelThreshold = 30;
        highJump = true;
        groundSpoofCheck = true;
        badJumps = true;
        airAccel = true;
        airFlag = true;
        bigVerticalCheck = true;
    }

    /**
     * Reports that this check runs synchronously.
     */
    @Deprecated
    public static boolean isAsync() {
        return false;
    }

    /**
     * Registers as a movement check and seeds lastLocation with a clone of the current location,
     * so later changes to the player's location do not change it; each link of the chain is
     * null-checked first.
     */
    public CheckFlags(PlayerData playerData) {
        super(playerData);
        setCheckType(CheckType.MOVE);
        if (getPlayerData() != null)
            if (getPlayerData().getMovementData() != null)
                if (getPlayerData().getPlayer() != null)
                    getPlayerData().getMovementData().lastLocation = getPlayerData().getPlayer().getLocation().clone();
    }

    // Derives the forward/strafe input from the yaw and the horizontal motion.
    private static int[] reverse(float yaw, double x, double z) {
        // Horizontal motion shorter than about 0.01 counts as no input at all.
        Vector move = new Vector(x, 0.0D, z);
        if (move.length() < 0.009999999776482582D)
            return new int[] { 0, 0 };
        move.normalize();
        // Unit look vector for the yaw, using the game's convention where yaw 0 faces +Z; for
        // example, yaw 90 gives (−1, 0, 0).
        Vector look = new Vector(-Math.sin(Math.toRadians(yaw)), 0.0D, Math.cos(Math.toRadians(yaw)));
        // Vector.angle yields 0 to 180 degrees, so the sign of the offset comes from the cross
        // product below.
        double angle = Math.toDegrees(look.angle(move));
        int forward = 0;
        // Within 5° of straight ahead or a forward diagonal counts as forward and within 5° of
        // behind or a back diagonal as backward; an angle such as 60° yields no input on either
        // axis.
        if (near(angle, 0.0D) || near(angle, 45.0D) || near(angle, 360.0D)) {
            forward = 1;
        } else if (near(angle, 180.0D) || near(angle, 135.0D)) {
            forward = -1;
        }
        int strafe = 0;
        if (near(angle, 45.0D) || near(angle, 135.0D) || near(angle, 90.0D)) {
            // The sign of the Y part of look × move tells the side: with yaw 0 and motion (1, 0,
            // 0) the value is 0·0 − 1·1 = −1, so strafe is −1.
            double crossProduct = look.getX() * move.getZ() - look.getZ() * move.getX();
            strafe = (crossProduct > 0.0D) ? 1 : -1;
        }
        return new int[] { forward, strafe };
    }

    /**
     * True when the angle is strictly less than 5 degrees from the reference.
     */
    private static boolean near(double angle, double standard) {
        return (Math.abs(angle - standard) < 5.0D);
    }

    /**
     * Tolerance of 0.01 inclusive; it is symmetric, so the order of the arguments does not matter
     * (0.42 against 0.415 passes).
     */
    private static boolean isValidMove(double vertical, double prediction) {
        return (Math.abs(vertical - prediction) <= 0.01D);
    }

    @Override
    public void loadConfig() {
        // Values are static, so the last load applies to every player's instance; when the
        // force_setback_situations section is missing, the six flags below keep their previous
        // values.
        cancelThreshold = getConfig().getInt("cancel_vl", 30);
        applyDamage = getConfig().getBoolean("apply_damage", true);
        checkNoslow = getConfig().getBoolean("check_noslow", true);
        allowSetbackToVoid = getConfig().getBoolean("allow_setback_to_void", true);
        legacyVelocity = getConfig().getBoolean("strict_kb_handling", false);
        allowBpeBridge = getConfig().getBoolean("allow_bpe_bridge", false);
        ConfigurationSection section = getConfig().getConfigurationSection("force_setback_situations");
        if (section != null) {
            highJump = section.getBoolean("high_jump", true);
            groundSpoofCheck = section.getBoolean("ground_spoof_jump", true);
            badJumps = section.getBoolean("bad_jumps", true);
            airAccel = section.getBoolean("air_accel", true);
            airFlag = section.getBoolean("air_mdf", true);
            bigVerticalCheck = section.getBoolean("step", true);
        }
    }

    /**
     * Adds one credit but never holds more than 10.
     */
    public void increaseIgnoreFlags() {
        this.ignoreFlagCount++;
        if (this.ignoreFlagCount > 10)
            this.ignoreFlagCount = 10;
    }

    /**
     * Stored in a deque bounded to 10 entries and compared with an invalid move's start position
     * in check.
     */
    public void addDuplicatedPosition(PositionSnapshot duplicatePosition) {
        this.duplicatedPositions.add(duplicatePosition);
    }

    @Override
    public void onTick() {
        // The loop body runs at most once per tick, since the counter is reset inside it.
        this.recentAirTicks++;
        while (this.recentAirTicks >= 23) {
            this.recentAirTicks = 0;
            (getPlayerData().getGroundCache()).clear();
        }
    }

    @Override
    public void onMove(PlayerMoveEvent event, Location from, Location to) {
        // The start state comes from the player's own ground flag, while the end state comes from
        // the ground cache at the destination.
        Player player = event.getPlayer();
        boolean fromGround = PlayerUtil.isOnGround(player);
        boolean toGround = (getPlayerData().getGroundCache()).isOnGround(to);
        onMove0(event, from, to, fromGround, toGround);
    }

    public void onMove0(PlayerMoveEvent event, Location from, Location to, boolean fromGround, boolean toGround) {
        // Ground flags arrive as parameters, so callers can supply them directly instead of going
        // through onMove.
        final Player player = event.getPlayer();
        final MoveHistory moveHistory = getPlayerData().getMoveHistory();
        final MovementData movementData = getPlayerData().getMovementData();
        final MoveResult preparedData = movementData.preparedData;
        final GameMode gameMode = player.getGameMode();
        final MoveSnapshot collisionCache = preparedData.getSnapshot();
        final NMSVisitor nmsVisitor = Matrix.getInstance().getNmsManager().getVisitor();

        // Debug: broadcast the collision cache
        if (ToggleCommand.nuke) {
            Bukkit.broadcastMessage("§7[§6Collision§7] §a" + collisionCache.toString());
        }

        // Check if this move should be ignored
        boolean ignoreMove = true;
        // Flying or any listed condition leaves the move exempt; only a survival or adventure
        // player outside every exception is checked. The grace counters are read here before they
        // are counted down.
        if (!player.isFlying()) {
            if (jumpTicks > 0) {
            } else if (player.isDead()) {
            } else if (player.isSleeping()) {
            } else if (flightGrace > 0) {
            } else if (!(gameMode == GameMode.SURVIVAL) && !(gameMode == GameMode.ADVENTURE)) {
            } else if (player.isInsideVehicle()) {
            } else if (collisionCache.hasCollision()) {
            } else if (collisionCache.containsAny(new Material[]{MaterialUtils.getCobweb()})) {
            } else {
                ignoreMove = false;
            }
        }

        // Counting down after the test means a grace of 4 exempts exactly four moves: 4, 3, 2 and
        // 1 are all positive when read.
        if (flightGrace > 0) flightGrace--;
        if (jumpTicks > 0) jumpTicks--;

        //check collision
        if (collisionCache.hasCollision()) {
            // Each colliding move restarts the 20-move window that check uses for its water
            // tolerance.
            collisionGraceTicks = 20;
            collisionCounter = 0;
        } else {
            if (collisionGraceTicks > 0) {
                collisionGraceTicks--;
            }
        }

        //Construct move data
        MoveData moveData = MoveData.fromEvent(event, fromGround, toGround, ignoreMove, nmsVisitor.getMovementSpeedAttributeValue(player), player.isSneaking(), player.isSprinting(), PlayerUtil.mapEffects(player.getActivePotionEffects()));
        // Publishes the horizontal distance on the shared movement data before any verdict.
        movementData.horizontalSpeed = moveData.getHorizontalDist();
        // Past moves tagged "vehicle" are excluded from check's exemption path, so leaving a
        // vehicle is judged normally.
        if (ignoreMove && player.isInsideVehicle()) moveData.getTags().add("vehicle");

        // Large vertical moves are ignored
        if (moveData.getVerticalDist() > 0.4f) {
            // Rises above 0.4 blocks are exempt; the exemption is recorded on the move at
            // setIgnoreMoveCheck below, after MoveData was built.
            ignoreMove = true;
        }

        // Check if player is using elytra or gliding
        if (ServerVersion.getMinorVersion() > 8) {
            // These gliding and gravity tests run only on versions newer than 1.8.
            if (!ignoreMove && player.isGliding()) {
                ignoreMove = true;
                // setTags replaces the list, so a "vehicle" tag added above is dropped for a
                // gliding move.
                moveData.setTags(ELYTRA_TAGS);
            }
            if (!player.hasGravity()) {
                ignoreMove = true;
            }
        }

        // Check if player is using riptide
        if (ServerVersion.getMinorVersion() >= 13 && player.isRiptiding()) {
            ignoreMove = true;
            moveData.setTags(RIPTIDE_TAGS);
        }
        // Stores the final exemption after all the overrides above.
        moveData.setIgnoreMoveCheck(ignoreMove);
        // Debug output to the moving player only, showing the motion, the rotation change and both
        // ground flags.
        if (ToggleCommand.ghostMode) {
            player.sendMessage("§7[§6Move§7] move: " + LocationFormat.format(to.toVector().subtract(from.toVector()))
                    + ", speed: " + MathUtil.roundToThousandths(moveData.getHorizontalDist())
                    + ", att: " + moveData.getVerticalDist() + ", ground: " + LocationFormat.formatGround(fromGround, toGround)
                    + ", yaw/pitch: " + MathUtils.angleDifference(to.getYaw(), from.getYaw()) + "," + Math.abs(to.getPitch() - from.getPitch())
                    + ", to: "
                    + MathUtil.roundToThousandths(to.getY())
                    + ", col_ent: " + BlockUtil.countCollidingEntities(from)
                    + ", y: " + from.getY() + "->" + to.getY()
            );
        }


        // If not ignoring this move
        if (!ignoreMove) {
            // True when check found either axis invalid; check may also have set flagged and the
            // invalidMove field.
            boolean result = check(event, from, to, moveData);

            // Check set back
            if (result) {
                // Marking the move invalid keeps it from becoming the last ground location below.
                moveData.setInvalid(true);

                if (invalidMove) {
                    // For a forced setback after a move over 2 blocks, the carried horizontal
                    // budget is zeroed, so the next move is judged as starting from rest.
                    if (moveData.getHorizontalDist() > 2.0) {
                        moveData.setPrePredictHorizonMove(0.0);
                    }
                }
            }
        }


        // Pending flag from elsewhere
        if (movementData.flagPending) {
            // A flag raised elsewhere makes this move subject to the setback decision; landing
            // without touching a block or entity also forces it past the violation level.
            flagged = true;

            if (moveData.isToGround()) {
                if (!BlockSearch.isCollidingWithBlock(to) && !BlockUtil.hasCollidingEntity(to)) {
                    invalidMove = true;
                }
            }
        }

        // Forced setback
        if (movementData.forceSetback) {
            // A forced setback is consumed once and always counts as invalid.
            movementData.forceSetback = false;
            flagged = true;

            // Invalid
            invalidMove = true;
        }

        // tp move check
        if (moveData.getHorizontalDist() >= 10.0 && player.getGameMode() != GameMode.SPECTATOR && !player.isInsideVehicle()) {
            // A horizontal jump of 10 blocks or more outside spectator mode and vehicles is
            // cancelled outright with weight 35. The early return also skips the push to
            // MoveHistory, so this move never becomes a past move.
            flag("move.tp", "teleport move: " + MathUtil.roundToThousandths(moveData.getHorizontalDist()), 35);
            event.setTo(from);

            moveData.setInvalid(true);
            flagged = false;
            invalidMove = false;
            movementData.flagPending = false;
            return;
        }

        // Fix packet pitch derp
        // (current one checks pitches greater than 90)
        if (Math.abs(to.getPitch()) > 90.0f) {
            // The pitch is changed on a clone, so the to parameter used later keeps its original
            // value.
            final Location dest = event.getTo().clone();
            dest.setPitch(0.0f);
            event.setTo(dest);
            flag("move.derp", "pitch derp", 10);
        }

        // Force a setback while resync ticks remain
        if (resyncTicks > 0) {
            // Each remaining resync move forces a setback and consumes one tick.
            resyncTicks--;
            flagged = true;
            invalidMove = true;
        }

        // A setback needs a flag and a threshold that is not negative, and then either enough
        // violation level or a forced invalid move.
        if (flagged && cancelThreshold >= 0) {
            if (getThreshold() >= cancelThreshold || invalidMove) {
                // The void option applies only when from is a valid setback spot clear of blocks
                // and entities: above Y 0 the player is pulled down, otherwise the move is
                // cancelled.
                if (allowSetbackToVoid && PlayerUtil.isValidSetback(from) && !BlockSearch.isCollidingWithBlock(from) && !BlockUtil.findCollidingEntity(from).isPresent()) {
                    if (applyDamage) {
                        player.damage(5.0);
                    }

                    if (to.getY() >= 0.0) {
                        PlayerUtil.pullDown(player);
                    } else {
                        event.setTo(from);
                    }
                } else if (movementData.lastGroundLocation != null) {
                    // Has last ground location
                    if (CollisionDetector.isSafeLocation(movementData.lastGroundLocation, getPlayerData())) {
                        // Teleport back to the last ground spot only when it is safe and within 16
                        // blocks of horizontal Manhattan distance; otherwise just cancel to from.
                        if (MathUtils.horizontalManhattan(movementData.lastGroundLocation, from) <= 16.0) {
                            // Teleport to last ground location
                            event.setTo(movementData.lastGroundLocation.clone());
                        } else {
                            // Teleport cancel
                            event.setTo(from);
                        }
                    } else {
                        PlayerUtil.setBack(player, applyDamage);
                    }
                } else {
                    PlayerUtil.setBack(player, applyDamage);
                }
            }
        } else if (!moveData.isInvalid()) {
            // Only a valid landing on a spot that can be stood on with a 0.3 margin, and with no
            // pending flag, becomes the new setback target.
            if (moveData.isToGround() && !movementData.flagPending && BlockSearch.canStandAt(to, 0.30000001192092896)) {
                movementData.lastGroundLocation = to.clone();
            }

            // Exempt moves also refresh the setback target, whether or not they end on the ground.
            if (ignoreMove) {
                movementData.lastGroundLocation = to.clone();
            }
        }

        // Reset per-move state
        flagged = false;
        // These three are reset on every move that gets past the teleport test, so a pending flag
        // never carries into the next move.
        invalidMove = false;
        movementData.flagPending = false;

        // If check or the setback changed the event's destination, the recorded destination is set
        // from the to location that was passed in.
        if (!moveData.getTo().equals(event.getTo().toVector())) {
            moveData.setTo(to.toVector());
        }

        // The pushed move is what check reads as pastMove on the next call.
        moveHistory.push(moveData);
    }

    /**
     * Called when player changes world
     */
    @Override
    public void onSwitchWorld(PlayerChangedWorldEvent event) {
        // Clears the ground target, history, state and velocity entries, so no move in the new
        // world is compared with data from the old one.
        getPlayerData().getMovementData().lastGroundLocation = null;
        getPlayerData().getMoveHistory().clear();
        getPlayerData().getState().reset();
        getPlayerData().getMovementData().tracker.getEntries().clear();
    }

    private boolean check(PlayerMoveEvent event, Location from, Location to, MoveData currentMove) {
        // Local verdict returned to onMove0; it becomes true only when either axis is finally
        // invalid, while the field of the same name forces the setback.
        boolean invalidMove = false;
        Player player = event.getPlayer();
        MoveHistory moveDataRecorder = getPlayerData().getMoveHistory();
        MoveData pastMove = moveDataRecorder.getCurrent();
        // With no previous move there is no gravity or budget baseline, so the move is not judged.
        if (pastMove == null)
            return false;
        // When the effect count changes and levitation has just ended, later moves are exempted
        // for max(5, ping/50 + 1) moves: ping 300 gives 7, ping 100 gives 5.
        if (currentMove.getPotionEffects().size() != pastMove.getPotionEffects().size() && ServerVersion.getMinorVersion() > 8)
            if (!currentMove.getPotionEffects().contains(PotionEffectType.LEVITATION) && pastMove.getPotionEffects().contains(PotionEffectType.LEVITATION))
                this.jumpTicks = Math.max(5, Math.round(getPlayerData().getPing() / 50.0F) + 1);
        // Tags gathered here explain why a prediction was overridden; they are stored on the move
        // and read as past tags by the next call.
        List<String> tags = new ArrayList<>();
        double lastVertical = pastMove.getVerticalDist();
        double horizon = currentMove.getHorizontalDist();
        double vertical = currentMove.getVerticalDist();
        // Gravity step: subtract 0.08, then apply drag of 0.98. After a 0.42 jump the next
        // expected rise is (0.42 − 0.08) × 0.98 = 0.3332.
        double predict = (lastVertical - 0.08D) * 0.98D;
        // Slow falling uses gravity 0.01 while descending, and any mismatch up to 0.0786 is
        // accepted as is.
        if (ServerVersion.getMinorVersion() >= 13 && player.hasPotionEffect(PotionEffectType.SLOW_FALLING) && vertical <= 0.0D) {
            predict = (lastVertical - 0.01D) * 0.98D;
            if (!isValidMove(vertical, predict) && Math.abs(predict - vertical) <= 0.0786D)
                predict = vertical;
            tags.add("slow_falling");
        }
        MovementData movementData = getPlayerData().getMovementData();
        MoveResult preparedData = movementData.moveResult;
        MoveSnapshot collisionCache = preparedData.getSnapshot();
        World world = player.getWorld();
        ChunkManager chunkManager = Matrix.getInstance().getChunkManager();
        // When the server runs below 18 TPS, chunks loaded within 15 s count as recent instead of
        // within 10 s.
        long loadWindow = ServerTps.getTps() < 18.0D ? 15000L : 10000L;
        boolean recentChunkLoad = chunkManager.hasRecentLoad(from, loadWindow);
        NMSVisitor nmsVisitor = Matrix.getInstance().getNmsManager().getVisitor();
        VelocityTracker velocityData = getPlayerData().getVelocityTracker();
        // Landing or rising ends a run of fall tolerances; only landing resets the water
        // tolerance.
        if (currentMove.isOnGround() || vertical > 0.0D)
            this.fallFixCount = 0;
        if (currentMove.isOnGround())
            this.waterFixCount = 0;
        // After an exempt move the motion is not judged, only re-based. Above 0.7 the budget
        // becomes min(distance + max boost, 1.5) unless the exemption came from gliding or
        // riptide; otherwise it is max(distance, 1.5), so a 0.3 move leaves a budget of 1.5.
        if (pastMove.isExempt() && !pastMove.getTags().contains("vehicle")) {
            if (currentMove.getHorizontalDist() > 0.7D && !pastMove.getTags().contains("elytra") &&
                    !pastMove.getTags().contains("riptide")) {
                currentMove.setPrePredictHorizonMove(Math.min(currentMove.getHorizontalDist() + velocityData.getMaxBoost(), 1.5D));
                tags.add("ignore_pred2");
                currentMove.setTags(tags);
                return false;
            }
            currentMove.setPrePredictHorizonMove(Math.max(currentMove.getHorizontalDist(), 1.5D));
            tags.add("ignore_pred");
            currentMove.setTags(tags);
            return false;
        }
        // falling into a freshly loaded chunk is not checked
        if (recentChunkLoad && vertical < 0.0D) {
            // The distance is carried as the budget only when it is 0.7 or less; the move is
            // marked skipped and not judged.
            if (currentMove.getHorizontalDist() <= 0.7D)
                currentMove.setPrePredictHorizonMove(currentMove.getHorizontalDist());
            currentMove.setSkipped(true);
            return false;
        }
        // A rise from the ground is predicted as a jump instead of gravity; sourcePredict keeps
        // the gravity value in case the jump turns out to be spoofed.
        if (currentMove.isOnGround() && vertical > 0.0D) {
            double sourcePredict = predict;
            predict = getJumpSpeed(player);
            tags.add("jump");
            // For a ladder or water jump that does not match, the rise is accepted if it fits a
            // bounce of the move two back, or if it is no higher than a jump.
            if ((preparedData.isOnLadder() || preparedData.isInWater()) && Math.abs(vertical - predict) > 0.01D) {
                MoveData pastPastMove = moveDataRecorder.get(1);
                if (pastPastMove == null) {
                    predict = vertical;
                } else {
                    // Worked bounce: a move two back of −0.5 gives −0.5684; negated and stepped by
                    // gravity again, that is (0.5684 − 0.08) × 0.98 ≈ 0.4786.
                    double ppNext = (pastPastMove.getVerticalDist() - 0.08D) * 0.98D;
                    double expect = -ppNext;
                    expect = (expect - 0.08D) * 0.98D;
                    if (isValidMove(vertical, expect) || vertical <= getJumpSpeed(player))
                        predict = vertical;
                }
                tags.add("slime");
            }
            // A "jump" from a slab position that is not on the ground, touches a single snapshot
            // block, has no support and is not near an edge goes back to the gravity prediction
            // and forces a setback.
            if (!BlockUtil.isOnGround(from) && !BlockSearch.isCollidingWithBlock(from) &&
                    !Matrix.getInstance().getClientBlockManager().isInvalidBlock(
                            BlockUtil.getBlockAt(from.getWorld(), from.getBlockX(), from.getBlockY() - 1,
                                    from.getBlockZ())) &&
                    !BlockUtil.isInWeb(from) &&
                    BlockUtil.isOnSlab(from) && collisionCache.getBlocks().size() == 1 &&
                    !BlockSearch.hasSupportBlock(from, 0.4D) &&
                    !BlockSearch.isNearEdge(from)) {
                tags.remove("jump");
                tags.add("gf_jump");
                predict = sourcePredict;
                this.invalidMove = true;
            }
        }
        // Right after a teleport, one airborne rise equal to a jump is accepted; the "tp_jump" tag
        // keeps it from repeating on the next move.
        if (vertical >= 0.41D && vertical <= 0.61D && !currentMove.isOnGround() &&
                !tags.contains("jump") &&
                pastMove.getTags().contains("teleport") && Math.abs(vertical - getJumpSpeed(player)) <= 0.01D &&
                !pastMove.getTags().contains("tp_jump")) {
            predict = vertical;
            tags.add("jump");
            tags.add("tp_jump");
        }
        // The first move that lands exactly on the teleport target is accepted, and the target is
        // consumed so it cannot excuse a later move.
        if (this.teleportTarget != null && Math.abs(vertical - predict) > 0.01D &&
                to.toVector().equals(this.teleportTarget) && currentMove.getHorizontalDist() <= 2.0D) {
            tags.add("teleport");
            this.teleportTarget = null;
            predict = vertical;
        }
        // A recorded velocity entry matching this rise is marked consumed, so it cannot excuse
        // another move.
        if (Math.abs(vertical - predict) > 0.01D &&
                getPlayerData().getVelocityTracker().isActive()) {
            VelocityTracker.Entry data = null;
            if ((data = velocityData.findMatching(vertical)) != null) {
                predict = vertical;
                tags.add("velocity");
                data.setConsumed(true);
            }
        }
        // Explosion knockback is matched either by the difference from the prediction or by the
        // rise plus 0.07834.
        if (Math.abs(vertical - predict) > 0.01D && velocityData.isActive()) {
            if (velocityData.findByOffset(vertical - predict) != null || velocityData.findByOffset(vertical + 0.07834D) != null) {
                predict = vertical;
                tags.add("explosion");
                tags.add("velocity");
            }
        }
        if (vertical > 0.0D && velocityData.isActive() &&
                !isValidMove(vertical, predict) && BlockUtil.isOnGround(player)) {
            predict = vertical;
            tags.add("velocity");
            tags.add("");
        }
        if (vertical < 0.0D &&
                velocityData.isActive() && velocityData.getPending() != null) {
            tags.add("velocity");
            predict = vertical;
            tags.add("");
        }
        // A rise of up to 0.6 that the collision detector allows as a step is accepted. Recording
        // the vertical distance as 0 makes the next gravity prediction (0 − 0.08) × 0.98 =
        // −0.0784.
        if (vertical > 0.0D && vertical <= 0.6D &&
                Math.abs(vertical - predict) > 0.01D &&
                !tags.contains("velocity") &&
                CollisionDetector.canStep(player, to, getPlayerData()) && horizon <= 1.0D) {
            tags.add("step");
            predict = vertical;
            currentMove.setVerticalDist(0.0D);
        }
        // Under levitation the rise is accepted by default while the deviation from the potion's
        // curve is tracked; the version test guards against an effect type that is missing on 1.8.
        if (ServerVersion.getMinorVersion() > 8)
            if (currentMove.getPotionEffects().contains(PotionEffectType.LEVITATION)) {
                this.lastCheckTime = TimeUtil.now();
                predict = vertical;
                tags.add("levitation");
                // Levitation curve: the past motion moves 20% toward 0.05 × amplifier, then drag
                // applies. From rest with amplifier 1 that is 0.01 × 0.98 = 0.0098.
                double pred = pastMove.getVerticalDist()
                        + (0.05D * PlayerUtil.getPotionAmplifier(player, PotionEffectType.LEVITATION) - pastMove.getVerticalDist()) * 0.2D;
                pred *= 0.98D;
                // Only when the total error passes 0.5 and no velocity is active is the curve
                // enforced, and a rise off the ground in the same direction as the curve is still
                // accepted.
                if (Math.abs(pred - vertical) > 0.025D && !BlockUtil.isOnGround(from, false)) {
                    this.levitationDistance += Math.abs(pred - vertical);
                    if (this.levitationDistance > 0.5D && !velocityData.isActive())
                        predict = pred;
                    if (BlockUtil.isOnGround(from) && vertical * pred > 0.0D) {
                        predict = vertical;
                        tags.add("levitation_wk");
                    }
                } else {
                    // Clamp then decay, so a good run brings the error back to zero at 0.01 per
                    // move.
                    if (this.levitationDistance > 0.75D)
                        this.levitationDistance = 0.75D;
                    this.levitationDistance = Math.max(0.0D, this.levitationDistance - 0.01D);
                }
            } else {
                this.levitationDistance = 0.0D;
            }
        // The first move after levitation ends is not judged.
        if (pastMove.getTags().contains("levitation") && !tags.contains("levitation"))
            return false;
        // The collision detector moves the predicted destination against the world; a change of
        // 0.01 or more means a block cut the motion short, and the move is tagged "collision".
        double predYAxis = from.getY() + predict;
        double predictBeforeCollision = predict;
        if (!tags.contains("step")) {
            predict = CollisionDetector.resolveCollision(player, getPlayerData(), from.getWorld(), from.toVector(), to.toVector().setY(predYAxis));
            if (Math.abs(predict - predictBeforeCollision) >= 0.01D)
                tags.add("collision");
        }
        // Clients newer than the 1.8 level are told to the climbable test as having non-blocky
        // collision.
        boolean hasNonBlocky = getPlayerData().getPremiumLevel().ordinal() > PremiumLevel.V1_8_X.ordinal();
        // On climbables a mismatch is accepted but capped at climb speed 0.118 unless it is a jump
        // or velocity, and a jump is capped at the jump speed.
        if (BlockUtil.isOnClimbable(from, hasNonBlocky)) {
            if (!isValidMove(vertical, predict)) {
                predict = vertical;
                if (vertical > 0.118D && !tags.contains("jump") && !tags.contains("velocity"))
                    predict = 0.118D;
                if (vertical >= getJumpSpeed(player) && tags.contains("jump") && !tags.contains("velocity"))
                    predict = getJumpSpeed(player);
                tags.add("ladder");
            }
            // A full jump that matches but starts on a climbable without touching a block is
            // judged against climb speed instead.
            if (isValidMove(predict, vertical) && tags.contains("jump") && !tags.contains("velocity") && !BlockSearch.isCollidingWithBlock(from)) {
                predict = 0.118D;
                tags.add("ladder");
                tags.add("ladder_gf");
            }
        }
        // Small moves inside vines are accepted even when the climbable test did not apply.
        if (!isValidMove(vertical, predict) && Math.abs(vertical) <= 0.118D &&
                BlockUtil.isMaterialAt(from, Material.VINE)) {
            tags.add("ladder_fix");
            predict = vertical;
        }
        // Lantern shapes can shift collision by up to 0.25; soul lanterns exist only from 1.16 on.
        if (ServerVersion.getMinorVersion() >= 14)
            if (!isValidMove(vertical, predict)) {
                if (BlockUtil.getMaterialAt(from) == Material.LANTERN &&
                        Math.abs(vertical - predict) <= 0.25D) {
                    tags.add("lantern");
                    predict = vertical;
                }
                if (ServerVersion.getMinorVersion() >= 16 &&
                        BlockUtil.getMaterialAt(from) == Material.SOUL_LANTERN &&
                        Math.abs(vertical - predict) <= 0.25D) {
                    tags.add("lantern");
                    predict = vertical;
                }
            }
        // A short drop after collision stopped a rise, or right after a rising move that collided,
        // is accepted.
        if (vertical <= 0.0D && vertical >= -0.2D) {
            if (predictBeforeCollision > 0.0D && Math.abs(predict) <= 0.035D &&
                    tags.contains("collision")) {
                predict = vertical;
                tags.add("collision_fall");
            }
            if (pastMove.getTags().contains("collision") && pastMove.getVerticalDist() > 0.0D) {
                predict = vertical;
                tags.add("collision_fall");
            }
        }
        // A narrow window for landing on a half block after a colliding fall: about −0.078 seen
        // against about −0.305 predicted.
        if (vertical <= -0.078D && vertical >= -0.079D &&
                predict <= -0.305D && predict >= -0.306D && currentMove.isOnGround() &&
                !currentMove.isNearGround() &&
                pastMove.getVerticalDist() <= 0.0D &&
                pastMove.getTags().contains("collision") &&
                BlockUtil.isOnHalfBlock(from)) {
            tags.add("collision_fall");
            tags.add("break_fall");
            predict = vertical;
        }
        // Standing still on a trapdoor while gravity predicts about −0.078 is accepted.
        if (vertical == 0.0D && predict < -0.077D && predict > -0.079D && currentMove.isOnGround() &&
                currentMove.isNearGround() &&
                BlockUtil.isOnTrapdoor(from)) {
            tags.add("collision_fall");
            tags.add("disappear_fall");
            predict = vertical;
        }
        // If collision made the prediction too high but the move matches plain gravity from the
        // past move, the move is accepted and its destination Y is rewritten to from.Y plus that
        // motion.
        if (vertical >= -2.0D && vertical < predict - 0.01D && predict <= 0.0D &&
                tags.contains("collision") &&
                pastMove.getVerticalDist() < 0.0D &&
                isValidMove(vertical, (pastMove.getVerticalDist() - 0.08D) * 0.98D)) {
            tags.add("");
            predict = vertical;
            Location dest = to.clone();
            dest.setY(from.getY() + predict);
            event.setTo(dest);
        }
        // Near-still airborne falls of up to 1 block are forgiven for at most three moves in a row
        // when the error is 0.185 or less, or when the prediction is under 0.03 in size.
        if (!currentMove.isOnGround() && vertical <= 0.0D && currentMove.getHorizontalDist() <= 0.08D &&
                Math.abs(vertical - predict) > 0.01D && Math.abs(vertical) <= 1.0D) {
            boolean small = predict * predict <= 0.0009D;
            double diff = Math.abs(vertical - predict);
            if ((small || diff <= 0.185D) && ++this.fallFixCount <= 3) {
                predict = vertical;
                tags.add("fall_fix");
            }
        }
        // Standing on the ground with a tiny predicted drop down to −0.027 is accepted.
        if (currentMove.isOnGround() && vertical == 0.0D && predict < 0.0D && predict >= -0.027D &&
                BlockUtil.isOnGround(from)) {
            predict = vertical;
            tags.add("place_float");
        }
        // A near-jump rise from a position that is not block-aligned (for example after a
        // placement) is accepted and recorded as a full jump, so the following gravity prediction
        // continues from 0.42.
        if (vertical > 0.0D && from.getY() % 1.0D != 0.0D &&
                Math.abs(vertical - predict) > 0.01D && !tags.contains("slime") &&
                (Math.abs(vertical - predict) <= 0.025D || Math.abs(vertical - getJumpSpeed(player)) <= 0.025D) &&
                horizon <= 0.37D && pastMove.getVerticalDist() <= 0.0D &&
                BlockUtil.isOnGround(from) && BlockUtil.canJumpFrom(from)) {
            predict = vertical;
            currentMove.setVerticalDist(getJumpSpeed(player));
            tags.add("place_jump");
            this.fallFixCount = 0;
        }
        // A ground jump that matches velocity shifted by 0.0157 or 0.025 is treated as knockback.
        if (vertical > 0.0D && currentMove.isOnGround() && !isValidMove(vertical, predict) &&
                tags.contains("jump") && velocityData.isActive() &&
                (velocityData.findMatching(vertical + 0.0157D) != null ||
                        velocityData.findMatching(vertical + 0.025D) != null)) {
            tags.add("velocity");
            tags.add("place_vel_fix");
            predict = vertical;
        }
        // An airborne rise whose gap from a falling prediction equals a jump is treated as a jump
        // and recorded as one, at most once every 500 ms.
        if (vertical > 0.0D && !currentMove.isOnGround() && !currentMove.isNearGround() && predict < 0.0D &&
                isValidMove(vertical - predict, getJumpSpeed(player)) && tags.contains("collision") &&
                TimeUtil.now() - this.lastSmallJumpTime >= 500L) {
            tags.add("jump");
            predict = vertical;
            tags.add("jump_small");
            currentMove.setVerticalDist(getJumpSpeed(player));
            this.lastSmallJumpTime = TimeUtil.now();
        }
        // Edge tolerances: standing at 0 against a small gravity prediction, or a −0.078 step
        // while on the ground but not near it.
        if (vertical == 0.0D &&
                predict > -0.11D &&
                predict < -0.07D &&
                currentMove.isOnGround() &&
                BlockSearch.isCollidingWithBlock(from)) {
            predict = vertical;
            tags.add("edge_fix");
        }
        if (!isValidMove(vertical, predict) &&
                Math.abs(vertical + 0.078D) <= 0.001D && currentMove.isOnGround() &&
                !currentMove.isNearGround() &&
                Math.abs(predict - vertical) <= 0.05D) {
            predict = vertical;
            tags.add("edge_fix");
        }
        if (!isValidMove(vertical, predict) &&
                Math.abs(vertical + 0.078D) <= 0.001D && currentMove.isOnGround() &&
                !currentMove.isNearGround() && pastMove.isNearGround() &&
                predict < vertical) {
            predict = vertical;
            tags.add("edge_fix");
            tags.add("ground_fall");
        }
        // Standing still when a small drop was predicted: if the predicted spot touches a block,
        // the player is moved down there and marked blocked.
        if (vertical == 0.0D && predict < 0.0D && currentMove.isOnGround() && !currentMove.isNearGround() &&
                Math.abs(predict - vertical) <= 0.03D && currentMove.getHorizontalDist() == 0.0D) {
            Location correctLoc = to.clone();
            correctLoc.setY(from.getY() + predict);
            if (BlockSearch.isCollidingWithBlock(correctLoc)) {
                event.setTo(correctLoc);
                tags.add("small_fix");
                predict = vertical;
                PlayerUtil.setBlocked(player, true);
            }
        }
        // A −0.078 drop against a zero prediction on a trapdoor is accepted, but the move is
        // cancelled back to from.
        if (predict == 0.0D && vertical < -0.077D && vertical > -0.079D &&
                tags.contains("collision") && BlockUtil.isOnTrapdoor(from)) {
            tags.add("trapdoor");
            predict = vertical;
            event.setTo(from);
        }
        // During the collision grace, small airborne falls with little horizontal motion are
        // forgiven up to five times until the player lands.
        if (this.collisionGraceTicks > 0 && !currentMove.isOnGround() && !currentMove.isNearGround() &&
                !isValidMove(vertical, predict) &&
                Math.abs(vertical) <= 0.35D && vertical <= 0.0D && horizon <= 0.2D &&
                this.waterFixCount < 5) {
            predict = vertical;
            tags.add("water_fix");
            this.waterFixCount++;
        }
        Vector velocity = player.getVelocity();
        // Honey is accepted, except for a rise over 0.1 with server velocity near −0.05 and no
        // knockback, which is then held to that velocity.
        if (ServerVersion.getMinorVersion() >= 15 && !isValidMove(vertical, predict)) {
            if (collisionCache.containsMaterial(Material.HONEY_BLOCK) ||
                    CollisionDetector.getCollidingMaterials(player, from, to).contains(Material.HONEY_BLOCK)) {
                predict = vertical;
                if (vertical > 0.0D && Math.abs(velocity.getY() + 0.05D) < 0.002D && vertical > 0.1D &&
                        !velocityData.isActive()) {
                    predict = velocity.getY();
                    tags.add("honey");
                }
            }
        }
        // Scaffolding accepts any motion, but a rise above 0.5 plus upward velocity without
        // knockback or step is capped at that value.
        if (ServerVersion.getMinorVersion() >= 14 && collisionCache.getMaterials().contains(Material.SCAFFOLDING)) {
            predict = vertical;
            if (vertical > 0.5D + Math.max(0.0D, velocity.getY()) && !velocityData.isActive() &&
                    !tags.contains("step")) {
                predict = 0.5D + Math.max(0.0D, velocity.getY());
                tags.add("scaffold");
            }
        }
        // Berry bushes accept any motion up to jump height.
        if (ServerVersion.getMinorVersion() >= 14 && collisionCache.containsMaterial(Material.SWEET_BERRY_BUSH)) {
            tags.add("berry_bush");
            if (vertical <= getJumpSpeed(player))
                predict = vertical;
        }
        // Climbing vines from 1.16 are accepted unless the rise passes 0.42 and twice the server's
        // Y velocity outside liquid.
        if (ServerVersion.getMinorVersion() >= 16 && collisionCache.containsMaterial(BlockUtil.getVineMaterial())) {
            predict = vertical;
            if (vertical > 0.42D && vertical > velocity.getY() * 2.0D && !BlockUtil.isInLiquid(from)) {
                predict = velocity.getY();
                tags.add("vine");
            }
        }
        if (ServerVersion.getMinorVersion() >= 14 && collisionCache.containsMaterial(Material.BAMBOO) &&
                !isValidMove(vertical, predict) && tags.contains("collision") &&
                Math.abs(vertical - predict) <= 0.1D) {
            predict = vertical;
            tags.add("bamboo_col");
        }
        // A −0.078 fall just after a rise of 0.19–0.29, while standing on the ground, is predicted
        // as exactly −0.078.
        if (vertical < 0.0D && predict > 0.0D && !currentMove.isOnGround() && !currentMove.isNearGround() &&
                Math.abs(vertical + 0.078D) <= 0.01D && predict < 0.12D &&
                pastMove.getVerticalDist() >= 0.19D && pastMove.getVerticalDist() <= 0.29D &&
                BlockUtil.isOnGround(from)) {
            predict = -0.078D;
            tags.add("fix_collision_fall");
        }
        // Only a tag is added here; the prediction is left as it is.
        if (vertical <= -1.0D && player.getFallDistance() <= Math.abs(vertical) + 0.422D &&
                velocity.getY() > -0.2D && currentMove.isOnGround() && currentMove.getHorizontalDist() < 0.274D &&
                !MaterialUtils.isAir(BlockUtil.getMaterialAt(from.clone().add(0.0D, -1.0D, 0.0D)))) {
            tags.add("reverse_step");
        }
        // A repeated smaller rise while staying on a slab with falling server velocity is
        // predicted as that velocity; the mismatch then fails the move, and with a "jump" tag it
        // forces a setback.
        if (vertical > 0.0D && currentMove.isOnGround() && pastMove.isOnGround() &&
                pastMove.getVerticalDist() > 0.0D && vertical <= pastMove.getVerticalDist() &&
                BlockUtil.isOnSlab(from) && BlockUtil.isOnSlab(to) &&
                !BlockUtil.isInLiquid(from) && velocity.getY() < 0.0D &&
                currentMove.getHorizontalDist() < 0.2D && !BlockUtil.isInWeb(from)) {
            tags.add("ground_spoof");
            predict = velocity.getY();
        }
        if (preparedData.isPistonPushed() && vertical <= 2.5D) {
            tags.add("piston");
            predict = vertical;
        }
        if (!isValidMove(vertical, predict) && BlockUtil.isNearShulker(from) && Math.abs(vertical) <= 0.5D) {
            tags.add("shulker");
            predict = vertical;
        }
        if (vertical == 0.0D && predict <= -0.062D && predict >= -0.063D && currentMove.isOnGround() &&
                currentMove.getHorizontalDist() <= 0.3D && BlockUtil.isOnGround(to)) {
            tags.add("farm");
            predict = vertical;
        }
        // An exactly repeated horizontal distance for two or more airborne moves sets the
        // prediction one block below the motion, which guarantees a vertical mismatch of 1.
        if (currentMove.getHorizontalDist() > 0.11D && currentMove.getHorizontalDist() == pastMove.getHorizontalDist()) {
            if (++this.noclipTicks >= 2 && !currentMove.isOnGround() && !pastMove.isOnGround() &&
                    !preparedData.isPistonPushed() && !BlockUtil.isOnGround(from, false) &&
                    !BlockUtil.isInWeb(from) &&
                    Math.abs(vertical + 0.02D) > 0.001D &&
                    Math.abs(currentMove.getHorizontalDist() - 0.141D) > 0.001D &&
                    !tags.contains("ladder")) {
                tags.add("noclip");
                predict = vertical - 1.0D;
            }
        } else {
            this.noclipTicks = 0;
        }
        // Inside cobweb, mismatches up to 0.43 are accepted.
        if (!isValidMove(vertical, predict) &&
                BlockUtil.isInWeb(from) &&
                Math.abs(vertical - predict) <= 0.43D) {
            predict = vertical;
            tags.add("entity_collision");
        }
        // Standing at 0 near the ground against a gravity step of about −0.078 is accepted when
        // the spot can be stood on.
        if (vertical == 0.0D && predict < -0.07D && currentMove.isNearGround() &&
                Math.abs(predict + 0.078D) <= 0.002D &&
                BlockSearch.canStandAt(to, 0.30000001192092896D)) {
            predict = 0.0D;
            tags.add("ground_pass");
        }
        if (ServerVersion.getMinorVersion() >= 17 &&
                !isValidMove(vertical, predict) &&
                BlockUtil.isMaterialAt(to, Material.POWDER_SNOW)) {
            predict = vertical;
            tags.add("powder_snow");
        }
        // When not sprinting the attribute is scaled by 1.3 and written back, so the next move's
        // attribute comparison sees the scaled value.
        float speedAttribute = currentMove.getSpeedAttribute();
        if (!player.isSprinting()) {
            speedAttribute = (float) (speedAttribute * 1.300000011920929D);
            currentMove.setSpeedAttribute(speedAttribute);
        }
        // Friction comes from the block under the start position.
        Block ffBlock = BlockUtil.getBlockAt(world, MathUtils.floor(from.getX()), MathUtils.floor(from.getY()) - 1,
                MathUtils.floor(from.getZ()));
        float frictionFactor = nmsVisitor.getFrictionFactor(ffBlock);
        // The ground slip is friction × 0.91 and the air slip is 0.91; with friction 0.6 the
        // ground slip is 0.546.
        float slipFactor = 0.91F;
        if (currentMove.isOnGround())
            slipFactor = frictionFactor * 0.91F;
        // Dividing by slip cubed normalizes ground acceleration: 0.16277136 / 0.546³ ≈ 1.0 on
        // normal blocks, and about 0.23 on ice with friction 0.98.
        float speedBase = 0.16277136F / (slipFactor * slipFactor * slipFactor);
        float add;
        // Airborne moves gain at most 0.0255; ground moves gain attribute × base, plus 0.2 for a
        // jump.
        if (!currentMove.isOnGround() && !tags.contains("tp_jump")) {
            add = 0.0255F;
        } else {
            add = speedAttribute * speedBase;
            if (tags.contains("jump"))
                add += 0.2F;
        }
        // Knockback boost: strict mode grants it only for velocity-tagged moves, the default also
        // within 1500 ms of entity damage.
        if (legacyVelocity) {
            if (tags.contains("velocity"))
                add = (float) (add + velocityData.getMaxBoost());
        } else {
            if (TimeUtil.now() - this.lastDamageTime <= 1500L) {
                add = (float) (add + velocityData.getMaxBoost());
            } else if (tags.contains("velocity")) {
                add = (float) (add + velocityData.getMaxBoost());
            }
        }
        // The budget is the decayed past motion plus this move's gain: a carried 0.2 with a gain
        // of 0.13 allows about 0.335.
        double maxHorizonMove = pastMove.getPrePredictHorizonMove() + add + 0.004999999888241291D;
        double maxNoslowMove = 0.0D;
        // With a raised hand or while sneaking, and outside jumps and knockback, only half the
        // gain is allowed.
        if (checkNoslow && (nmsVisitor.isHandRaised(player) || player.isSneaking()) &&
                !tags.contains("jump") && !velocityData.isActive()) {
            // Slight vertical motion under 0.08 adds 0.055, and the limit never falls below 0.043.
            double max = pastMove.getPrePredictHorizonMove() + add * 0.5D + 0.004999999888241291D;
            if (vertical != 0.0D && Math.abs(vertical) < 0.08D)
                max += 0.055D;
            max = Math.max(0.043D, max);
            maxNoslowMove = max;
            if (horizon > max) {
                tags.add("noslow");
                this.noslowTicks++;
            } else {
                this.noslowTicks = Math.max(this.noslowTicks - 1, 0);
            }
        } else {
            this.noslowTicks = 0;
        }
        // At six over-limit moves a sneaking player is unsneaked on the server.
        if (this.noslowTicks >= 6 && player.isSneaking())
            player.setSneaking(false);
        // The allowances below are tested against the budget worked out above; it is only
        // recomputed, with all added gain, after them.
        if (horizon > maxHorizonMove && velocityData.isActive() && tags.contains("jump") &&
                !tags.contains("velocity") &&
                !pastMove.getTags().contains("jump")) {
            add = (float) (add + velocityData.getMaxBoost());
            tags.add("");
        }
        if (horizon > maxHorizonMove && currentMove.isOnGround() &&
                tags.contains("collision") && !tags.contains("jump") && vertical == 0.0D &&
                BlockUtil.isNearBorder(from)) {
            add += 0.2F;
            tags.add("hor_jump_fix");
        }
        // Starting from a standstill with a zero carried budget, a first move under 0.1 gets 0.1
        // extra.
        if (horizon < 0.1D && pastMove.getPrePredictHorizonMove() == 0.0D && horizon > maxHorizonMove) {
            add = (float) (add + 0.1D);
            tags.add("hor_start");
        }
        if (horizon > maxHorizonMove && horizon < 0.337D &&
                currentMove.getPotionEffects().contains(PotionEffectType.SPEED) &&
                BlockUtil.isOnHalfBlock(to)) {
            add = (float) (add + Math.abs(horizon - maxHorizonMove));
            add = (float) (add + 0.01D);
            tags.add("");
        }
        if (horizon > maxHorizonMove && tags.contains("teleport")) {
            add = (float) (add + 0.3D);
            tags.add("");
        }
        if (horizon > maxHorizonMove &&
                pastMove.getTags().contains("teleport") &&
                pastMove.getPrePredictHorizonMove() == 0.0D) {
            add = (float) (add + 0.128D);
            tags.add("");
        }
        if (horizon > maxHorizonMove &&
                tags.contains("collision") && vertical >= 0.0D &&
                velocityData.isActive()) {
            add = (float) (add + velocityData.getMaxBoost());
            tags.add("");
        }
        if (horizon > maxHorizonMove &&
                TimeUtil.now() - this.lastCheckTime <= 1000L) {
            add = (float) (add + (0.25D + velocityData.getMaxBoost()));
            tags.add("");
        }
        if (horizon > maxHorizonMove &&
                !currentMove.isOnGround() &&
                !currentMove.isNearGround() &&
                !tags.contains("jump") && !tags.contains("velocity") &&
                (pastMove.getTags().contains("jump") || pastMove.getTags().contains("")) &&
                pastMove.getTags().contains("velocity") &&
                pastMove.getHorizontalDist() < horizon) {
            add = (float) (add + velocityData.getMaxBoost());
            tags.add("");
        }
        // The fastFall flag on the shared movement data adds 0.2 without testing the budget.
        if (movementData.fastFall)
            add = (float) (add + 0.2D);
        // A rise over 0.1 with horizontal motion under 0.25 gets 0.07 extra.
        if (vertical > 0.1D && horizon > maxHorizonMove && horizon < 0.25D) {
            add = (float) (add + 0.07D);
            tags.add("fix_114");
        }
        if (horizon > maxHorizonMove && tags.contains("step")) {
            add = (float) (add + 0.35D);
            tags.add("");
        }
        if (horizon > maxHorizonMove && pastMove.isSneaking() && horizon <= 0.15D) {
            add = (float) (add + 0.15D);
            tags.add("hor_sneak");
        }
        if (horizon > maxHorizonMove && preparedData.isPistonPushed()) {
            add = (float) (add + 1.5D);
            tags.add("hor_piston");
        }
        if (horizon > maxHorizonMove && tags.contains("berry_bush"))
            add = (float) (add + 0.1D);
        if (horizon > maxHorizonMove && PlayerUtil.isCollidingWithEntity(player)) {
            add = (float) (add + 0.2D);
            tags.add("en_coll");
        }
        // When the speed attribute drops by more than 0.05, last move's distance is added, and on
        // the next move 0.91 of it again, so slowing down is not flagged.
        if (pastMove.getSpeedAttribute() > currentMove.getSpeedAttribute() + 0.05D) {
            tags.add("attr_end");
            add = (float) (add + pastMove.getHorizontalDist());
        }
        if (pastMove.getTags().contains("attr_end"))
            add = (float) (add + pastMove.getHorizontalDist() * 0.9100000262260437D);
        if (horizon > maxHorizonMove &&
                collisionCache.containsAny(new Material[] { Material.LADDER })) {
            add = (float) (add + 0.15D);
            tags.add("ladder_bst");
        }
        if (horizon > maxHorizonMove && !currentMove.isOnGround() && !currentMove.isNearGround() &&
                pastMove.getTags().isEmpty() &&
                BlockUtil.isOnGround(from) && vertical >= 0.24D && vertical <= 0.25D &&
                BlockUtil.isOnBed(from)) {
            add = (float) (add + 0.32D);
            tags.add("");
        }
        // The final budget uses a margin of 0.001 instead of the 0.005 used for the first
        // estimate.
        maxHorizonMove = pastMove.getPrePredictHorizonMove() + add + 0.001D;
        // On soul sand without Soul Speed, normal friction shrinks the budget to 80% when level or
        // 95% otherwise, while friction above 0.6 adds 0.3.
        if (BlockUtil.getMaterialAt(from) == Material.SOUL_SAND &&
                PlayerUtil.getSoulSpeedLevel(player) <= 0) {
            if (frictionFactor == 0.6F) {
                maxHorizonMove *= (vertical == 0.0D) ? 0.8D : 0.95D;
                tags.add("hor_soul_slow");
            } else if (frictionFactor > 0.6F) {
                maxHorizonMove += 0.3D;
                tags.add("soul_sand_boost");
            }
        }
        // Walking on honey between 0.25 and 0.3 shrinks the budget in the same way.
        if (ServerVersion.getMinorVersion() >= 15 &&
                !preparedData.isPistonPushed() && horizon > 0.25D && horizon < 0.3D &&
                BlockUtil.getBlockMaterial(from.getBlock()) == Material.HONEY_BLOCK) {
            maxHorizonMove *= (vertical == 0.0D) ? 0.8D : 0.95D;
            tags.add("hor_honey_slow");
        }
        // Outside noslow the budget never drops below 0.25, so a distance of 0.25 or less cannot
        // fail horizontally.
        if (!tags.contains("noslow"))
            maxHorizonMove = Math.max(0.25D, maxHorizonMove);
        // Strafe and backward-sprint analysis runs only for distances that fit the budget but are
        // at least 0.25.
        if (horizon < maxHorizonMove && horizon >= 0.25D) {
            double motX = to.getX() - from.getX();
            double motZ = to.getZ() - from.getZ();
            // Actual motion minus the motion carried from the last move is the acceleration the
            // player put in on this move.
            Vector head = new Vector(motX, 0.0D, motZ).subtract(new Vector(pastMove.getPredX(), 0.0D, pastMove.getPredZ()));
            // Only a fully plain airborne move over a slab is analysed: no tags on either move,
            // one snapshot material, the same state as before and earlier horizontal motion.
            if (!currentMove.isOnGround() && !currentMove.isNearGround() &&
                    !tags.contains("collision") && tags.isEmpty() &&
                    pastMove.getTags().isEmpty() && BlockUtil.isOnSlab(from) &&
                    pastMove.getHorizontalDist() != 0.0D && collisionCache.getMaterials().size() == 1 &&
                    currentMove.getState() == pastMove.getState()) {
                // Allowed air acceleration is 0.0274, plus 0.01 when the start is on the ground.
                double d = BlockUtil.isOnGround(from) ? 0.01D : 0.0D;
                double maxStrafe = 0.0274D + d;
                double strafe = head.length();
                // A bad strafe is acceleration above the allowance at more than 45° from the
                // carried direction; touching an entity adds 0.1 to the allowance.
                if (strafe > maxStrafe &&
                        Math.toDegrees(head.angle(new Vector(pastMove.getPredX(), 0.0D, pastMove.getPredZ()))) > 45.0D) {
                    boolean collision = PlayerUtil.isCollidingWithEntity(player);
                    if (collision)
                        maxStrafe += 0.1D;
                    if (strafe > maxStrafe) {
                        flag("move.strafe", "bad strafe movement in the air: " + MathUtil.roundToThousandths(head.length()), 10);
                        tags.add("strafe");
                        // The first bad strafe raises the buffer to 4; a second before it decays
                        // goes past 5, cancels the move and forces five setback moves.
                        this.strafeBuffer += 4;
                        if (this.strafeBuffer > 5) {
                            event.setTo(from);
                            this.resyncTicks = 5;
                        }
                    }
                } else {
                    // Clean eligible moves clamp the buffer to 10 and then decay it by one.
                    if (this.strafeBuffer > 10)
                        this.strafeBuffer = 10;
                    this.strafeBuffer = Math.max(0, this.strafeBuffer - 1);
                }
            }
            // A level ground move while sprinting without knockback is decoded from its
            // acceleration; a backward input means sprinting backwards.
            if (!(head.getX() == 0.0D && head.getZ() == 0.0D) &&
                    vertical == 0.0D && !getPlayerData().getVelocityTracker().isActive() &&
                    currentMove.isOnGround() && player.isSprinting()) {
                float yaw = to.getYaw();
                int[] res = reverse(yaw, head.getX(), head.getZ());
                int forward = res[0];
                if (forward < 0)
                    tags.add("back_sprint");
            }
        }
        // The horizontal verdict fails on an excess over the budget, on a backward sprint, or on
        // noslow sustained for six moves.
        boolean verticalInvalid = !isValidMove(vertical, predict);
        boolean horizonInvalid = horizon > maxHorizonMove || tags.contains("back_sprint") ||
                tags.contains("hor_slight") || (tags.contains("noslow") && this.noslowTicks >= 6);
        if (allowBpeBridge && verticalInvalid && Math.abs(vertical) < 1.0D && BlockUtil.isOnHalfBlock(from)) {
            verticalInvalid = false;
            tags.add("");
        }
        // Within 1500 ms of stopping a glide, horizontal motion up to 0.257 over last move is
        // allowed, and so is vertical error up to 0.584 when the motion is not a whole number of
        // blocks.
        if ((verticalInvalid || horizonInvalid) && TimeUtil.now() - this.lastGlideStop <= 1500L) {
            if (horizon < pastMove.getHorizontalDist() + 0.257D)
                horizonInvalid = false;
            if (Math.abs(vertical - predict) <= 0.584D && vertical % 1.0D != 0.0D)
                verticalInvalid = false;
            tags.add("");
        }
        // Within 1000 ms of an ender pearl, vertical error up to 1.5 (and no more than 0.42 above
        // the prediction) and horizontal excess up to 1 are excused.
        if ((verticalInvalid || horizonInvalid) && TimeUtil.now() - this.lastFlyTime <= 1000L) {
            if (verticalInvalid && Math.abs(vertical - predict) <= 1.5D && vertical <= predict + 0.42D) {
                predict = vertical;
                tags.add("pearl_fix");
                verticalInvalid = false;
            }
            if (horizonInvalid && Math.abs(horizon - maxHorizonMove) <= 1.0D) {
                horizonInvalid = false;
                tags.add("pearl_fix");
            }
        }
        // Each invalid move uses up one credit; it is excused if it starts at a duplicated
        // position with both axes at most 1, or if it stays on the ground while the past move was
        // not already excused this way.
        if (this.ignoreFlagCount > 0 && (verticalInvalid || horizonInvalid)) {
            this.ignoreFlagCount--;
            PositionSnapshot dupFrom = new PositionSnapshot(from.getX(), from.getY(), from.getZ());
            if (this.duplicatedPositions.contains(dupFrom) && horizon <= 1.0D && vertical <= 1.0D) {
                verticalInvalid = false;
                horizonInvalid = false;
                tags.add("place_pkt");
            }
            if ((verticalInvalid || horizonInvalid) &&
                    BlockUtil.isOnGround(from) && BlockUtil.isOnGround(to) &&
                    !pastMove.getTags().contains("place_pkt")) {
                verticalInvalid = false;
                horizonInvalid = false;
                tags.add("place_pkt");
                tags.add("place_pkt_~");
            }
        }
        // Debug output of this move's tags and the past move's tags, sent only while alerts are
        // toggled on.
        if (ToggleCommand.alerts && (tags.size() > 0 || pastMove.getTags().size() > 0))
            player.sendMessage(ChatColor.GOLD + "Tags: " + LocationFormat.join(tags) + " | P_TAG: " + LocationFormat.join(pastMove.getTags()));
        // Clean moves decay the buffer by 0.075 and cap it at 2.5, so a high buffer needs many
        // clean moves to clear.
        if (!verticalInvalid && !horizonInvalid) {
            this.buffer = Math.max(0.0D, this.buffer - 0.075D);
            if (this.buffer > 2.5D)
                this.buffer = 2.5D;
        } else {
            invalidMove = true;
            this.recentTimes.add(Long.valueOf(TimeUtil.now()));
            if (ToggleCommand.alerts) {
                player.sendMessage(ChatColor.RED + "Invliad Move: " + horizonInvalid + "/" + verticalInvalid
                        + "" + horizon + "/" + maxHorizonMove + "" + vertical + "/"
                        + predict + " | " + LocationFormat.join(tags));
                player.sendMessage(ChatColor.RED + "Recent Velocity: "
                        + getPlayerData().getVelocityTracker().getHistory().stream()
                        .map(VelocityTracker.Entry::getVector)
                        .map(LocationFormat::format)
                        .collect(Collectors.joining(" | ")));
            }
            String velData = velocityData.describe();
            // five flags within the last ten seconds force a setback
            boolean mustSetback = this.recentTimes.isFull() &&
                    Arrays.stream(this.recentTimes.toArray()).allMatch(ts -> TimeUtil.now() - ts <= 10000L);
            // Vertical excess grows the buffer by the error times 0.5 near the ground or on a
            // jump, and times 3 in the air: an airborne error of 0.1 adds 0.3, up to a cap of 10.
            if (verticalInvalid) {
                double d = this.buffer;
                double abs = Math.abs(vertical - predict);
                double d2;
                if (currentMove.isOnGround() || currentMove.isNearGround() ||
                        !MaterialUtils.isAir(BlockUtil.getMaterialAt(to.clone().add(0.0D, -1.0D, 0.0D))) ||
                        tags.contains("jump")) {
                    d2 = 0.5D;
                } else {
                    d2 = 3.0D;
                }
                this.buffer = d + abs * d2;
                this.buffer = Math.min(10.0D, this.buffer);
                // Besides forcing a setback, the move is recorded with the jump speed, so the next
                // gravity prediction starts from a legal jump.
                if (highJump && tags.contains("jump") && vertical > getJumpSpeed(player)) {
                    tags.add("high_jump");
                    this.invalidMove = true;
                    currentMove.setVerticalDist(getJumpSpeed(player));
                }
                if (groundSpoofCheck && tags.contains("jump") && tags.contains("ground_spoof"))
                    this.invalidMove = true;
                if (CheckFlags.badJumps && tags.contains("bad_jumps"))
                    this.invalidMove = true;
                if (CheckFlags.bigVerticalCheck && Math.abs(vertical) >= 1.0D &&
                        !getPlayerData().getVelocityTracker().isActive())
                    this.invalidMove = true;
                if (airAccel && !currentMove.isOnGround() && !currentMove.isNearGround() && vertical > 0.0D &&
                        vertical > pastMove.getVerticalDist() && !tags.contains("collision") &&
                        !tags.contains("levitation")) {
                    this.invalidMove = true;
                    tags.add("");
                }
                if (airFlag && vertical >= 0.0D &&
                        !currentMove.isOnGround() && !currentMove.isNearGround() &&
                        !isValidMove(vertical, predict) && !pastMove.isOnGround() &&
                        BlockUtil.isOnSlab(from) &&
                        !tags.contains("levitation") &&
                        !currentMove.getPotionEffects().contains(PotionEffectType.JUMP) &&
                        TimeUtil.now() - this.lastFlyTime >= 1500L) {
                    this.invalidMove = true;
                    tags.add("");
                }
                // Any move of a block or more that is off by a block or more forces a setback.
                if (Math.abs(vertical) >= 1.0D && Math.abs(vertical - predict) >= 1.0D) {
                    this.invalidMove = true;
                    tags.add("");
                }
                // The vertical flag fires at a buffer of 0.5, when a setback is forced or when an
                // invalid move is set; tryFlag decides whether to cancel.
                if (this.buffer >= 0.5D || mustSetback || this.invalidMove) {
                    boolean cancel = tryFlag("move.vert",
                            String.format("unexpected vertical movement (motion: %s/%s, hor: %s, buffer: %s, ground: %s, setback: %s, vel: %s, from: %s, past: %s, tags: %s)",
                                    MathUtil.roundToThousandths(vertical), MathUtil.roundToThousandths(predict),
                                    MathUtil.roundToThousandths(horizon), MathUtil.roundToThousandths(this.buffer) + "/" + mustSetback,
                                    LocationFormat.format(currentMove.isOnGround(), currentMove.isNearGround()),
                                    LocationFormat.formatFlags(new boolean[] {}), velData,
                                    MathUtil.roundToThousandths(from.getY()),
                                    MathUtil.roundToThousandths(pastMove.getVerticalDist()),
                                    LocationFormat.join(tags)), 5);
                    this.flagged = true;
                    // Without cancellation the setback flags are cleared, but the returned verdict
                    // stays true, so onMove0 still marks the move invalid.
                    if (!cancel) {
                        this.invalidMove = false;
                        this.flagged = false;
                    }
                }
            }
            // Horizontal excess adds at least 0.15: exceeding by 0.05 adds 0.15, exceeding by 0.3
            // adds 0.3.
            if (horizonInvalid) {
                this.buffer += Math.max(0.15D, Math.abs(horizon - maxHorizonMove));
                // A jump more than 15% over budget adds 0.4 and forces a setback; more than twice
                // the budget always forces one.
                if (tags.contains("jump") && horizon > maxHorizonMove * 1.15D) {
                    this.buffer += 0.4D;
                    this.invalidMove = true;
                }
                if (horizon > maxHorizonMove * 2.0D) {
                    this.invalidMove = true;
                    tags.add("hor_fast_setback");
                }
                if (!currentMove.isNearGround() && vertical == 0.0D &&
                        BlockSearch.isCollidingWithBlock(to) && !BlockUtil.isInWeb(to)) {
                    tags.add("gf_speed");
                    this.buffer += Math.abs(horizon - maxHorizonMove);
                }
                // Airborne speed-up beyond last move's distance adds three times the excess and
                // forces a setback.
                if (!currentMove.isOnGround() && !currentMove.isNearGround() &&
                        horizon > pastMove.getHorizontalDist()) {
                    tags.add("");
                    this.buffer += 3.0D * Math.abs(horizon - maxHorizonMove);
                    this.invalidMove = true;
                }
                if (tags.contains("back_sprint")) {
                    this.buffer += 0.15D;
                    if (this.buffer > 0.3D) {
                        this.flagged = true;
                        flag("move.sprint", String.format("backward sprinting (move: %s,%s, yaw: %s, tags: %s)",
                                MathUtil.roundToThousandths(to.getX() - from.getX()),
                                MathUtil.roundToThousandths(to.getZ() - from.getZ()),
                                MathUtil.roundFloatToThousandths(to.getYaw()),
                                LocationFormat.join(tags)), 3);
                    }
                }
                // The horizontal flag fires at a lower buffer, 0.35, than the vertical one.
                if (this.buffer >= 0.35D || mustSetback || this.invalidMove) {
                    Object[] os = new Object[15];
                    os[0] = MathUtil.roundToThousandths(horizon);
                    os[1] = MathUtil.roundToThousandths(maxHorizonMove) +
                            (tags.contains("noslow") ? "(" + MathUtil.roundToThousandths(maxNoslowMove) + ")" : "");
                    os[2] = MathUtil.roundToThousandths(this.buffer) + "/" + mustSetback;
                    os[3] = MathUtil.roundToThousandths(vertical);
                    os[4] = MathUtil.roundToThousandths(pastMove.getPrePredictHorizonMove());
                    os[5] = LocationFormat.format(currentMove.isOnGround(), currentMove.isNearGround());
                    os[6] = MathUtil.roundFloatToThousandths(add);
                    os[7] = MathUtil.roundToThousandths(pastMove.getVerticalDist()) + "," +
                            MathUtil.roundToThousandths(pastMove.getHorizontalDist());
                    os[8] = frictionFactor;
                    os[9] = LocationFormat.formatFlags(new boolean[] {});
                    os[10] = velData;
                    os[11] = MathUtil.roundToThousandths(from.getY());
                    os[12] = getPlayerData().getVelocityTracker().getLast() == null ? "empty"
                            : MathUtil.roundToThousandths(getPlayerData().getVelocityTracker().getLast().getValue());
                    os[13] = LocationFormat.join(pastMove.getTags());
                    os[14] = LocationFormat.join(tags);
                    boolean cancel = tryFlag("",
                            String.format("unexpected horizontal movement (motion: %s/%s, buffer: %s, vet: %s, vec: %s, ground: %s, add: %s, past: %s, fr: %s, setback: %s, vel: %s, from: %s, rv: %s, ptags: %s, tags: %s)",
                                    os), 5);
                    // A noslow violation close to the limit also resets the player's movement.
                    if (tags.contains("noslow") && horizon >= maxHorizonMove - 0.01D)
                        PlayerUtil.resetMovement(player);
                    this.flagged = true;
                    if (!cancel) {
                        this.flagged = false;
                        this.invalidMove = false;
                    }
                }
            }
        }
        // The next budget is this distance times slip: 0.28 on normal ground carries 0.28 × 0.546
        // ≈ 0.153, and 0.28 in air carries 0.2548.
        currentMove.setPrePredictHorizonMove(horizon * slipFactor);
        double motX = to.getX() - from.getX();
        double motZ = to.getZ() - from.getZ();
        // The carried X and Z motion is what the next move's acceleration vector is measured
        // against.
        currentMove.setPredX(motX * slipFactor);
        currentMove.setPredZ(motZ * slipFactor);
        currentMove.setTags(tags);
        // Returns the local verdict, not the invalidMove field.
        return invalidMove;
    }

    @Override
    public void onToggleGlide(boolean glide) {
        // Only stopping a glide while wearing an elytra records the time.
        if (!glide) {
            ItemStack chest = getPlayer().getInventory().getChestplate();
            if (chest == null || chest.getType() != Material.ELYTRA)
                return;
            this.lastGlideStop = TimeUtil.now();
        }
    }

    /**
     * Jump rise of 0.42 plus 0.1 per amplifier level reported by PlayerUtil, so a value of 1 gives
     * 0.52.
     */
    private double getJumpSpeed(Player player) {
        return 0.42D + PlayerUtil.getPotionAmplifier(player, PotionEffectType.JUMP) * 0.1D;
    }

    @Override
    public void onTeleport(PlayerTeleportEvent event) {
        // The next move landing exactly here is accepted as a teleport; pearl teleports also start
        // the 1000 ms tolerance window.
        this.teleportTarget = event.getTo().toVector();
        if (event.getCause() == PlayerTeleportEvent.TeleportCause.ENDER_PEARL)
            this.lastFlyTime = TimeUtil.now();
        if (ToggleCommand.alerts)
            CommandDispatcher.dispatch("" + this.teleportTarget.toString());
    }

    @Override
    public void onToggleFlight(PlayerToggleFlightEvent event) {
        // Enabling flight exempts the next four moves.
        if (event.isFlying())
            this.flightGrace = 4;
    }

    @Override
    public void onDamagedByEntity(EntityDamageByEntityEvent event) {
        this.lastDamageTime = TimeUtil.now();
    }

    @Override
    public void onFishCaught(PlayerFishEvent event) {
        // Any fish event exempts the next ten moves.
        this.flightGrace = 10;
    }

    /**
     * Sets the credits directly, with none of the cap of 10 that increaseIgnoreFlags applies.
     */
    public void setIgnoreFlags(int ignoreFlags) {
        ignoreFlagCount = ignoreFlags;
    }

    /**
     * Static, so the prefix is shared by every instance.
     */
    public static void setDebugPrefix(String prefix) {
        debugInfo = prefix;
    }

    public static String getDebugPrefix() {
        return debugInfo;
    }

    /**
     * Returns the given exception unchanged.
     */
    private static CheckException passThrough(CheckException exception) {
        return exception;
    }

    /**
     * Names for the tag strings that check writes into move tag lists and reads back from past
     * moves.
     */
    public static interface MoveTags {

        public static final String JUMP = "jump";

        public static final String STEP = "step";

        public static final String SLIME = "slime";

        public static final String COLLISION_FALL = "collision_fall";

        public static final String FALL_FIX = "fall_fix";

        public static final String PLACE_FLOAT = "place_float";

        public static final String PLACE_JUMP = "place_jump";

        public static final String EDGE_FIX = "edge_fix";

        public static final String VELOCITY = "velocity";

        public static final String TELEPORT = "teleport";

        public static final String COLLISION = "collision";

        public static final String HOR_JUMP_FIX = "hor_jump_fix";
    }
}
