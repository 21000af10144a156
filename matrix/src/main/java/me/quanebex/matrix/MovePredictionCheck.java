/*
 * Checks every player move by predicting its vertical and horizontal distance from the previous
 * recorded move, then comparing the prediction with what the client sent. onMove feeds checkMove.
 * checkMove decides whether the move is exempt (flying, non-survival modes, vehicles, collisions,
 * gliding, riptide), builds a MoveData, runs check on moves that are not exempt, and picks a
 * set-back target. It then pushes the MoveData into the move history, where the next check reads
 * it as lastInfo. Per-player counters, the dirty/forceSync set-back flags, the lastSpeed buffer
 * and timestamps written by the event handlers carry state between moves; static toggles are
 * shared by every instance.
 */
package me.quanebex.matrix;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import me.quanebex.matrix.nms.NMSVisitor;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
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
 * Instance fields hold state for the PlayerData given to the constructor and persist from one move
 * to the next. Static fields are configuration shared by all instances.
 */
public class MovePredictionCheck extends AbstractCheck {
    /**
     * These are immutable single-element lists. setTags installs them on a MoveData, so that tag
     * list must later be replaced rather than appended to.
     */
    private static final List<String> ELYTRA_TAGS = Collections.singletonList("elytra");
    private static final List<String> RIPTIDE_TAGS = Collections.singletonList("riptide");
    /**
     * Compared against getViolationCount() in checkMove; a negative value turns off the whole
     * set-back branch, because that branch also requires airTicksLimit >= 0.
     */
    private static int airTicksLimit = 30;
    /**
     * When set, a set-back also deals 5 damage on the void pull-down path, or is passed to
     * PlayerUtil.setBack.
     */
    private static boolean applyDamage;
    /**
     * Enables the pull-down branch of the set-back when the player is in the air with nothing to
     * step up onto or climb.
     */
    private static boolean allowSetbackToVoid;
    /**
     * Set to 5 by the air-strafe set-back; each later checkMove decrements it and forces a resync,
     * so the next five moves are also set back.
     */
    private int moveCount = 0;
    /**
     * Reset to 20 whenever the collision cache reports a collision and counted down by one per
     * move otherwise; the water_fix leniency in check only applies while it is positive.
     */
    private int airTicks = 0;
    private int groundTicks = 0;
    /**
     * While positive, moves are exempt from prediction. It is set after levitation ends and
     * decremented once per move.
     */
    private int ignoreTicks = 0;
    /**
     * Set to 4 when flight is enabled and to 10 on a fish event; moves are exempt while it is
     * positive.
     */
    private int damageTicks;
    /**
     * Set-back request read by checkMove right after check returns; both flags are cleared at the
     * end of every checkMove, so a request affects only the current move.
     */
    private boolean dirty = false;
    private boolean forceSync = false;
    private static String message;
    /**
     * Enables the slower horizontal limit applied while the hand is raised or the player is
     * sneaking.
     */
    private static boolean checkHandRaised = false;
    /**
     * When true, velocity magnitude is added to the horizontal allowance only if this move matched
     * a velocity; when false, it is also added within 1.5 s of taking entity damage.
     */
    private static boolean strictKbHandling = false;
    /**
     * Each of these toggles enables one reason for forcing a resync on an invalid vertical move in
     * check.
     */
    private static boolean highJump = true;
    private static boolean groundSpoofCheck = true;
    private static boolean badJumps = true;
    private static boolean airAccel = true;
    private static boolean airMdf = true;
    private static boolean highVerticalCheck = true;
    /**
     * When true, an invalid vertical move under 1 block near a client-side block is excused.
     */
    private static boolean allowBpeBridge = false;
    /**
     * Holds the time of each recent invalid move, with room for 5; when it is full and every entry
     * is at most 10 s old, check treats the player as needing a set-back.
     */
    private final RingBuffer<Long> setbackTimes = new RingBuffer<>(Long.class, 5);

    /**
     * Caps the fall_fix leniency at 3 uses per airborne stretch; reset on any move from ground or
     * any upward move.
     */
    private int fallFixCount = 0;
    /**
     * Caps water_fix at 5 uses; reset whenever a move starts on ground.
     */
    private int waterFixCount = 0;
    /**
     * Time the player stopped gliding with an elytra; invalid moves within the next 1.5 s get
     * wider tolerances.
     */
    private long lastGlideTime = 0;

    /**
     * Violation buffer. It grows with each invalid move's error, drops by 0.075 per valid move,
     * and must reach a threshold before a flag is raised, unless a set-back is forced.
     */
    private double lastSpeed = 0;
    /**
     * Counts consecutive moves whose horizontal distance equals the previous one exactly.
     */
    private int noclipCount = 0;
    /**
     * Counts sneak or raised-hand moves over the slowed limit; it drops by one on compliant moves,
     * and at 6 the move becomes invalid and sneaking is turned off.
     */
    private int noslowCount = 0;
    /**
     * Air-strafe buffer: +4 per bad strafe, -1 per clean check, capped at 10.
     */
    private int offsetTicks = 0;
    /**
     * Accumulated miss between actual and predicted levitation motion.
     */
    private double lastDeltaY = 0.0D;

    /**
     * Refreshed on every levitating move; horizontal allowance gets a bonus for 1 s after it.
     */
    private long lastVelocityTime = 0;
    private long lastDamageTime = 0;
    /**
     * Destination of the last teleport; the first move that lands exactly on it is accepted
     * vertically, and the field is cleared so this happens only once.
     */
    private Vector lastTeleportVector = null;
    /**
     * Moves within 1 s of an ender pearl teleport get wide tolerances.
     */
    private long lastEnderPearlTime = 0;
    /**
     * Number of upcoming invalid moves to excuse, set through setIgnoreFlags; each excused move
     * consumes one.
     */
    private int ignoreFlagCount = 0;
    /**
     * Rate-limits the jump_small leniency to once per 500 ms.
     */
    private long lastPlaceTime = 0;
    private static String debugTag;

    /**
     * Tick counter driving the periodic ground cache clear in onTick.
     */
    private int groundCacheTicks = 0;

    public MovePredictionCheck(PlayerData playerData) {
        super(playerData);
        setCheckType(CheckType.MOVE);
    }

    // Derives the forward/strafe input from the yaw and the horizontal motion.
    private static int[] reverse(float yaw, double x, double z) {
        // Example with yaw 0: look is (0,0,1). A normalized move of (0.707,0,0.707) gives an angle
        // of 45, so forward is 1, and the cross term 0*0.707 - 1*0.707 is negative, so strafe is
        // -1.
        Vector move = new Vector(x, 0, z);
        // Below 0.01 blocks of horizontal movement there is no usable direction.
        if (move.length() < 0.01f) return new int[]{0, 0};
        move.normalize();

        // Horizontal unit vector the player faces, built from the yaw in degrees.
        Vector look = new Vector(-Math.sin(Math.toRadians(yaw)), 0, Math.cos(Math.toRadians(yaw)));
        // Vector.angle gives the unsigned angle between the two directions, so left and right
        // cannot be told apart here; the cross product below supplies the side.
        double angle = Math.toDegrees(look.angle(move));

        int forward = 0;
        int strafe = 0;
        // Each target angle matches within 5 degrees, so angles between the bands, such as 20,
        // give no forward input.
        if (near(angle, 0) || near(angle, 45) || near(angle, 360)) forward = 1;
        else if (near(angle, 180) || near(angle, 135)) forward = -1;

        if (near(angle, 45) || near(angle, 135) || near(angle, 90)) {
            // Y component of look × move; its sign tells which side of the look direction the
            // motion lies on.
            double crossProduct = look.getX() * move.getZ() - look.getZ() * move.getX();
            strafe = crossProduct > 0 ? 1 : -1;
        }

        return new int[]{forward, strafe};
    }

    /**
     * True when angle lies strictly within 5 degrees of standard.
     */
    private static boolean near(double angle, double standard) {
        return Math.abs(angle - standard) < 5;
    }

    /**
     * Symmetric tolerance of 0.01 inclusive, so argument order does not matter; e.g. 0.42 against
     * 0.4299 is valid.
     */
    private static boolean isValidMove(double vertical, double prediction) {
        return Math.abs(vertical - prediction) <= Thresholds.SMALL_DELTA;
    }

    @Override
    public void onTick() {
        // The ground cache is cleared every 23 ticks
        if (++groundCacheTicks >= 23) {
            // The counter resets before the clear, so each later clear also comes after another 23
            // calls.
            groundCacheTicks = 0;
            getPlayerData().getGroundCache().clear();
        }
    }

    @Override
    public void onMove(PlayerMoveEvent event, Location from, Location to) {
        // The start state is the player's own ground state; the end state comes from the ground cache.
        boolean fromGround = PlayerUtil.isOnGround(event.getPlayer());
        // The ground cache is read at the destination; it is cleared periodically in onTick.
        boolean toGround = getPlayerData().getGroundCache().isOnGround(to);
        checkMove(event, from, to, fromGround, toGround);
    }

    public void checkMove(PlayerMoveEvent event, Location from, Location to, boolean fromGround, boolean toGround) {
        Player player = event.getPlayer();
        MoveHistory moveDataRecorder = this.getPlayerData().getMoveHistory();
        PlayerData movementData = this.getPlayerData();
        PlayerHistory preparedData = movementData.getHistory();
        GameMode gameMode = player.getGameMode();
        CollisionCache collisionCache = preparedData.getCollisionCache();
        NMSVisitor visitor = Matrix.getInstance().getNmsManager().getVisitor();

        if (DebugCommand.nightMode) {
            Bukkit.broadcastMessage("§7[§6Collision§7] §a" + collisionCache.toString());
        }

        // Evaluated before damageTicks and ignoreTicks are decremented below, so a value of 4
        // exempts four moves (counter values 4, 3, 2, 1).
        boolean shouldIgnore = player.isFlying() || this.ignoreTicks > 0 || player.isDead() || player.isSleeping() || this.damageTicks > 0 || (gameMode != GameMode.SURVIVAL && gameMode != GameMode.ADVENTURE) || player.isInsideVehicle() || collisionCache.hasCollision() || collisionCache.hasCollisionWith(MaterialTypes.getCobweb());

        if (this.damageTicks > 0) {
            --this.damageTicks;
        }

        if (this.ignoreTicks > 0) {
            --this.ignoreTicks;
        }

        if (collisionCache.hasCollision()) {
            // A collision gives 20 moves of water_fix leniency after it.
            this.airTicks = 20;
            this.groundTicks = 0;
        } else if (this.airTicks > 0) {
            --this.airTicks;
        }

        // Built with the exemption known so far; later exemptions reach it through
        // setIgnoreMoveCheck.
        MoveData moveData = MoveData.fromEvent(event, fromGround, toGround, shouldIgnore, visitor.getMovementSpeedAttributeValue(player), player.isSneaking(), player.isSprinting(), PlayerUtil.collectEffects(player.getActivePotionEffects()));
        movementData.setDistance(moveData.getDistance());

        if ((shouldIgnore) && player.isInsideVehicle()) {
            // On the next move, check reads this tag and skips its relaxed horizontal limit for
            // the move after a vehicle ride.
            moveData.getTags().add("vehicle");
        }

        // A movement-speed attribute above 0.4 exempts the move from prediction.
        if (moveData.getSpeedAttribute() > 0.4f) {
            shouldIgnore = true;
        }

        // Gliding and gravity are only queried on servers newer than minor version 8.
        if (ServerVersion.getMinorVersion() > 8) {
            if (!shouldIgnore && player.isGliding()) {
                shouldIgnore = true;
                // setTags replaces the tag list, discarding any tag added earlier.
                moveData.setTags(ELYTRA_TAGS);
            }

            if (!player.hasGravity()) {
                shouldIgnore = true;
            }
        }

        if (ServerVersion.getMinorVersion() >= 13 && player.isRiptiding()) {
            shouldIgnore = true;
            moveData.setTags(RIPTIDE_TAGS);
        }

        // Stored on the record so the next check sees lastInfo.isIgnoreMoveCheck() and skips its
        // prediction.
        moveData.setIgnoreMoveCheck(shouldIgnore);
        if (DebugCommand.rangeCheck) {
            player.sendMessage("§7[§6Move§7] " +
                    "move: " + VectorFormat.formatVector(to.toVector().subtract(from.toVector())) +
                    ", speed: " + MathUtil.roundToThousandths(moveData.getDistance()) +
                    ", att: " + moveData.getSpeedAttribute() +
                    ", ground: " + VectorFormat.formatGround( fromGround, toGround) +
                    ", yaw/pitch: " + LocationUtil3.angleDifference(to.getYaw(), from.getYaw()) + "," + Math.abs(to.getPitch() - from.getPitch()) +
                    ", to: " + MathUtil.roundToThousandths(to.getY()) +
                    ", col_ent: " + PlayerEnvironment.isNearBoatOrShulker(from) +
                    ", y: " + from.getY() + "->" + to.getY()
                    );
        }

        // check returns true for an invalid move. If a resync is already requested and the move
        // covered more than 2 blocks, the horizontal carry is zeroed, so the next prediction
        // starts from the acceleration allowance alone.
        if (!shouldIgnore && this.check(event, from, to, moveData)) {
            moveData.setInvalid(true);
            if (this.forceSync && moveData.getDistance() > 2.0) {
                moveData.setPrePredictHorizonMove(0d);
            }
        }

        if (movementData.getFlagged()) {
            this.dirty = true;
            // A flagged move always marks the state dirty; a resync is forced only when it lands
            // on ground the player cannot step onto and that gives no solid support.
            if (moveData.isToGround() && !CollisionUtil.canStepUp(to) && !PlayerEnvironment.isSolidSupport(to)) {
                this.forceSync = true;
            }
        }

        if (movementData.getActive()) {
            // The active marker is consumed here, so it forces exactly one resync.
            movementData.setActive(false);
            this.dirty = true;
            this.forceSync = true;
        }

        // A single move of 10 blocks or more is sent back to from. The return skips the history
        // push, so the next check compares against the older recorded move.
        if (moveData.getDistance() >= 10 && player.getGameMode() != GameMode.SPECTATOR
                && !player.isInsideVehicle()) {
            flag("move.tp", "teleport move: " + MathUtil.roundToThousandths(moveData.getDistance()), 35);
            event.setTo(from);
            moveData.setInvalid(true);
            this.dirty = false;
            this.forceSync = false;
            movementData.setFlagged(false);
            return;
        }

        // Filter PITCH CHEAT
        if (Math.abs(to.getPitch()) > 90) {
            // Only the pitch is reset, on a clone of the current destination, so any earlier
            // change to that destination is kept.
            Location dest = event.getTo().clone();
            dest.setPitch(0);
            event.setTo(dest);
            flag("move.derp", "pitch derp", 10);
        }

        if(this.moveCount > 0) {
            --this.moveCount;
            this.dirty = true;
            this.forceSync = true;
        }

        if (this.dirty && airTicksLimit >= 0) {
            // set back once the violation limit is reached or a resync is forced
            if (getViolationCount() >= airTicksLimit || this.forceSync) {
                if (allowSetbackToVoid && PlayerUtil.isInAir(from) && !CollisionUtil.canStepUp(from)
                        && !PlayerEnvironment.findClimbableBlock(from).isPresent()) {
                    if (applyDamage) {
                        player.damage(5.0);
                    }
                    // Above Y 0 the player is pulled down; below it the move is simply cancelled
                    // back to from.
                    if (to.getY() >= 0D) {
                        PlayerUtil.pullDown(player);
                    } else {
                        event.setTo(from);
                    }
                } else if (movementData.getLocation() == null
                        || !CollisionTrace.canReach(movementData.getLocation(), getPlayerData())) {
                    PlayerUtil.setBack(player, applyDamage);
                } else if (LocationUtil3.manhattanDistanceXZ(movementData.getLocation(), from) <= 16) {
                    event.setTo(movementData.getLocation().clone());
                } else {
                    event.setTo(from);
                }
            }
        } else if (!moveData.isInvalid()) {
            // Only clean ground moves where the player stands 0.3 into the block update the saved
            // set-back location.
            if (moveData.isToGround() && !movementData.getFlagged() && CollisionUtil.isStandingAt(to, 0.3f)) {
                movementData.setLocation(to.clone());
            }
            // Exempt moves never run check, so they reach this branch unless a set-back was
            // pending, and they always refresh the saved location.
            if (shouldIgnore) {
                movementData.setLocation(to.clone());
            }
        }
        // Clearing here makes each set-back request apply only to the move that raised it.
        this.dirty = false;
        this.forceSync = false;
        movementData.setFlagged(false);

        // disable setTo if not modified
        if (!moveData.getTo().equals(event.getTo().toVector())) {
            moveData.setTo(to.toVector());
        }
        // The pushed record becomes lastInfo for the next check, including exempt moves, so their
        // tags and horizontal carry affect the following prediction.
        moveDataRecorder.push(moveData);
    }

    @Override
    public void onSwitchWorld(final PlayerChangedWorldEvent event) {
        // With no saved location, a set-back in checkMove takes the PlayerUtil.setBack branch
        // until a clean ground move saves a new one.
        this.getPlayerData().setLocation(null);
        // An empty history makes the next check find no lastInfo and return false, so the first
        // move in the new world is never invalid.
        this.getPlayerData().getMoveHistory().clear();
        this.getPlayerData().getPositionTracker().reset();
        this.getPlayerData().getTracker().getPistons().clear();
    }

    /**
     * Builds predictedV and predictedH for this move. A long chain of leniency rules may replace
     * predictedV with the actual motion (tagging the reason), or raise the horizontal allowance.
     * The move is then judged, the lastSpeed buffer is updated, and forceSync/dirty are set for
     * checkMove. Several branches also rewrite the event destination directly.
     */
    private boolean check(final PlayerMoveEvent e, final Location from, final Location to, final MoveData info) {
        boolean invalidMove = false;

        final Player p = e.getPlayer();
        final MoveHistory historyRecorder = getPlayerData().getMoveHistory();
        // The previous recorded move; without one there is nothing to predict from, so the move
        // passes.
        final MoveData lastInfo = historyRecorder.getCurrent();

        if (lastInfo == null)
            return false;

        // Levitation 刚结束时暂时忽略
        if (info.getPotions().size() != lastInfo.getPotions().size() && ServerVersion.getMinorVersion() > 8
                && !info.getPotions().contains(PotionEffectType.LEVITATION)
                && lastInfo.getPotions().contains(PotionEffectType.LEVITATION)) {
            // The ignore window is the larger of 5 moves and the ping-based threshold plus one;
            // e.g. a threshold of 7 gives 8 moves.
            ignoreTicks = Math.max(5, LagSpikeRules.resolveThreshold((long) PingUtil.getPing(p)) + 1);
        }

        final List<String> tags = new ArrayList<>();
        // Despite its name, expectedH holds the previous move's vertical distance.
        double expectedH = lastInfo.getVerticalDist();
        double motionH = info.getHorizontalDist();
        double motionV = info.getVerticalDist();
        // Example: a previous vertical of 0.42 gives (0.42 - 0.08) * 0.98 = 0.3332; a previous
        // vertical of 0 gives -0.0784.
        double predictedV = (expectedH - 0.08) * 0.98;

        if (ServerVersion.getMinorVersion() >= 13 && p.hasPotionEffect(PotionEffectType.SLOW_FALLING) && motionV <= 0.0) {
            // Example: a previous vertical of -0.05 gives (-0.06) * 0.98 = -0.0588. A miss above
            // 0.01 but within 0.0786 is accepted as the client's value.
            predictedV = (expectedH - 0.01) * 0.98;
            if (!isValidMove(motionV, predictedV) && Math.abs(predictedV - motionV) <= 0.0786)
                predictedV = motionV;
            tags.add("slow_falling");
        }

        final PlayerData data = getPlayerData();
        final PlayerHistory history = data.getHistory();
        final CollisionCache collisionCache = history.getCollisionCache();
        final World world = p.getWorld();

        // Chunks loaded within the last 15 s, or 10 s when TPS is at least 18, count as recently
        // loaded.
        final boolean chunkLag = Matrix.getInstance().getChunkManager().isRecentlyLoaded(from, TpsMonitor.getTps() < 18.0D ? 15000L : 10000L);
        final NMSVisitor nmsVisitor = Matrix.getInstance().getNmsManager().getVisitor();
        final VelocityTracker velData = getPlayerData().getVelocityTracker();

        if (info.isFromGround() || motionV > 0)
            fallFixCount = 0;
        if (info.isFromGround())
            waterFixCount = 0;

        // 上一步不做预测：只放宽水平限制
        if (lastInfo.isIgnoreMoveCheck() && !lastInfo.getTags().contains("vehicle")) {
            // Both paths pass the move. Above 0.7 blocks (not after elytra or riptide), the carry
            // is capped at 1.5 including velocity magnitude. Otherwise the carry becomes at least
            // 1.5, e.g. a 0.3 move still stores 1.5.
            if (info.getHorizontalDist() > 0.7 && !lastInfo.getTags().contains("elytra") && !lastInfo.getTags().contains("riptide")) {
                info.setPrePredictHorizonMove(Math.min(info.getHorizontalDist() + velData.getMagnitude(), 1.5));
                tags.add("ignore_pred2");
                info.setTags(tags);
                return false;
            }
            info.setPrePredictHorizonMove(Math.max(info.getHorizontalDist(), 1.5));
            tags.add("ignore_pred");
            info.setTags(tags);
            return false;
        }

        // 区块刚加载时下落不检查
        if (chunkLag && motionV < 0) {
            // Larger moves keep whatever carry the MoveData already holds.
            if (info.getHorizontalDist() <= 0.7)
                info.setPrePredictHorizonMove(info.getHorizontalDist());
            info.setSkipped(true);
            return false;
        }

        if (info.isFromGround() && motionV > 0) { // 跳
            // Saved so the jump can be undone if the player had nothing to jump from.
            final double oldExpected = predictedV;
            // Jump speed is 0.42 plus 0.1 per jump boost level, e.g. 0.52 at level 1.
            predictedV = getJumpSpeed(p);
            tags.add(MovementKeys.JUMP); // 标记为跳跃

            // 修复：粘液块弹跳
            if ((history.isOnSlime() || history.isOnBed()) && Math.abs(motionV - predictedV) > Thresholds.SMALL_DELTA) {
                final MoveData last2Info = historyRecorder.get(1);

                if (last2Info == null) {
                    //没办法只能相信客户端了
                    predictedV = motionV;
                } else {
                    // Mirrors the fall two moves back into a bounce. Example: a vertical of -0.5
                    // gives predict -0.5684; negated and advanced once more, this gives 0.4884 *
                    // 0.98 ≈ 0.4786.
                    final double predict = ((last2Info.getVerticalDist() - 0.08) * 0.98);
                    double expected = -predict;
                    expected = (expected - 0.08) * 0.98;

                    // The bounce is accepted when it matches that estimate, or when it is no
                    // higher than a normal jump.
                    if (isValidMove(motionV, expected) || motionV <= getJumpSpeed(p))
                        predictedV = motionV;
                }

                tags.add(MovementKeys.SLIME);
            }

            // 脚下没有可站立的方块时不算起跳
            if (!PlayerEnvironment.isSolidSupport(from)
                    && !CollisionUtil.canStepUp(from)
                    && !Matrix.getInstance().getClientBlockManager().containsBlock(PlayerEnvironment.getBlockAt(from.getWorld(), from.getBlockX(), from.getBlockY() - 1, from.getBlockZ()))
                    && !PlayerEnvironment.isNearBoatOrShulker(from)
                    && PlayerEnvironment.isStuckAtLocation(from)
                    && collisionCache.getBlocks().size() == 1
                    && !CollisionUtil.hasStandingBlock(from, 0.4)
                    && !CollisionUtil.isOnEdge(from)) {
                // Dropping the jump tag restores the falling prediction, and forceSync asks
                // checkMove for a set-back.
                tags.remove(MovementKeys.JUMP);
                tags.add("gf_jump");
                predictedV = oldExpected;
                forceSync = true;
            }
        }

        // A jump-sized rise right after a teleport-tagged move counts as a jump, but tp_jump
        // blocks it from counting twice in a row.
        if (info.getVerticalDist() >= 0.41 && info.getVerticalDist() <= 0.61 && !info.isFromGround() &&
                !tags.contains(MovementKeys.JUMP) && lastInfo.getTags().contains("teleport") && Math.abs(motionV - getJumpSpeed(p)) <= Thresholds.SMALL_DELTA &&
                !lastInfo.getTags().contains("tp_jump")) {
            predictedV = motionV;
            tags.add(MovementKeys.JUMP);
            tags.add("tp_jump");
        }

        // Applied only when the prediction already misses and the move covers at most 2 blocks
        // horizontally.
        if (lastTeleportVector != null && Math.abs(motionV - predictedV) > Thresholds.SMALL_DELTA && to.toVector().equals(lastTeleportVector) && info.getHorizontalDist() <= 2) {
            tags.add(MovementKeys.TAG_TELEPORT);
            lastTeleportVector = null;
            predictedV = motionV;
        }

        if (Math.abs(motionV - predictedV) > Thresholds.SMALL_DELTA && velData.hasVelocity()) {
            VelocityTracker.Velocity matchedVel = null;
            // A matching velocity is used up, so the same knockback cannot excuse a second move.
            if ((matchedVel = velData.consumeMatching(motionV)) != null) {
                predictedV = motionV;
                tags.add(MovementKeys.TAG_VELOCITY);
                matchedVel.setConsumed(true);
            }
        }

        // 修复：爆炸击退
        if (Math.abs(motionV - predictedV) > Thresholds.SMALL_DELTA && velData.hasVelocity()
                && (velData.findMatching(motionV - predictedV) != null || velData.findMatching(motionV + 0.07834) != null)) {
            predictedV = motionV;
            tags.add("explosion");
            tags.add(MovementKeys.TAG_VELOCITY);
        }

        if (motionV > 0 && velData.hasVelocity() && !isValidMove(motionV, predictedV)
                && PlayerEnvironment.isCrawling(p)) {
            predictedV = motionV;
            tags.add(MovementKeys.TAG_VELOCITY);
            tags.add("");
        }

        // Any downward move while a velocity entry is pending is accepted as is.
        if (motionV < 0 && velData.hasVelocity() && velData.getFirst() != null) {
            tags.add(MovementKeys.TAG_VELOCITY);
            predictedV = motionV;
            tags.add("");
        }

        if (motionV > 0 && motionV <= 0.6 && Math.abs(motionV - predictedV) > Thresholds.SMALL_DELTA &&
                !tags.contains(MovementKeys.TAG_VELOCITY) && CollisionTrace.isStepAllowed(p, to, getPlayerData()) && motionH <= 1) {
            tags.add(MovementKeys.STEP);
            predictedV = motionV;
            // The stored vertical becomes 0, so the next move predicts (0 - 0.08) * 0.98 = -0.0784
            // instead of continuing the step's rise.
            info.setVerticalDist(0);
        }

        // 修复：药水效果Levitation
        if (ServerVersion.getMinorVersion() > 8) {
            if (info.getPotions().contains(PotionEffectType.LEVITATION)) {
                lastVelocityTime = TimeUtil.now();
                predictedV = motionV;
                tags.add("levitation");
                // Example at level 1 from a previous vertical of 0: 0 + (0.05 - 0) * 0.2 = 0.01,
                // then * 0.98 = 0.0098.
                double predMotion = lastInfo.getVerticalDist() + ((0.05 * PlayerUtil.getPotionLevel(p, PotionEffectType.LEVITATION) - lastInfo.getVerticalDist()) * 0.2);
                predMotion *= 0.98;

                if (Math.abs(predMotion - motionV) > 0.025 && !PlayerEnvironment.isClimbableOrOpenDoor(from, false)) {
                    // Misses above 0.025 accumulate; once the total passes 0.5 with no pending
                    // velocity, the move is checked against predMotion instead of being accepted.
                    lastDeltaY += Math.abs(predMotion - motionV);

                    if (lastDeltaY > 0.5D) {
                        if (!velData.hasVelocity())
                            predictedV = predMotion;
                    }

                    if (PlayerEnvironment.isSolidSupport(from) && (motionV * predMotion > 0)) {
                        predictedV = motionV;
                        tags.add("levitation_wk");
                    }
                } else {
                    if (lastDeltaY > 0.75) {
                        lastDeltaY = 0.75;
                    }
                    // On close matches the accumulator is capped at 0.75 and then drops by 0.01
                    // per move.
                    lastDeltaY = Math.max(0.0, lastDeltaY - 0.01);
                }
            } else {
                lastDeltaY = 0;
            }
        }

        // Levitation 刚结束的这一步不检查
        if (lastInfo.getTags().contains("levitation") && !tags.contains("levitation")) {
            return false;
        }

        // Prediction before block collision is applied, kept to compare with the traced result.
        final double collided = predictedV;

        if (!tags.contains(MovementKeys.STEP)) {
            // Traces the predicted vertical step against blocks; a clip of 0.01 or more tags
            // collision, e.g. -0.0784 on solid ground traced up to 0.
            predictedV = CollisionTrace.traceVerticalMove(p, getPlayerData(), from.getWorld(), from.toVector(), to.toVector().setY(from.getY() + predictedV));
            if (Math.abs(predictedV - collided) >= Thresholds.SMALL_DELTA) tags.add("collision");
        }

        // True for client protocols newer than 1.8.x; the ordinal comparison relies on the enum's
        // order.
        final boolean is18 = getPlayerData().getClientVersion().ordinal() > ProtocolVersion.V1_8_X.ordinal();

        if (PlayerEnvironment.isClimbableOrOpenDoor(from, is18)) {
            if (!isValidMove(motionV, predictedV)) {
                predictedV = motionV;

                // 玩家用梯子跳跃
                if (motionV > 0.118 && !tags.contains(MovementKeys.JUMP) && !tags.contains(MovementKeys.TAG_VELOCITY))
                    predictedV = 0.118;

                if (motionV >= getJumpSpeed(p) && tags.contains(MovementKeys.JUMP) && !tags.contains(MovementKeys.TAG_VELOCITY))
                    predictedV = getJumpSpeed(p);

                tags.add("ladder");
            }

            // A valid jump on a climbable block with no step-up below has its prediction set to
            // 0.118, so a full jump no longer matches.
            if (isValidMove(predictedV, motionV) && tags.contains(MovementKeys.JUMP) && !tags.contains(MovementKeys.TAG_VELOCITY) && !CollisionUtil.canStepUp(from)) {
                predictedV = 0.118;
                tags.add("ladder");
                tags.add("ladder_gf");
            }
        }

        // Small moves within 0.118 near vines are accepted.
        if (!isValidMove(motionV, predictedV) && (Math.abs(motionV) <= 0.118) && PlayerEnvironment.isMaterialNear(from, Material.VINE)) {
            tags.add("ladder_fix");
            predictedV = motionV;
        }

        if (ServerVersion.getMinorVersion() >= 14
                && !isValidMove(motionV, predictedV)) {
            if (PlayerEnvironment.getLocationMaterial(from) == Material.LANTERN) {
                // Lantern collisions tolerate misses up to 0.25.
                if (Math.abs(motionV - predictedV) <= 0.25) {
                    tags.add("lantern");
                    predictedV = motionV;
                }
            }

            if (ServerVersion.getMinorVersion() >= 16
                    && PlayerEnvironment.getLocationMaterial(from) == Material.SOUL_LANTERN) {
                if (Math.abs(motionV - predictedV) <= 0.25) {
                    tags.add("lantern");
                    predictedV = motionV;
                }
            }
        }

        if (motionV <= 0 && motionV >= -0.2) {
            // Covers small drops after the trace clipped an upward prediction to within 0.035 of
            // zero, or right after an upward move that was tagged collision.
            if (collided > 0.0 && Math.abs(predictedV) <= 0.035 && tags.contains("collision")) {
                predictedV = motionV;
                tags.add(MovementKeys.COLLISION_FALL);
            }
            if (lastInfo.getTags().contains("collision") && lastInfo.getVerticalDist() > 0.0) {
                predictedV = motionV;
                tags.add(MovementKeys.COLLISION_FALL);
            }
        }

        // Both ranges are narrow windows around the listed values and need a client-side block
        // nearby.
        if (motionV <= -0.078 && motionV >= -0.079 && predictedV <= -0.305 && predictedV >= -0.306 && info.isFromGround()
                && !info.isToGround() && lastInfo.getVerticalDist() <= 0.0 && lastInfo.getTags().contains("collision") && PlayerEnvironment.hasClientBlockNearby(from)) {
            tags.add(MovementKeys.COLLISION_FALL);
            tags.add("break_fall");
            predictedV = motionV;
        }

        if (motionV == 0 && predictedV < -0.077 && predictedV > -0.079 && info.isFromGround()
                && info.isToGround() && PlayerEnvironment.isInsideClientBlock(from)) {
            tags.add(MovementKeys.COLLISION_FALL);
            tags.add("disappear_fall");
            predictedV = motionV;
        }

        // A fall faster than the clipped prediction is accepted when it matches free-fall
        // continued from the last move, and the destination Y is rewritten to from.Y + predictedV.
        if (motionV >= -2 && motionV < predictedV - 0.01 && predictedV <= 0 && tags.contains("collision") && lastInfo.getVerticalDist() < 0) {
            if (isValidMove(motionV, (lastInfo.getVerticalDist() - 0.08) * 0.98)) {
                tags.add("");
                predictedV = motionV;

                Location correctTo = to.clone();
                correctTo.setY(from.getY() + predictedV);
                e.setTo(correctTo);
            }
        }

        if (!info.isFromGround() && motionV <= 0) {
            if (info.getHorizontalDist() <= 0.08
                    && Math.abs(motionV - predictedV) > Thresholds.SMALL_DELTA
                    && Math.abs(motionV) <= 1) {
                // Accepted when the prediction is within 0.03 of zero (0.03 squared is 0.0009) or
                // the miss is at most 0.185, up to 3 times per airborne stretch.
                boolean pred = (predictedV * predictedV <= 0.0009) || (Math.abs(motionV - predictedV) <= 0.185);

                if (pred && ++fallFixCount <= 3) {
                    predictedV = motionV;
                    tags.add(MovementKeys.FALL_FIX);
                }
            }
        }

        if (info.isFromGround() && motionV == 0.0D && predictedV < 0.0 && predictedV >= -0.027) {
            if (PlayerEnvironment.isSolidSupport(from)) {
                predictedV = motionV;
                tags.add(MovementKeys.PLACE_FLOAT);
            }
        }

        // Only for moves starting at a fractional Y. The stored vertical is set to jump speed, so
        // the next move predicts (0.42 - 0.08) * 0.98 = 0.3332.
        if (motionV > 0 && from.getY() % 1 != 0) {
            if (Math.abs(motionV - predictedV) > Thresholds.SMALL_DELTA && !tags.contains(MovementKeys.SLIME)) {
                if ((Math.abs(motionV - predictedV) <= 0.025
                        || (Math.abs(motionV - getJumpSpeed(p)) <= 0.025))
                        && motionH <= 0.37 && (lastInfo.getVerticalDist() <= 0.0)) {
                    if (PlayerEnvironment.isSolidSupport(from)
                            && PlayerEnvironment.isStandingOnNearby(from)
                    ) {
                        predictedV = motionV;
                        info.setVerticalDist(getJumpSpeed(p));
                        tags.add(MovementKeys.PLACE_JUMP);
                        fallFixCount = 0;
                    }
                }
            }
        }

        // Tries velocity entries matching motionV plus 0.0157 or plus 0.025; a match is consumed.
        if (motionV > 0 && info.isFromGround() && !isValidMove(motionV, predictedV)
                && tags.contains(MovementKeys.JUMP) && velData.hasVelocity()
                && (velData.consumeMatching(motionV + 0.0157) != null || velData.consumeMatching(motionV + 0.025) != null)) {
            tags.add(MovementKeys.TAG_VELOCITY);
            tags.add("place_vel_fix");
            predictedV = motionV;
        }

        if (motionV > 0 && !info.isFromGround() && !info.isToGround() && predictedV < 0) {
            // Example: a predicted -0.0784 and an actual 0.3416 differ by exactly 0.42, so this is
            // treated as a mid-air jump off a newly placed block.
            if (isValidMove(motionV - predictedV, getJumpSpeed(p))
                    && tags.contains("collision")
                    && TimeUtil.now() - lastPlaceTime >= 500L) {
                tags.add(MovementKeys.JUMP);
                predictedV = motionV;
                tags.add("jump_small");
                info.setVerticalDist(getJumpSpeed(p));
                lastPlaceTime = TimeUtil.now();
            }
        }

        if (motionV == 0 && predictedV > -0.11 && predictedV < -0.07 && info.isFromGround()) {
            if (CollisionUtil.canStepUp(from)) {
                predictedV = motionV;
                tags.add("edge_fix");
            }
        }

        if (!isValidMove(motionV, predictedV) && (Math.abs(motionV + 0.078) <= 0.001)) {
            if (info.isFromGround() && !info.isToGround() && Math.abs(predictedV - motionV) <= 0.05) {
                predictedV = motionV;
                tags.add("edge_fix");
            }
        }

        if (!isValidMove(motionV, predictedV) && (Math.abs(motionV + 0.078) <= 0.001)) {
            if (info.isFromGround() && !info.isToGround() && lastInfo.isToGround() && predictedV < motionV) {
                predictedV = motionV;
                tags.add("edge_fix");
                tags.add("ground_fall");
            }
        }

        // Only with zero horizontal motion and a miss of at most 0.03. The destination is lowered
        // to the predicted Y, and the player is set to sneak.
        if (motionV == 0 && predictedV < 0 && info.isFromGround() && !info.isToGround()) {
            if (Math.abs(predictedV - motionV) <= 0.03 && info.getHorizontalDist() == 0) {
                final Location corrected = to.clone();
                corrected.setY(from.getY() + predictedV);
                if (CollisionUtil.canStepUp(corrected)) {
                    e.setTo(corrected);
                    tags.add("small_fix");
                    predictedV = motionV;
                    PlayerUtil.setSneak(p, true);
                }
            }
        }

        // 修复：活板门幽灵方块
        if (predictedV == 0 && motionV < -0.077 && motionV > -0.079 && tags.contains("collision") && PlayerEnvironment.isInsideClientBlock(from)) {
            tags.add("trapdoor");
            predictedV = motionV;
            // The move is sent back to from as well as accepted.
            e.setTo(from);
        }

        if (airTicks > 0 && !info.isFromGround() && !info.isToGround()
                && !isValidMove(motionV, predictedV) && Math.abs(motionV) <= 0.35 && motionV <= 0 && motionH <= 0.2) {
            if (waterFixCount < 5) {
                predictedV = motionV;
                tags.add("water_fix");
                waterFixCount++;
            }
        }

        // Server-side velocity, used below as the prediction for climbing blocks.
        final Vector velocity = p.getVelocity();

        if (ServerVersion.getMinorVersion() >= 15 && !isValidMove(motionV, predictedV)
                && (collisionCache.containsAny(new Material[]{Material.HONEY_BLOCK}) || CollisionTrace.getCollidedMaterials(p, from, to).contains(Material.HONEY_BLOCK))) {
            predictedV = motionV;
            // Honey contact accepts the move, except a fast rise with server Y velocity near -0.05
            // and no pending velocity: that move is judged against the server velocity instead.
            if (motionV > 0 && Math.abs(velocity.getY() + 0.05) < 0.002 && motionV > 0.1 && !velData.hasVelocity()) {
                predictedV = velocity.getY();
                tags.add("honey");
            }
        }

        // 修复在脚手架上攀爬
        if (ServerVersion.getMinorVersion() >= 14 && collisionCache.getBlockList().contains(Material.SCAFFOLDING)) {
            predictedV = motionV;
            // Scaffolding accepts any vertical move, unless the rise exceeds 0.2 plus the server's
            // upward velocity with no velocity or step tag.
            if (motionV > 0.2 + Math.max(0.0, velocity.getY()) && !velData.hasVelocity() && !tags.contains("step")) {
                predictedV = velocity.getY();
                tags.add("scaffold");
            }
        }

        if (ServerVersion.getMinorVersion() >= 14 && collisionCache.containsAny(new Material[]{Material.SWEET_BERRY_BUSH})) {
            tags.add("berry_bush");
            // Inside berry bushes, any move up to jump speed is accepted.
            if (motionV <= getJumpSpeed(p))
                predictedV = motionV;
        }

        // 修复：在藤蔓上攀爬
        if (ServerVersion.getMinorVersion() >= 16 && collisionCache.containsAny(PlayerEnvironment.getVineMaterials())) {
            predictedV = motionV;
            // A rise above 0.42 and more than twice the server's Y velocity is judged against that
            // velocity.
            if (motionV > 0.42 && motionV > velocity.getY() * 2.0 && !PlayerEnvironment.isOnSpecialFloor(from)) {
                predictedV = velocity.getY();
                tags.add("vine");
            }
        }

        if (ServerVersion.getMinorVersion() >= 14 && collisionCache.containsAny(new Material[]{Material.BAMBOO}) && !isValidMove(motionV, predictedV)) {
            // Bamboo forgives misses up to 0.1 once collision was traced.
            if (tags.contains("collision") && Math.abs(motionV - predictedV) <= 0.1) {
                predictedV = motionV;
                tags.add("bamboo_col");
            }
        }

        if (motionV < 0 && predictedV > 0 && !info.isFromGround() && !info.isToGround()) {
            if (Math.abs(motionV + 0.078) <= 0.01 && predictedV < 0.12
                    && lastInfo.getVerticalDist() >= 0.19 && lastInfo.getVerticalDist() <= 0.29
                    && PlayerEnvironment.isSolidSupport(from)) {
                predictedV = -0.078;
                tags.add("fix_collision_fall");
            }
        }

        // Only adds a tag, which is stored on the MoveData and shown in debug output.
        if (motionV <= -1 && p.getFallDistance() <= Math.abs(motionV) + 0.422
                && velocity.getY() > -0.2 && info.isFromGround() && info.getHorizontalDist() < 0.274) {
            if (!MaterialTypes.isAir(PlayerEnvironment.getLocationMaterial(from.clone().add(0.0, -1.0, 0.0)))) {
                tags.add("reverse_step");
            }
        }

        if (motionV > 0 && info.isFromGround() && lastInfo.isFromGround()
                && lastInfo.getVerticalDist() > 0 && motionV <= lastInfo.getVerticalDist()
                && PlayerEnvironment.isStuckAtLocation(from) && PlayerEnvironment.isStuckAtLocation(to) && !PlayerEnvironment.isOnSpecialFloor(from)
                && velocity.getY() < 0) {
            if (info.getHorizontalDist() < 0.2 && !PlayerEnvironment.isNearBoatOrShulker(from)) {
                tags.add("ground_spoof");
                // Judges a repeated ground rise against the negative server velocity so it fails;
                // a jump tag later turns this into a forced resync.
                predictedV = velocity.getY();
            }
        }

        // Piston pushes accept vertical moves up to 2.5.
        if (history.isPistonPushed() && motionV <= 2.5) {
            tags.add("piston");
            predictedV = motionV;
        }

        if (!isValidMove(motionV, predictedV) && PlayerEnvironment.hasSpecialSupport(from) && Math.abs(motionV) <= 0.5) {
            tags.add("shulker");
            predictedV = motionV;
        }

        if (motionV == 0 && predictedV <= -0.062 && predictedV >= -0.063 && info.isFromGround() && info.getHorizontalDist() <= 0.3) {
            if (PlayerEnvironment.isSolidSupport(to)) {
                tags.add("farm");
                predictedV = motionV;
            }
        }

        // 连续相同的水平移动且在空中：穿墙
        if (info.getHorizontalDist() > 0.11 && info.getHorizontalDist() == lastInfo.getHorizontalDist()) {
            // The second identical horizontal distance in the air marks noclip. Setting the
            // prediction one block off makes the vertical test fail.
            if (++noclipCount >= 2 && !info.isFromGround() && !lastInfo.isFromGround()
                    && !history.isPistonPushed() && !PlayerEnvironment.isClimbableOrOpenDoor(from, false)
                    && !PlayerEnvironment.isNearBoatOrShulker(from) && Math.abs(motionV + 0.02) > 0.001
                    && Math.abs(info.getHorizontalDist() - 0.141) > 0.001
                    && !tags.contains("ladder")) {
                tags.add("noclip");
                predictedV = motionV - 1;
            }
        } else {
            noclipCount = 0;
        }

        // Near boats or shulkers, misses up to 0.43 are forgiven.
        if (!isValidMove(motionV, predictedV) && PlayerEnvironment.isNearBoatOrShulker(from) && Math.abs(motionV - predictedV) <= 0.43) {
            predictedV = motionV;
            tags.add("entity_collision");
        }

        if (motionV == 0 && predictedV < -0.07 && info.isToGround() && Math.abs(predictedV + 0.078) <= 0.002) {
            if (CollisionUtil.isStandingAt(to, 0.30000001192092896)) {
                predictedV = 0;
                tags.add("ground_pass");
            }
        }

        if (ServerVersion.getMinorVersion() >= 17 && !isValidMove(motionV, predictedV) && PlayerEnvironment.isMaterialNear(to, Material.POWDER_SNOW)) {
            predictedV = motionV;
            tags.add("powder_snow");
        }

        float speed = info.getSpeedAttribute();

        // 保存未疾跑时的移动速度
        if (!p.isSprinting()) {
            // Non-sprinting speed is scaled by 1.3 and stored back, e.g. 0.1 becomes 0.13, so the
            // attr_end comparison below sees scaled values on both moves.
            speed = (float) (speed * 1.300000011920929);
            info.setSpeedAttribute(speed);
        }

        final Block ffBlock = PlayerEnvironment.getBlockAt(world, LocationUtil3.floorToInt(from.getX()), LocationUtil3.floorToInt(from.getY()) - 1, LocationUtil3.floorToInt(from.getZ()));
        float ff = nmsVisitor.getFrictionFactor(ffBlock);
        float drag = 0.91f;
        if (info.isFromGround()) {
            // On ground, drag is the friction of the block below times 0.91; in the air it is 0.91
            // alone. A larger drag shrinks accelDivider.
            drag = ff * 0.91f;
        }
        float accelDivider = 0.16277136f / (drag * drag * drag);
        float add;
        if (info.isFromGround() || tags.contains("tp_jump")) {
            // Ground moves (or tp_jump) get speed * accelDivider, plus 0.2 for a jump; airborne
            // moves get a fixed 0.0255.
            add = speed * accelDivider;
            if (tags.contains(MovementKeys.JUMP)) {
                add += 0.2f;
            }
        } else {
            add = 0.0255f;
        }

        if (strictKbHandling) {
            if (tags.contains(MovementKeys.TAG_VELOCITY)) {
                add += velData.getMagnitude();
            }
        } else if (TimeUtil.now() - lastDamageTime <= 1500L) {
            add += velData.getMagnitude();
        } else if (tags.contains(MovementKeys.TAG_VELOCITY)) {
            add += velData.getMagnitude();
        }

        // Preliminary limit: the previous move's carry plus add plus 0.005. It only gates the
        // bonus checks below; the final limit is rebuilt after them.
        double predictedH = lastInfo.getPrePredictHorizonMove() + add + 0.005f;
        double noslowAllowedH = 0;

        // 举手或潜行时的减速
        if (checkHandRaised && (nmsVisitor.isHandRaised(p) || p.isSneaking())
                && !tags.contains(MovementKeys.JUMP) && !velData.hasVelocity()) {
            // Half the acceleration; small vertical moves get 0.055 more, and the limit never
            // drops below 0.043.
            double max = lastInfo.getPrePredictHorizonMove() + (add * 0.5) + 0.005f;
            if (motionV != 0.0D && Math.abs(motionV) < 0.08) {
                max += 0.055;
            }

            max = Math.max(0.043, max);
            noslowAllowedH = max;

            if (motionH > max) {
                tags.add("noslow");
                noslowCount++;
            } else {
                noslowCount = Math.max(noslowCount - 1, 0);
            }
        } else {
            noslowCount = 0;
        }

        // Six consecutive slowed-limit violations while sneaking turn sneaking off.
        if (noslowCount >= 6 && p.isSneaking()) {
            p.setSneaking(false);
        }

        // The bonuses below each raise add only when the preliminary limit was exceeded under
        // their condition.
        if (motionH > predictedH && velData.hasVelocity() && tags.contains(MovementKeys.JUMP)) {
            if (!tags.contains(MovementKeys.TAG_VELOCITY) && !lastInfo.getTags().contains(MovementKeys.JUMP)) {
                add += velData.getMagnitude();
                tags.add("");
            }
        }

        if (motionH > predictedH && info.isFromGround() && tags.contains("collision")
                && !tags.contains(MovementKeys.JUMP) && motionV == 0.0 && PlayerEnvironment.isNearStep(from)) {
            add += 0.2F;
            tags.add(MovementKeys.HOR_JUMP_FIX);
        }

        if (motionH < 0.1D && lastInfo.getPrePredictHorizonMove() == 0.0D && (motionH > predictedH)) {
            add += 0.1;
            tags.add("hor_start");
        }

        if (motionH > predictedH && motionH < 0.337 && info.getPotions().contains(PotionEffectType.SPEED) && PlayerEnvironment.hasClientBlockNearby(to)) {
            add += Math.abs(motionH - predictedH);
            add += 0.01D;
            tags.add("");
        }

        if (motionH > predictedH && tags.contains("teleport")) {
            add += 0.3;
            tags.add("");
        }

        if (motionH > predictedH && lastInfo.getTags().contains("teleport") && lastInfo.getPrePredictHorizonMove() == 0.0) {
            add += 0.128;
            tags.add("");
        }

        if (motionH > predictedH && tags.contains("collision") && motionV >= 0.0 && velData.hasVelocity()) {
            add += velData.getMagnitude();
            tags.add("");
        }

        // Within 1 s of levitation, the allowance rises by 0.25 plus the velocity magnitude.
        if (motionH > predictedH && TimeUtil.now() - lastVelocityTime <= 1000L) {
            add += 0.25 + velData.getMagnitude();
            tags.add("");
        }

        if (motionH > predictedH && !info.isFromGround() && !info.isToGround()
                && !tags.contains(MovementKeys.JUMP) && !tags.contains(MovementKeys.TAG_VELOCITY)
                && (lastInfo.getTags().contains(MovementKeys.JUMP) || lastInfo.getTags().contains(""))
                && lastInfo.getTags().contains(MovementKeys.TAG_VELOCITY) && (lastInfo.getHorizontalDist() < motionH)) {
            add += velData.getMagnitude();
            tags.add("");
        }

        if (data.getScanned()) {
            add += 0.2;
        }

        if (motionV > 0.1D && motionH > predictedH && motionH < 0.25D) {
            add += 0.07;
            tags.add("fix_114");
        }

        if (motionH > predictedH && tags.contains(MovementKeys.STEP)) {
            add += 0.35;
            tags.add("");
        }

        if (motionH > predictedH && lastInfo.isSneak() && motionH <= 0.15) {
            add += 0.15;
            tags.add("hor_sneak");
        }

        if (motionH > predictedH && history.isPistonPushed()) {
            add += 1.5;
            tags.add("hor_piston");
        }

        if (motionH > predictedH && tags.contains("berry_bush")) {
            add += 0.1;
        }

        if (motionH > predictedH && PlayerUtil.hasEntityCollision(p)) {
            add += 0.2D;
            tags.add("en_coll");
        }

        // When the speed attribute drops by more than 0.05, the previous horizontal distance is
        // added. The next move adds 0.91 of its own previous distance through the tag.
        if (lastInfo.getSpeedAttribute() > info.getSpeedAttribute() + 0.05) {
            tags.add("attr_end");
            add += lastInfo.getHorizontalDist();
        }

        if (lastInfo.getTags().contains("attr_end")) {
            add += lastInfo.getHorizontalDist() * 0.91F;
        }

        if (motionH > predictedH && collisionCache.containsType(Material.LADDER)) {
            add += 0.15;
            tags.add("ladder_bst");
        }

        if (motionH > predictedH && !info.isFromGround() && !info.isToGround() && lastInfo.getTags().isEmpty()
                && PlayerEnvironment.isSolidSupport(from) && (motionV >= 0.24 && motionV <= 0.25) && PlayerEnvironment.collidesWithSolid(from)) {
            add += 0.32D;
            tags.add("");
        }

        // Final limit with a 0.001 margin; it includes every bonus added above.
        predictedH = lastInfo.getPrePredictHorizonMove() + add + 0.001;
        // 灵魂沙修复
        if (PlayerEnvironment.getLocationMaterial(from) == Material.SOUL_SAND && (PlayerUtil.getSpeedLevel(p) <= 0)) {
            // Exact float comparisons with 0.6 pick the branch. At friction 0.6 the limit is cut
            // to 80% with no vertical motion, or 95% otherwise.
            if (ff == 0.6f) {
                predictedH *= (motionV == 0) ? 0.8 : 0.95;
                tags.add("hor_soul_slow");
            } else if (ff > 0.6f) {
                predictedH += 0.3;
                tags.add("soul_sand_boost");
            }
        }

        if (ServerVersion.getMinorVersion() >= 15 && !history.isPistonPushed()
                && (motionH > 0.25 && motionH < 0.3) && PlayerEnvironment.getBlockMaterial(from.getBlock()) == Material.HONEY_BLOCK) {
            // Only moves between 0.25 and 0.3 on honey are slowed.
            predictedH *= (motionV == 0) ? 0.8 : 0.95;
            tags.add("hor_honey_slow");
        }

        if (!tags.contains("noslow")) {
            // Example: a carry of 0 plus the air add of 0.0255 gives about 0.0315, which is raised
            // to 0.25.
            predictedH = Math.max(0.25, predictedH);
        }

        // Only moves between 0.25 and the limit reach the strafe and backward-sprint checks.
        if (motionH < predictedH && motionH >= 0.25) {
            double motX = to.getX() - from.getX();
            double motZ = to.getZ() - from.getZ();
            Vector current = new Vector(motX, 0.0, motZ);
            Vector past = (new Vector(lastInfo.getPredX(), 0.0, lastInfo.getPredZ()));
            // Difference between this move's horizontal vector and the last move's vector after
            // drag, i.e. the acceleration the client applied.
            Vector motion = current.subtract(past);

            // 空中转向
            if (!info.isFromGround() && !info.isToGround()
                    && !tags.contains("collision")
                    && tags.isEmpty() && lastInfo.getTags().isEmpty()
                    && PlayerEnvironment.isStuckAtLocation(from)
                    && lastInfo.getHorizontalDist() != 0
                    && collisionCache.getBlockList().size() == 1
                    && (info.isSprint() == lastInfo.isSprint())) {
                double strafeBuffer = (PlayerEnvironment.isSolidSupport(from) ? 0.01 : 0.0);
                // The change may be 0.0274, plus 0.01 on solid support and 0.1 with entity
                // collision, when turned more than 45 degrees.
                double maxSpeedStrafe = 0.0274 + strafeBuffer;
                double diagonal = motion.length();

                if (diagonal > maxSpeedStrafe && Math.toDegrees(motion.angle(new Vector(lastInfo.getPredX(), 0.0, lastInfo.getPredZ()))) > 45.0) {
                    boolean entityColl = PlayerUtil.hasEntityCollision(p);
                    if (entityColl)
                        maxSpeedStrafe += 0.1;

                    if (diagonal > maxSpeedStrafe) {
                        flag("move.strafe", "bad strafe movement in the air: " + MathUtil.roundToThousandths(motion.length()), 10);
                        tags.add("strafe");

                        offsetTicks += 4;
                        // The first bad strafe brings the buffer to 4; the second reaches 8, above
                        // 5, so the move is cancelled and the next five moves are forced to
                        // resync.
                        if (offsetTicks > 5) {
                            e.setTo(from);
                            moveCount = 5;
                        }
                    }
                } else {
                    if (offsetTicks > 10)
                        offsetTicks = 10;

                    offsetTicks = Math.max(0, offsetTicks - 1);
                }
            }

            // 向后疾跑
            if (!(motion.getX() == 0.0 && motion.getZ() == 0.0) && motionV == 0.0
                    && !velData.hasVelocity() && info.isFromGround() && p.isSprinting()) {
                float yaw = to.getYaw();
                // The input is derived from the acceleration vector, not the raw move.
                int[] res = reverse(yaw, motion.getX(), motion.getZ());
                int forward = res[0];
                if (forward < 0) {
                    tags.add("back_sprint");
                }
            }
        }

        boolean invalidVerticalMove = !isValidMove(motionV, predictedV);
        // Horizontal failure means exceeding the limit, sprinting backward, or six straight
        // slowed-limit violations.
        boolean invalidHorizonMove = motionH > predictedH || tags.contains("back_sprint") || tags.contains("hor_slight")
                || (tags.contains("noslow") && noslowCount >= 6);

        if (allowBpeBridge && invalidVerticalMove && Math.abs(motionV) < 1.0 && PlayerEnvironment.hasClientBlockNearby(from)) {
            invalidVerticalMove = false;
            tags.add("");
        }

        // Within 1.5 s of gliding, the horizontal limit becomes the last distance plus 0.257, and
        // vertical misses up to 0.584 on fractional moves are excused.
        if ((invalidVerticalMove || invalidHorizonMove) && TimeUtil.now() - lastGlideTime <= 1500L) {
            if (motionH < lastInfo.getHorizontalDist() + 0.257) {
                invalidHorizonMove = false;
            }
            if (Math.abs(motionV - predictedV) <= 0.584 && (motionV % 1 != 0)) {
                invalidVerticalMove = false;
            }
            tags.add("");
        }

        if ((invalidVerticalMove || invalidHorizonMove) && TimeUtil.now() - lastEnderPearlTime <= 1000L) {
            // Within 1 s of a pearl, vertical misses up to 1.5 and horizontal overshoots up to 1
            // are excused.
            if (invalidVerticalMove && Math.abs(motionV - predictedV) <= 1.5) {
                predictedV = motionV;
                tags.add("pearl_fix");
                invalidVerticalMove = false;
            }

            if (invalidHorizonMove && Math.abs(motionH - predictedH) <= 1D) {
                invalidHorizonMove = false;
                tags.add("pearl_fix");
            }
        }

        if (ignoreFlagCount > 0 && (invalidVerticalMove || invalidHorizonMove)) {
            --ignoreFlagCount;
            invalidVerticalMove = false;
            invalidHorizonMove = false;
            tags.add("place_pkt");
        }

        if (DebugCommand.fastMode && (tags.size() > 0 || lastInfo.getTags().size() > 0)) {
            p.sendMessage(ChatColor.GOLD + "Tags: " + VectorFormat.formatList(tags) + " | P_TAG: " + VectorFormat.formatList(lastInfo.getTags()));
        }

        if (invalidVerticalMove || invalidHorizonMove) {
            invalidMove = true;
            setbackTimes.add(TimeUtil.now());

            if (DebugCommand.fastMode) {
                p.sendMessage(ChatColor.RED + "Invliad Move: " + invalidHorizonMove + "/" + invalidVerticalMove + "" + motionH + "/" + predictedH + "" + motionV + "/" + predictedV + " | " + VectorFormat.formatList(tags));
                p.sendMessage(ChatColor.RED + "Recent Velocity: " + velData.getHistory().stream().map(VelocityTracker.Velocity::getVector).map(VectorFormat::format).collect(Collectors.joining(" | ")));
            }

            String velSummary = velData.getSummary();
            // True when all 5 slots are filled and each timestamp is at most 10 s old.
            boolean mustSetback = setbackTimes.isFull() && Arrays.stream(setbackTimes.toArray()).allMatch(ts -> TimeUtil.now() - ts <= 10000L);

            if (invalidVerticalMove) {
                final double budget = lastSpeed;
                final double diff = Math.abs(motionV - predictedV);

                if (!info.isFromGround() && !info.isToGround() && MaterialTypes.isAir(PlayerEnvironment.getLocationMaterial(to.clone().add(0.0, -1.0, 0.0))) && !tags.contains(MovementKeys.JUMP)) {
                    // Airborne misses over air grow the buffer three times faster. Example: a miss
                    // of 0.2 adds 0.6 and flags at once; on ground it adds 0.1.
                    lastSpeed = budget + diff * 3.0;
                } else {
                    lastSpeed = budget + diff * 0.5;
                }

                // Capped at 10 so one burst cannot keep the player flagged for long.
                lastSpeed = Math.min(10.0, lastSpeed);

                if (highJump && tags.contains(MovementKeys.JUMP)) {
                    if (motionV > getJumpSpeed(p)) {
                        tags.add("high_jump");
                        forceSync = true;
                        info.setVerticalDist(getJumpSpeed(p));
                    }
                }

                if (groundSpoofCheck && tags.contains(MovementKeys.JUMP)) {
                    if (tags.contains("ground_spoof"))
                        forceSync = true;
                }

                if (badJumps && tags.contains("bad_jumps")) {
                    forceSync = true;
                }

                if (highVerticalCheck && (Math.abs(motionV) >= 1)) {
                    if (!velData.hasVelocity()) {
                        forceSync = true;
                    }
                }

                if (airAccel && !info.isFromGround() && !info.isToGround() && motionV > 0 && motionV > lastInfo.getVerticalDist() && !tags.contains("collision") && !tags.contains("levitation")) {
                    forceSync = true;
                    tags.add("");
                }

                if (airMdf && motionV >= 0 && !info.isFromGround() && !info.isToGround()
                        && !isValidMove(motionV, predictedV) && !lastInfo.isFromGround()
                        && PlayerEnvironment.isStuckAtLocation(from) && !tags.contains("levitation")
                        && !info.getPotions().contains(PotionEffectType.JUMP) && TimeUtil.now() - lastEnderPearlTime >= 1500L) {
                    forceSync = true;
                    tags.add("");
                }

                // A vertical move of a block or more that also misses by a block or more always
                // forces a resync.
                if (Math.abs(motionV) >= 1 && Math.abs(motionV - predictedV) >= 1) {
                    forceSync = true;
                    tags.add("");
                }

                if (lastSpeed >= 0.5 || mustSetback || forceSync) {
                    // flagIfAllowed returns whether the move should be cancelled; if not, both
                    // set-back flags are cleared so checkMove leaves the player in place.
                    boolean cancel = flagIfAllowed("move.vert", String.format("unexpected vertical movement (motion: %s/%s, hor: %s, buffer: %s, ground: %s, setback: %s, vel: %s, from: %s, past: %s, tags: %s)",
                            MathUtil.roundToThousandths(motionV), MathUtil.roundToThousandths(predictedV), MathUtil.roundToThousandths(motionH), (MathUtil.roundToThousandths(lastSpeed) + "/" + mustSetback), VectorFormat.format(info.isFromGround(), info.isToGround()), VectorFormat.format(new boolean[]{}), velSummary, MathUtil.roundToThousandths(from.getY()), MathUtil.roundToThousandths(lastInfo.getVerticalDist()), VectorFormat.formatList(tags)), 5);

                    dirty = true;
                    if (!cancel) {
                        forceSync = false;
                        dirty = false;
                    }
                }
            }

            if (invalidHorizonMove) {
                // Grows by at least 0.15, e.g. from 0.2 to 0.35 after an overshoot of 0.05, which
                // reaches the flag threshold.
                lastSpeed += Math.max(0.15, Math.abs(motionH - predictedH));

                if (tags.contains(MovementKeys.JUMP) && motionH > (predictedH * 1.15)) {
                    lastSpeed += 0.4;
                    forceSync = true;
                }

                if (motionH > predictedH * 2.0) {
                    forceSync = true;
                    tags.add("hor_fast_setback");
                }

                if (!(info.isToGround()) && motionV == 0.0) {
                    if (CollisionUtil.canStepUp(to) && !PlayerEnvironment.isNearBoatOrShulker(to)) {
                        tags.add("gf_speed");
                        lastSpeed += Math.abs(motionH - predictedH);
                    }
                }

                if ((!(info.isFromGround())) && (!(info.isToGround()))) {
                    if (motionH > lastInfo.getHorizontalDist()) {
                        tags.add("");
                        // An airborne speed-up above the last distance adds three times the
                        // overshoot and forces a resync.
                        lastSpeed += 3.00 * Math.abs(motionH - predictedH);
                        forceSync = true;
                    }
                }

                if (tags.contains("back_sprint")) {
                    lastSpeed += 0.15;
                    if (lastSpeed > 0.30) {
                        dirty = true;
                        flag("move.sprint", String.format("backward sprinting (move: %s,%s, yaw: %s, tags: %s)",
                                MathUtil.roundToThousandths(to.getX() - from.getX()), MathUtil.roundToThousandths(to.getZ() - from.getZ()), MathUtil.roundToThousandths(to.getYaw()), VectorFormat.formatList(tags)), 3);
                    }
                }

                if (lastSpeed >= 0.35 || mustSetback || forceSync) {
                    boolean cancel = flagIfAllowed("", String.format("unexpected horizontal movement (motion: %s/%s, buffer: %s, vet: %s, vec: %s, ground: %s, add: %s, past: %s, fr: %s, setback: %s, vel: %s, from: %s, rv: %s, ptags: %s, tags: %s)",
                            MathUtil.roundToThousandths(motionH), MathUtil.roundToThousandths(predictedH) + (tags.contains("noslow") ? "(" + MathUtil.roundToThousandths(noslowAllowedH) + ")" : ""), MathUtil.roundToThousandths(lastSpeed) + "/" + mustSetback, MathUtil.roundToThousandths(motionV), MathUtil.roundToThousandths(lastInfo.getPrePredictHorizonMove()),
                            VectorFormat.format(info.isFromGround(), info.isToGround()), MathUtil.roundToThousandths(add), MathUtil.roundToThousandths(lastInfo.getVerticalDist()) + "," + MathUtil.roundToThousandths(lastInfo.getHorizontalDist()), ff, VectorFormat.format(new boolean[]{}), velSummary,
                            MathUtil.roundToThousandths(from.getY()), (velData.getLatest() == null ? "empty" : MathUtil.roundToThousandths(velData.getLatest().getValue())), VectorFormat.formatList(lastInfo.getTags()), VectorFormat.formatList(tags)), 5);

                    if (tags.contains("noslow") && motionH >= predictedH - 0.01) {
                        PlayerUtil.resetState(p);
                    }

                    dirty = true;

                    if (!cancel) {
                        dirty = false;
                        forceSync = false;
                    }
                }
            }
        } else {
            // A valid move drains 0.075 and caps the buffer at 2.5.
            lastSpeed = Math.max(0.0, lastSpeed - 0.075);

            if (lastSpeed > 2.5) {
                lastSpeed = 2.5;
            }
        }

        // Carry for the next move: this distance times drag, e.g. 0.3 on a 0.6-friction block
        // gives 0.3 * 0.546 = 0.1638. predX/predZ feed the next strafe comparison.
        info.setPrePredictHorizonMove(motionH * drag);
        double motX = to.getX() - from.getX();
        double motZ = to.getZ() - from.getZ();
        info.setPredX(motX * drag);
        info.setPredZ(motZ * drag);
        info.setTags(tags);

        return invalidMove;
    }

    @Override
    public void onToggleGlide(boolean glide) {
        // Only the end of a glide counts, and only with an elytra in the chestplate slot.
        if (!glide) {
            ItemStack chest = getPlayer().getInventory().getChestplate();
            if (chest == null || chest.getType() != Material.ELYTRA) return;

            lastGlideTime = TimeUtil.now();
        }
    }

    private double getJumpSpeed(final Player p) {
        // Example: jump boost level 2 gives 0.42 + 0.2 = 0.62.
        return 0.42 + (PlayerUtil.getPotionLevel(p, PotionEffectType.JUMP) * 0.1);
    }

    @Override
    public void onTeleport(PlayerTeleportEvent e) {
        // Stored on every teleport; check consumes it on the first move that lands exactly there.
        lastTeleportVector = e.getTo().toVector();

        if (e.getCause() == PlayerTeleportEvent.TeleportCause.ENDER_PEARL) {
            lastEnderPearlTime = TimeUtil.now();
        }
        if (DebugCommand.fastMode)
            Matrix.getInstance().getMatrixLogger().log("" + lastTeleportVector.toString());
    }

    @Override
    public void onToggleFlight(PlayerToggleFlightEvent e) {
        // Only enabling flight starts the 4-move exemption.
        if (e.isFlying()) {
            damageTicks = 4;
        }
    }

    @Override
    public void onDamagedByEntity(EntityDamageByEntityEvent e) {
        // Opens the 1.5 s window in which velocity magnitude is added to the horizontal allowance
        // when strictKbHandling is off.
        lastDamageTime = TimeUtil.now();
    }

    @Override
    public void onFishCaught(PlayerFishEvent e) {
        // Starts a 10-move exemption.
        damageTicks = 10;
    }

    public void setIgnoreFlags(final int ignoreFlags) {
        // Overwrites any remaining count rather than adding to it.
        ignoreFlagCount = ignoreFlags;
    }

    public static void setDebugTag(final String debugTag) {
        // Static, so the value is shared by every instance.
        MovePredictionCheck.debugTag = debugTag;
    }

    public static String getDebugTag() {
        return debugTag;
    }

    private static RuntimeException passThrough(RuntimeException e) {
        return e;
    }

    interface Thresholds {
        /**
         * SMALL_DELTA is the tolerance used by isValidMove and by most miss comparisons in check.
         */
        double SMALL_DELTA = 0.01;
        double LARGE_DELTA = 0.6;
    }

    /**
     * Tag values are compared with contains on the tag lists; some tags are written as literals
     * elsewhere, so a changed value here must match those literals.
     */
    public interface MovementKeys {
        String JUMP = "jump";
        String STEP = "step";
        String SLIME = "slime";
        String COLLISION_FALL = "collision_fall";
        String FALL_FIX = "fall_fix";
        String PLACE_FLOAT = "place_float";
        String PLACE_JUMP = "place_jump";
        String EDGE_FIX = "edge_fix";
        String TAG_VELOCITY = "velocity";
        String TAG_TELEPORT = "teleport";
        String COLLISION = "";
        String HOR_JUMP_FIX = "hor_jump_fix";
    }
}
