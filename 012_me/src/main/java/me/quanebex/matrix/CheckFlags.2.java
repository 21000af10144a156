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

/**
 * Movement check: records each move, flags invalid ones and sets the player back.
 */
public class CheckFlags extends Check {
    private static final List<String> ELYTRA_TAGS = Collections.singletonList("elytra");
    private static final List<String> RIPTIDE_TAGS = Collections.singletonList("riptide");
    private static int flagThreshold;
    private static boolean applyDamage;
    private static boolean allowSetbackToVoid;
    private static boolean liquidEnabled;
    private static boolean collisionEnabled;
    private final RingBuffer<Long> flagTimes = new RingBuffer<>(Long.class, 5);
    private int resyncTicks = 0;
    private int collisionGraceTicks = 0;
    private int collisionCounter = 0;
    private int jumpTicks = 0;
    private int moveCounter;
    private long lastCheckTime;
    private int flightGrace;
    private Vector lastVector;
    private boolean flagged = false;
    private boolean invalidMove = false;
    private static String value;

    public interface MoveTags {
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

    public void onMove0(PlayerMoveEvent event, Location from, Location to, boolean fromGround, boolean toGround) {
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
        // Flying players are always ignored; every empty branch below also means ignore, and the
        // move is checked only when none applies.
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

        // Counters drop after the ignore decision, so a value of 3 skips the next 3 moves.
        if (flightGrace > 0) flightGrace--;
        if (jumpTicks > 0) jumpTicks--;

        //check collision
        if (collisionCache.hasCollision()) {
            // Any collision restarts a 20-move grace window and clears the counter.
            collisionGraceTicks = 20;
            collisionCounter = 0;
        } else {
            if (collisionGraceTicks > 0) {
                collisionGraceTicks--;
            }
        }

        //Construct move data
        MoveData moveData = MoveData.fromEvent(event, fromGround, toGround, ignoreMove, nmsVisitor.getMovementSpeedAttributeValue(player), player.isSneaking(), player.isSprinting(), PlayerUtil.mapEffects(player.getActivePotionEffects()));
        movementData.horizontalSpeed = moveData.getHorizontalDist();
        if (ignoreMove && player.isInsideVehicle()) moveData.getTags().add("vehicle");

        // Large vertical moves are ignored
        if (moveData.getVerticalDist() > 0.4f) {
            ignoreMove = true;
        }

        // Check if player is using elytra or gliding
        if (ServerVersion.getMinorVersion() > 8) {
            if (!ignoreMove && player.isGliding()) {
                ignoreMove = true;
                // Replaces the tags rather than adding to them.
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
        // Stores the final decision, including the vertical, elytra, gravity and riptide overrides
        // that the value passed to fromEvent lacks.
        moveData.setIgnoreMoveCheck(ignoreMove);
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
            boolean result = check(event, from, to, moveData);

            // Check set back
            if (result) {
                moveData.setInvalid(true);

                if (invalidMove) {
                    // A rejected move of more than 2 blocks horizontally drops its predicted
                    // horizontal move.
                    if (moveData.getHorizontalDist() > 2.0) {
                        moveData.setPrePredictHorizonMove(0.0);
                    }
                }
            }
        }


        // Pending flag from elsewhere
        if (movementData.flagPending) {
            // A pending flag marks the move invalid only when landing without touching a block or
            // an entity.
            flagged = true;

            if (moveData.isToGround()) {
                if (!BlockSearch.isCollidingWithBlock(to) && !BlockUtil.hasCollidingEntity(to)) {
                    invalidMove = true;
                }
            }
        }

        // Forced setback
        if (movementData.forceSetback) {
            // Cleared here so a forced setback applies to one move only.
            movementData.forceSetback = false;
            flagged = true;

            // Invalid
            invalidMove = true;
        }

        // tp move check
        if (moveData.getHorizontalDist() >= 10.0 && player.getGameMode() != GameMode.SPECTATOR && !player.isInsideVehicle()) {
            // A horizontal move of 10 blocks or more is sent back to the start and ends handling
            // here: the setback logic below is skipped, per-move state is cleared early and this
            // move is never pushed to the history.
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
            // Clone so the original destination is not altered; any pitch beyond ±90 is reset to
            // 0.
            final Location dest = event.getTo().clone();
            dest.setPitch(0.0f);
            event.setTo(dest);
            flag("move.derp", "pitch derp", 10);
        }

        // Force a setback while resync ticks remain
        if (resyncTicks > 0) {
            // Each remaining resync tick forces one setback.
            resyncTicks--;
            flagged = true;
            invalidMove = true;
        }

        // A negative threshold turns setbacks off, but the flag state is still reset below.
        if (flagged && flagThreshold >= 0) {
            // An invalid move forces a setback whatever the threshold.
            if (getThreshold() >= flagThreshold || invalidMove) {
                // Setback into the void only when the origin touches neither a block nor an
                // entity.
                if (allowSetbackToVoid && PlayerUtil.isValidSetback(from) && !BlockSearch.isCollidingWithBlock(from) && !BlockUtil.findCollidingEntity(from).isPresent()) {
                    if (applyDamage) {
                        player.damage(5.0);
                    }

                    // At or above y 0 the player is pulled down; below 0 the move is cancelled
                    // back to the origin.
                    if (to.getY() >= 0.0) {
                        PlayerUtil.pullDown(player);
                    } else {
                        event.setTo(from);
                    }
                } else if (movementData.lastGroundLocation != null) {
                    // Has last ground location
                    if (CollisionDetector.isSafeLocation(movementData.lastGroundLocation, getPlayerData())) {
                        // Horizontal Manhattan distance: dx 10 and dz 6 gives 16, which still
                        // teleports; anything further cancels the move instead.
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
            // The ground location only moves on unflagged valid moves onto standable ground;
            // 0.30000001192092896 is the float 0.3 widened to double.
            if (moveData.isToGround() && !movementData.flagPending && BlockSearch.canStandAt(to, 0.30000001192092896)) {
                movementData.lastGroundLocation = to.clone();
            }

            // Ignored moves always refresh the ground location, even in the air.
            if (ignoreMove) {
                movementData.lastGroundLocation = to.clone();
            }
        }

        // Reset per-move state
        flagged = false;
        // Per-move state starts clean on the next move.
        invalidMove = false;
        movementData.flagPending = false;

        // When a setback changed the event destination, the recorded move keeps the requested
        // position.
        if (!moveData.getTo().equals(event.getTo().toVector())) {
            moveData.setTo(to.toVector());
        }

        moveHistory.push(moveData);
    }

    /**
     * Called when player changes world
     */
    @Override
    public void onSwitchWorld(PlayerChangedWorldEvent event) {
        // World-bound data is dropped so no setback targets a location in the previous world.
        getPlayerData().getMovementData().lastGroundLocation = null;
        getPlayerData().getMoveHistory().clear();
        getPlayerData().getState().reset();
        getPlayerData().getMovementData().tracker.getEntries().clear();
    }
}
