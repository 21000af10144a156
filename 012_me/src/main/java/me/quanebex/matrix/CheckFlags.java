package me.quanebex.matrix;
import java.util.Collections;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.util.Vector;

public class CheckFlags extends Check {

    private static final List<String> ELYTRA_TAGS = Collections.singletonList("elytra");

    private static final List<String> RIPTIDE_TAGS = Collections.singletonList("riptide");

    /**
     * The settings are static, so loadConfig changes them for every player's check at once.
     */
    private static int cancelThreshold;

    private static boolean applyDamage;

    private static boolean checkNoslow;

    private static boolean allowSetbackToVoid;

    private static boolean legacyVelocity;

    private static boolean highJump;

    private static boolean groundSpoofCheck;

    private static boolean badJumps;

    private static boolean airAccel;

    private static boolean airFlag;

    private static boolean bigVerticalCheck;

    private static boolean allowBpeBridge;

    private final RingBuffer<Long> recentTimes = new RingBuffer<>(Long.class, 5);

    private int resyncTicks = 0;

    private int fallFixCount;

    private int recentAirTicks;

    private int collisionGraceTicks = 0;

    private int collisionCounter = 0;

    private long lastGlideStop;

    private int jumpTicks = 0;

    private double verticalSpeed = 0.0D;

    private int lastDeltaSum;

    private int noslowTicks;

    private int fallTicks = 0;

    private double levitationDistance;

    private long lastCheckTime;

    private int flightGrace;

    private long lastDamageTime;

    private Vector lastVelocity;

    private long lastFlyTime;

    private boolean flagged = false;

    private boolean invalidMove = false;

    private int ignoreFlagCount = 0;

    private long lastDuplicateTime = 0L;

    private final BoundedDeque<PositionSnapshot> duplicatedPositions = new BoundedDeque<>(10);

    private static String debugInfo;

    static {
        setDebugPrefix((String) null);
        cancelThreshold = 30;
        highJump = true;
        groundSpoofCheck = true;
        badJumps = true;
        airAccel = true;
        airFlag = true;
        bigVerticalCheck = true;
    }

    @Deprecated
    public static boolean isAsync() {
        return false;
    }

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
        // Movement under 0.01 blocks counts as no input and returns {0, 0}. This also keeps a
        // near-zero vector from being normalized.
        Vector move = new Vector(x, 0.0D, z);
        if (move.length() < 0.009999999776482582D)
            return new int[] { 0, 0 };
        move.normalize();
        // Unit facing vector for the yaw, so yaw 0 looks along +Z. Moving (1, 0, 1) at yaw 0 gives
        // an angle of 45, so forward is 1. The cross product is 0*0.707 - 1*0.707, which is below
        // zero, so strafe is -1.
        Vector look = new Vector(-Math.sin(Math.toRadians(yaw)), 0.0D, Math.cos(Math.toRadians(yaw)));
        double angle = Math.toDegrees(look.angle(move));
        int forward = 0;
        if (near(angle, 0.0D) || near(angle, 45.0D) || near(angle, 360.0D)) {
            forward = 1;
        } else if (near(angle, 180.0D) || near(angle, 135.0D)) {
            forward = -1;
        }
        int strafe = 0;
        // Strafe is set only for diagonal or sideways angles. The sign of the cross product tells
        // left from right.
        if (near(angle, 45.0D) || near(angle, 135.0D) || near(angle, 90.0D)) {
            double crossProduct = look.getX() * move.getZ() - look.getZ() * move.getX();
            strafe = (crossProduct > 0.0D) ? 1 : -1;
        }
        return new int[] { forward, strafe };
    }

    /**
     * True only when the angle is strictly within 5 degrees of the target.
     */
    private static boolean near(double angle, double standard) {
        return (Math.abs(angle - standard) < 5.0D);
    }

    /**
     * A vertical move matches the prediction when it is within 0.01, boundary included.
     */
    private static boolean isValidMove(double vertical, double prediction) {
        return (Math.abs(vertical - prediction) <= 0.01D);
    }

    @Override
    public void loadConfig() {
        cancelThreshold = getConfig().getInt("cancel_vl", 30);
        applyDamage = getConfig().getBoolean("apply_damage", true);
        checkNoslow = getConfig().getBoolean("check_noslow", true);
        allowSetbackToVoid = getConfig().getBoolean("allow_setback_to_void", true);
        legacyVelocity = getConfig().getBoolean("strict_kb_handling", false);
        allowBpeBridge = getConfig().getBoolean("allow_bpe_bridge", false);
        // If this section is missing, the force-setback switches keep their earlier values, which
        // start as true in the static block.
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

    public void increaseIgnoreFlags() {
        this.ignoreFlagCount++;
        // Capped at 10, so repeated calls never build more than ten ignored flags.
        if (this.ignoreFlagCount > 10)
            this.ignoreFlagCount = 10;
    }

    public void addDuplicatedPosition(PositionSnapshot duplicatePosition) {
        this.duplicatedPositions.add(duplicatePosition);
    }

    @Override
    public void onTick() {
        this.recentAirTicks++;
        // Runs at most once per tick, because the counter is reset to 0. The ground cache is
        // cleared every 23 ticks.
        while (this.recentAirTicks >= 23) {
            this.recentAirTicks = 0;
            (getPlayerData().getGroundCache()).clear();
        }
    }

    @Override
    public void onMove(PlayerMoveEvent event, Location from, Location to) {
        Player player = event.getPlayer();
        // The start state comes from the player's live ground check. The end state is looked up in
        // the ground cache at the destination.
        boolean fromGround = PlayerUtil.isOnGround(player);
        boolean toGround = (getPlayerData().getGroundCache()).isOnGround(to);
        onMove0(event, from, to, fromGround, toGround);
    }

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
