package me.quanebex.matrix;
import java.util.Collections;
import java.util.List;

import me.quanebex.matrix.nms.NMSVisitor;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerMoveEvent;

public class ServerThread extends AbstractCheck {
    private static final List<String> ELYTRA_TAGS = Collections.singletonList("elytra");
    private static final List<String> RIPTIDE_TAGS = Collections.singletonList("riptide");
    private static int airTicksLimit = 30;
    private static boolean applyDamage;
    private static boolean allowSetbackToVoid;
    private int moveCount = 0;
    private int airTicks = 0;
    private int groundTicks = 0;
    private int ignoreTicks = 0;
    private int damageTicks;
    private boolean dirty = false;
    private boolean forceSync = false;
    private static String message;

    public void onMove0(PlayerMoveEvent event, Location from, Location to, boolean fromGround, boolean toGround) {
        Player player = event.getPlayer();
        MoveDataRecorder moveDataRecorder = this.getPlayerData().getMoveDataRecorder();
        PlayerData movementData = this.getPlayerData().getMovementData();
        PlayerHistory preparedData = movementData.history;
        GameMode gameMode = player.getGameMode();
        CollisionCache collisionCache = preparedData.getCollisionCache();
        NMSVisitor visitor = Matrix.getInstance().getNmsManager().getVisitor();

        if (DebugCommand.nightMode) {
            Bukkit.broadcastMessage("§7[§6Collision§7] §a" + collisionCache.toString());
        }

        // This is computed before the counters below are decremented, so a move made while
        // damageTicks or ignoreTicks is still 1 is ignored.
        boolean shouldIgnore = player.isFlying() || this.ignoreTicks > 0 || player.isDead() || player.isSleeping() || this.damageTicks > 0 || (gameMode != GameMode.SURVIVAL && gameMode != GameMode.ADVENTURE) || player.isInsideVehicle() || collisionCache.hasCollision() || collisionCache.hasCollisionWith(MaterialTypes.getCobweb());

        if (this.damageTicks > 0) {
            --this.damageTicks;
        }

        if (this.ignoreTicks > 0) {
            --this.ignoreTicks;
        }

        if (collisionCache.hasCollision()) {
            this.airTicks = 20;
            this.groundTicks = 0;
        } else if (this.airTicks > 0) {
            --this.airTicks;
        }

        // The info is built with the early ignore value. Any later changes only reach it through
        // setIgnoreMoveCheck below.
        PlayerMoveInfo moveData = PlayerMoveInfo.fromMoveEvent(event, fromGround, toGround, shouldIgnore, visitor.getMovementSpeedAttributeValue(player), player.isSneaking(), player.isSprinting(), PlayerLocator.collectEffects(player.getActivePotionEffects()));
        movementData.distance = moveData.getDistance();

        if ((shouldIgnore) && player.isInsideVehicle()) {
            moveData.getTags().add("vehicle");
        }

        if (moveData.getSpeedAttribute() > 0.4f) {
            shouldIgnore = true;
        }

        // isGliding and hasGravity are only called on minor versions above 8, and isRiptiding only
        // from 13 on.
        if (ServerVersion.getMinorVersion() > 8) {
            if (!shouldIgnore && player.isGliding()) {
                shouldIgnore = true;
                moveData.setTags(ELYTRA_TAGS);
            }

            if (!player.hasGravity()) {
                shouldIgnore = true;
            }
        }

        if (ServerVersion.getMinorVersion() >= 13 && player.isRiptiding()) {
            shouldIgnore = true;
            // setTags replaces the whole list, so any "vehicle" tag added above is dropped.
            moveData.setTags(RIPTIDE_TAGS);
        }

        moveData.setIgnoreMoveCheck(shouldIgnore);
        if (DebugCommand.rangeCheck) {
            player.sendMessage("§7[§6Move§7] " +
                    "move: " + VectorFormat.formatVector(to.toVector().subtract(from.toVector())) +
                    ", speed: " + MathUtil.formatDecimal(moveData.getDistance()) +
                    ", att: " + moveData.getSpeedAttribute() +
                    ", ground: " + VectorFormat.formatGround( fromGround, toGround) +
                    ", yaw/pitch: " + LocationUtil3.angleDifference(to.getYaw(), from.getYaw()) + "," + Math.abs(to.getPitch() - from.getPitch()) +
                    ", to: " + MathUtil.formatDecimal(to.getY()) +
                    ", col_ent: " + PlayerEnvironment.isNearBoatOrShulker(from) +
                    ", y: " + from.getY() + "->" + to.getY()
                    );
        }

        if (!shouldIgnore && this.check(event, from, to, moveData)) {
            moveData.setInvalid(true);
            // When a forced resync is pending and the move is longer than 2 blocks, the predicted
            // horizontal move is zeroed.
            if (this.forceSync && moveData.getDistance() > 2.0) {
                moveData.setPrePredictHorizonMove(0d);
            }
        }

        if (movementData.flagged) {
            this.dirty = true;
            if (moveData.isOnGround() && !CollisionUtil.canStepUp(to) && !PlayerEnvironment.isSolidSupport(to)) {
                this.forceSync = true;
            }
        }

        if (movementData.active) {
            movementData.active = false;
            this.dirty = true;
            this.forceSync = true;
        }

        // A move of 10 blocks or more counts as a teleport. The player is sent back to the start,
        // the state flags are cleared and the method returns early, so this move is never
        // recorded.
        if (moveData.getDistance() >= 10 && player.getGameMode() != GameMode.SPECTATOR
                && !player.isInsideVehicle()) {
            flag("move.tp", "teleport move: " + MathUtil.formatDecimal(moveData.getDistance()), 35);
            event.setTo(from);
            moveData.setInvalid(true);
            this.dirty = false;
            this.forceSync = false;
            movementData.flagged = false;
            return;
        }

        // Filter PITCH CHEAT
        if (Math.abs(to.getPitch()) > 90) {
            Location dest = event.getTo().clone();
            dest.setPitch(0);
            event.setTo(dest);
            flag("move.derp", "pitch derp", 10);
        }

        // Each remaining moveCount forces one more resync.
        if(this.moveCount > 0) {
            --this.moveCount;
            this.dirty = true;
            this.forceSync = true;
        }

        // A negative airTicksLimit turns off every setback. The flags are still cleared below, so
        // any pending resync is dropped.
        if (this.dirty && airTicksLimit >= 0) {
            // set back once the violation limit is reached or a resync is forced
            if (getViolationLevel() >= airTicksLimit || this.forceSync) {
                if (allowSetbackToVoid && PlayerLocator.isInAir(from) && !CollisionUtil.canStepUp(from)
                        && !PlayerEnvironment.findClimbableBlock(from).isPresent()) {
                    if (applyDamage) {
                        player.damage(5.0);
                    }
                    // From y 0 and up the player is pulled down. Below 0 the move is cancelled
                    // instead.
                    if (to.getY() >= 0D) {
                        PlayerLocator.pullDown(player);
                    } else {
                        event.setTo(from);
                    }
                } else if (movementData.location == null
                        || !CollisionTrace.canReach(movementData.location, getPlayerData())) {
                    PlayerLocator.setBack(player, applyDamage);
                } else if (LocationUtil3.manhattanDistanceXZ(movementData.location, from) <= 16) {
                    event.setTo(movementData.location.clone());
                } else {
                    event.setTo(from);
                }
            }
        } else if (!moveData.isInvalid()) {
            if (moveData.isOnGround() && !movementData.flagged && CollisionUtil.isStandingAt(to, 0.3f)) {
                movementData.location = to.clone();
            }
            if (shouldIgnore) {
                movementData.location = to.clone();
            }
        }
        this.dirty = false;
        this.forceSync = false;
        movementData.flagged = false;

        // disable setTo if not modified
        if (!moveData.getTo().equals(event.getTo().toVector())) {
            moveData.setTo(to.toVector());
        }
        moveDataRecorder.record(moveData);
    }

    @Override
    public void onSwitchWorld(final PlayerChangedWorldEvent event) {
        // The stored location belongs to the old world, so it is cleared along with the recorded
        // moves.
        this.getPlayerData().getMovementData().location = null;
        this.getPlayerData().getMoveDataRecorder().reset();
        this.getPlayerData().getCheckState().reset();
        this.getPlayerData().getMovementData().tracker.getEntries().clear();
    }

    interface Thresholds {
        double SMALL_DELTA = 0.01;
        double LARGE_DELTA = 0.6;
    }
}
