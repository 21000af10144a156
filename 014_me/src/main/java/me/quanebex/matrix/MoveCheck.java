package me.quanebex.matrix;

import java.util.Collections;
import java.util.List;
import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.util.Vector;

/**
 * 移动检测
 */
public class MoveCheck extends AbstractCheck {

    private final RingBuffer<Long> recentTimes = new RingBuffer<>(Long.class, 5);

    private int pendingCheckTicks = 0;
    private int fallFixCounter;
    private int tickCounter;

    private int collisionTicks = 0;
    private int airTicks = 0;
    private long lastElytraToggle;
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
    private boolean cancelMove = false;
    private boolean needsCorrection = false;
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
    private static final List<String> elytraNames = Collections.singletonList("elytra");

    static {
        setGlobalFlag(52);
    }

    private static final List<String> riptideNames = Collections.singletonList("riptide");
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

    public MoveCheck(PlayerData playerData) {
        super(playerData);
        setCheckType(CheckType.MOVE);

        if (getPlayerData() != null) {
            if (getPlayerData().getMoveData() == null) return;
            if (getPlayerData().getPlayer() == null) return;
            getPlayerData().getMoveData().lastLocation = getPlayerData().getPlayer().getLocation().clone();
        }
    }

    @Deprecated
    public static boolean isAsync() {
        return false;
    }

    private static int[] reverse(float yaw, double x, double z) {
        Vector move = new Vector(x, 0, z);
        // Below 0.01 blocks of horizontal movement there is no usable direction, and normalizing a
        // zero vector would give NaN, so no input is reported.
        if (move.length() < 0.01f) return new int[]{0, 0};
        move.normalize();

        Vector look = new Vector(-Math.sin(Math.toRadians(yaw)), 0, Math.cos(Math.toRadians(yaw)));
        // Vector.angle is an arc cosine, so the angle lies between 0 and 180 degrees and ignores
        // which side the move is on.
        double angle = Math.toDegrees(look.angle(move));

        int forward = 0;
        int strafe = 0;
        // A move near 45 or 135 degrees counts as both forward or back and strafe, and a move near
        // 90 degrees counts as strafe only.
        if (near(angle, 0) || near(angle, 45) || near(angle, 360)) forward = 1;
        else if (near(angle, 180) || near(angle, 135)) forward = -1;

        if (near(angle, 45) || near(angle, 135) || near(angle, 90)) {
            // 叉积符号决定左右方向
            double crossProduct = look.getX() * move.getZ() - look.getZ() * move.getX();
            strafe = crossProduct > 0 ? 1 : -1;
        }

        return new int[]{forward, strafe};
    }

    private static boolean near(double angle, double standard) {
        // Tolerance is 5 degrees on either side, exclusive.
        return Math.abs(angle - standard) < 5;
    }

    private static boolean isValidMove(double vertical, double prediction) {
        // Inclusive tolerance of 0.01 between the actual and predicted vertical movement.
        return Math.abs(vertical - prediction) <= 0.01;
    }

    @Override
    public void loadConfig() {
        // These fields are static, so each load changes the settings for every instance at once. A
        // missing key falls back to the given default.
        cancelThreshold = getConfigSection().getInt("cancel_vl", 30);
        applyDamage = getConfigSection().getBoolean("apply_damage", true);
        checkNoslow = getConfigSection().getBoolean("check_noslow", true);
        allowSetbackToVoid = getConfigSection().getBoolean("allow_setback_to_void", true);
        strictKbHandling = getConfigSection().getBoolean("strict_kb_handling", false);
        allowBpeBridge = getConfigSection().getBoolean("allow_bpe_bridge", false);
        ConfigurationSection situations = getConfigSection().getConfigurationSection("force_setback_situations");
        // If the section is absent, the six situation flags keep their current values instead of
        // being reset to true.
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
            tickCounter = 0;
            getPlayerData().getGroundCache().clear();
        }
    }

    @Override
    public void onMove(PlayerMoveEvent event, Location from, Location to) {
        Player player = event.getPlayer();

        boolean fromGround = PlayerUtil2.isOnGround(player);
        // The destination uses the ground cache, which onTick clears every 23 ticks. The origin is
        // read from the player directly.
        boolean toGround = getPlayerData().getGroundCache().isOnGround(to);
        onMove0(event, from, to, fromGround, toGround);
    }
}
