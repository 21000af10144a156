/*
 * Watches block placements, movement and client packets for bridging patterns and reports them
 * through flag under "sfd" keys. onPlayerMove and onTeleport record turn, position and teleport
 * timestamps. onPacketReceive counts movement packets between placements, notes out-of-range
 * cursors and slot switches, and keeps a four-entry packet history whose sequences raise flags.
 * onBlockPlace combines those timestamps with block geometry and delay statistics, and may cancel
 * the event. Configuration lives in static fields shared by every instance and is set by
 * loadConfig; two static helpers hash a file with MD5.
 */
package me.quanebex.matrix.checks;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Queue;
import java.util.Set;

import me.quanebex.matrix.Matrix;
import me.quanebex.matrix.thirdparty.com.github.retrooper.packetevents.event.PacketReceiveEvent;
import me.quanebex.matrix.thirdparty.com.github.retrooper.packetevents.protocol.packettype.PacketType;
import me.quanebex.matrix.thirdparty.com.github.retrooper.packetevents.protocol.packettype.PacketTypeCommon;
import me.quanebex.matrix.thirdparty.com.github.retrooper.packetevents.wrapper.PacketWrapper;
import me.quanebex.matrix.thirdparty.com.github.retrooper.packetevents.wrapper.play.client.WrapperPlayClientEntityAction;
import me.quanebex.matrix.thirdparty.com.github.retrooper.packetevents.wrapper.play.client.WrapperPlayClientHeldItemChange;
import me.quanebex.matrix.thirdparty.com.github.retrooper.packetevents.wrapper.play.client.WrapperPlayClientPlayerBlockPlacement;
import me.quanebex.matrix.thirdparty.org.jetbrains.annotations.NotNull;
import me.quanebex.matrix.thirdparty.org.jetbrains.annotations.Nullable;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.entity.Pose;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class ScaffoldCheck extends Check {
    /**
     * Public and static, so one value applies to every instance. fastPlaceEnabled gates type K;
     * advancedChecksEnabled gates most other types, the delay statistics and the Z-axis edge test
     * of type C.
     */
    public static boolean fastPlaceEnabled;
    public static boolean advancedChecksEnabled;

    private static boolean placeEnabled;
    private static int placeVlWeight;

    private long lastEdgeTime;

    private long lastHeldSwitchTime;
    private Vector lastPosition;

    /**
     * Keeps the last four tracked packets with their delays, and the history patterns run only
     * once it is full.
     */
    private final PacketHistory packetHistory = new PacketHistory(4);
    private long lastPacketTime;

    private PacketTypeCommon lastPacketType;
    private PacketTypeCommon previousPacketType;
    private PacketTypeCommon packetBeforeLast;
    private long lastSneakStartTime;

    private long lastMTypeTime;

    private long lastSneakCycleTime;

    private static boolean cancelDelayedPlace;
    private long lastOddCursorTime;

    private long lastDiagonalPlaceTime;

    private static int diagonalMinDelay;

    private static int delayVlWeight;
    /**
     * Sliding windows of placement delays. Once a window holds five values, it is tested and its
     * oldest value is dropped, which leaves four.
     */
    private final Queue<Integer> sameFaceDelays = new ArrayDeque<>();
    private final Queue<Integer> diagonalDelays = new ArrayDeque<>();
    private static int straightMinDelay;
    /**
     * Only these four faces are counted by countNonAirNeighbors, so blocks above and below are
     * ignored.
     */
    private static final Set<BlockFace> horizontalFaces = SetUtil.of(new BlockFace[]{BlockFace.NORTH, BlockFace.EAST, BlockFace.WEST, BlockFace.SOUTH});
    /**
     * Counts movement packets since the last delay-tracked placement. onPacketReceive caps it at
     * 20, and each qualifying placement resets it to 0.
     */
    private int currentDelay = 0;
    private BlockFace lastFace;
    private static boolean delayEnabled;

    private long lastTeleportTime;
    private long lastLargeTurnTime;
    private long lastHalfTurnTime;
    private int lastHeldSlot;
    private long lastMoveTimed;
    /**
     * A value of -1 turns off cancellation by violation level.
     */
    private static int cancelVl;

    public ScaffoldCheck(CheckData data) {
        super(data);
        setType(CheckType.SCAFFOLD);
    }

    @Override
    public void onBlockPlace(@NotNull BlockPlaceEvent event) {
        // Records whether any sub-check fired. At the end it cancels only when the violation level
        // has reached cancelVl, though types K, M, Q and R also cancel directly.
        boolean shouldFlag = false;
        Player p = event.getPlayer();
        Block placed = event.getBlockPlaced();
        Block against = event.getBlockAgainst();
        Location loc = p.getLocation();

        // A placement whose support has the same location as the placed block is ignored.
        if (against.getLocation().equals(placed.getLocation()))
            return;

        if (placeEnabled && !event.isCancelled()) {
            // head verify block placements
            if (isSuspiciousRotation(loc.getYaw(), loc.getPitch())) {
                flag("sfd.place.a", "scaffold-like placement | type A", 1);
                shouldFlag = true;
            }

            if (isOffsetScaffold(p, placed, against))
                shouldFlag = true;

            if (isScaffoldTypeD(placed, against, p))
                shouldFlag = true;

            if (isScaffoldTypeE(p, placed, against))
                shouldFlag = true;

            // Type K
            if (TimeUtil2.currentTime() - lastHalfTurnTime <= 1200 && TimeUtil2.currentTime() - lastTeleportTime > 1200 &&
                    placed.getType().isSolid() && fastPlaceEnabled && placed.getY() == against.getY() &&
                    placed.getRelative(BlockFace.DOWN).getType() == Material.AIR && p.getLocation().getY() >= (placed.getY() + 1)) {
                // Needs a solid block placed sideways, level with its support, with air below it
                // and the player at least one block above its bottom. It must also come within
                // 1200 of a 178 to 180 degree yaw turn and more than 1200 after a teleport. This
                // sideways-over-air shape recurs in types M, N and O.
                flag("sfd.place.k", "scaffold-like placement | type K", placeVlWeight);
                shouldFlag = true;
                event.setCancelled(true);
            }

            // Type M
            if (TimeUtil2.currentTime() - lastLargeTurnTime < 75 && TimeUtil2.currentTime() - lastTeleportTime > 1200 &&
                    placed.getType().isSolid() && advancedChecksEnabled && placed.getY() == against.getY() &&
                    placed.getRelative(BlockFace.DOWN).getType() == Material.AIR && p.getLocation().getY() >= (placed.getY() + 1)) {
                // Same shape as K but needs a large turn under 75 earlier. Storing lastMTypeTime
                // lets part 2 keep cancelling similar placements for the next 1500.
                flag("sfd.place.m", "scaffold-like placement | type M", placeVlWeight);
                shouldFlag = true;
                event.setCancelled(true);
                lastMTypeTime = TimeUtil2.currentTime();
            }

            // Type M, part 2
            if (TimeUtil2.currentTime() - lastMTypeTime <= 1500 && placed.getY() == against.getY() &&
                    placed.getRelative(BlockFace.DOWN).getType() == Material.AIR && p.getLocation().getY() >= (placed.getY() + 1)) {
                // Cancels without flagging again, and neither the solid-type test nor
                // advancedChecksEnabled is rechecked here.
                shouldFlag = true;
                event.setCancelled(true);
            }

            // Type N
            if (TimeUtil2.currentTime() - lastSneakCycleTime <= 400 &&
                    placed.getY() == against.getY() &&
                    placed.getRelative(BlockFace.DOWN).getType() == Material.AIR &&
                    p.getLocation().getY() >= (placed.getY() + 1)
                    && SpeedUtil.getSpeed() > 18) {
                // Fires within 400 of a sneak cycle found by the tower pattern in onPacketReceive,
                // when speed exceeds 18. It uses a fixed weight of 2 and does not cancel.
                flag("sfd.place.n", "scaffold-like placement | type N", 2);
                shouldFlag = true;
            }

            // Type O
            if (lastPosition != null && p.getLocation().getY() == lastPosition.getY() && isInsideBlock(placed, p.getLocation().toVector()) &&
                    isInsideBlock(against, lastPosition) &&
                    TimeUtil2.currentTime() - lastMoveTimed <= 60 &&
                    placed.getY() == against.getY() &&
                    placed.getRelative(BlockFace.DOWN).getType() == Material.AIR &&
                    p.getLocation().getY() >= (placed.getY() + 1) &&
                    BlockShapes.isFullShape(BlockShapes.getShape(against, BlockFlags.COLLISION))
                    && SpeedUtil.getSpeed() > 19 && advancedChecksEnabled) {
                // The player kept the Y of the last move, is now inside the placed block's X/Z
                // column, was last inside the support's column, and moved within 60. The timestamp
                // is stored even without a flag, so two such placements within 300 flag.
                long delta = TimeUtil2.currentTime() - lastDiagonalPlaceTime;
                lastDiagonalPlaceTime = TimeUtil2.currentTime();

                if (delta <= 300) {
                    flag("sfd.place.o", "scaffold-like placement | type O", placeVlWeight);
                }
            }

            // Type Q
            if (MaterialUtil.isAir(against.getRelative(BlockFace.DOWN)) && MaterialUtil.isAir(placed.getRelative(BlockFace.DOWN)) &&
                    against.getType() == placed.getType() && against.getY() == placed.getY() && p.getLocation().getY() >= (placed.getY() + 1) && placed.getType().isSolid() && advancedChecksEnabled &&
                    TimeUtil2.currentTime() - lastOddCursorTime <= 100) {
                // Type Q needs the same material as the support, air under both, and a cursor
                // outside 0..1 within 100. Clearing the time lets one odd cursor packet trigger at
                // most one placement flag.
                lastOddCursorTime = 0;
                flag("sfd.place.q", "scaffold-like placement | type Q", placeVlWeight);
                shouldFlag = true;
                event.setCancelled(true);
            }

            // Type R
            if (placed.getY() == (against.getY() + 1) && placed.getX() == against.getX() && placed.getZ() == against.getZ() && placed.getType().isSolid() &&
                    p.getLocation().getY() >= (placed.getY() + 1) && TimeUtil2.currentTime() - lastOddCursorTime <= 100
                    && BlockShapes.isFullShape(BlockShapes.getShape(event.getBlockPlaced(), BlockFlags.COLLISION))
                    && advancedChecksEnabled) {
                // Type R is a full-shape block placed straight on top of its support, again within
                // 100 of an odd cursor.
                lastOddCursorTime = 0;
                flag("sfd.place.r", "scaffold-like placement | type R", placeVlWeight);
                shouldFlag = true;
                event.setCancelled(true);
            }
        }

        if (delayEnabled) {
            // Only flat bridging placements are timed: same material and height as the support,
            // air under both, and the player within 1.23 of both block locations. The player must
            // also be on ground, without Speed, not using an item, and the block may have at most
            // one non-air horizontal neighbour.
            if (MaterialUtil.isAir(against.getRelative(BlockFace.DOWN)) && MaterialUtil.isAir(placed.getRelative(BlockFace.DOWN)) &&
                    against.getType() == placed.getType() && against.getY() == placed.getY() && p.getLocation().getY() >= (placed.getY() + 1)
                    && AngleUtil.distance(p.getLocation(), against.getLocation()) < 1.23 && AngleUtil.distance(p.getLocation(), placed.getLocation()) < 1.23
                    && placed.getType().isSolid() && BlockShapes.isFullShape(BlockShapes.getShape(against, BlockFlags.COLLISION))
                    && !p.hasPotionEffect(PotionEffectType.SPEED) && countNonAirNeighbors(placed) <= 1 && BlockAccess.isOnGround(p)
                    && !ItemUtil.isUsingItem(p) && advancedChecksEnabled) {

                // Repeating the previous face counts as straight bridging. Any change, including
                // the first placement when lastFace is null, goes to the diagonal window.
                BlockFace face = BlockAccess.getFaceBetween(against, placed);

                if (face == lastFace && advancedChecksEnabled) {
                    sameFaceDelays.add(currentDelay);

                    if (sameFaceDelays.size() >= 5) {
                        // max receives the median of the five window values. Example with the
                        // default straightMinDelay 6: delays 3, 4, 4, 5, 3 sort to a middle value
                        // of 4, and with a current delay of 3 both are under 6, so it flags.
                        int max = MathUtil.median(new ArrayList<>(sameFaceDelays));

                        if (max < straightMinDelay && currentDelay < straightMinDelay) {
                            flag("sfd.dly", delayMessage(currentDelay, max), delayVlWeight);
                            // This setting only decides whether the delay flag counts toward the
                            // final cancel; the flag is raised either way.
                            if (cancelDelayedPlace) {
                                shouldFlag = true;
                            }
                        }
                        // Dropping the oldest value means the next placement again tests five
                        // values.
                        sameFaceDelays.poll();
                    }
                } else {
                    diagonalDelays.add(currentDelay);

                    if (diagonalDelays.size() >= 5 && advancedChecksEnabled) {
                        int max = MathUtil.median(new ArrayList<>(diagonalDelays));

                        // The diagonal window uses diagonalMinDelay, default 3, in the same median
                        // test.
                        if (max < diagonalMinDelay && currentDelay < diagonalMinDelay) {
                            flag("sfd.dly", diagonalDelayMessage(currentDelay, max), delayVlWeight);
                            if (cancelDelayedPlace) {
                                shouldFlag = true;
                            }
                        }
                        diagonalDelays.poll();
                    }
                }

                // Restarting the count makes the next value measure movement packets between this
                // placement and the next qualifying one.
                currentDelay = 0;
                lastFace = face;
            }
        }

        // With the default 15, the event is cancelled only once getVl reaches 15 and some
        // sub-check fired on this event.
        if (shouldFlag && getVl() >= cancelVl && cancelVl != -1) {
            event.setCancelled(true);
        }
    }

    /**
     * Type C applies only to a non-creative player standing exactly one block above the placed
     * block, which must lie under the player's feet, level with its support, with solid blocks
     * under both. It flags when the player is 0.77 to 0.80 from the support's centre on one axis
     * and under 0.10 on one axis, is not sneaking, and a previous unflagged pass happened under
     * 500 earlier. Example: a support at x 10 and a player at x 9.72 give offzx 0.78.
     */
    private boolean isOffsetScaffold(@NotNull Player p, @NotNull Block block, @NotNull Block against) {
        if (p.getGameMode() == GameMode.CREATIVE)
            return false;

        // Compares the int block Y with the player's double Y, so it passes only when the feet are
        // exactly on a block boundary.
        if (block.getY() != p.getLocation().getY() - 1)
            return false;

        if (!p.getLocation().getBlock().getRelative(BlockFace.DOWN).equals(block))
            return false;

        if (block.getY() != against.getY())
            return false;

        if (!MaterialUtil.isSolid(block.getRelative(BlockFace.DOWN).getType()))
            return false;

        if (!MaterialUtil.isSolid(against.getRelative(BlockFace.DOWN).getType()))
            return false;

        double offzx = Math.abs(against.getX() + 0.5 - p.getLocation().getX());
        double offzz = Math.abs(against.getZ() + 0.5 - p.getLocation().getZ());

        if ((isEdgeOffset(offzx) || (isEdgeOffset(offzz) && advancedChecksEnabled)) && !p.isSneaking()
                && (offzx < 0.10 || offzz < 0.10)
                && BlockAccess.countSolidNeighbors(block) <= 1) {
            long delta = TimeUtil2.currentTime() - lastEdgeTime;

            if (delta < 500) {
                double off = isEdgeOffset(offzx) ? offzx : offzz;
                flag("sfd.place.c", typeCMessage(DistanceFormat.format(off), delta), placeVlWeight);
                return true;
            }
        }
        // Stamped on every call that passes the early returns without flagging. Types F, G, I, J,
        // L and the tower pattern also read this time as "recent edge placement".
        lastEdgeTime = TimeUtil2.currentTime();
        return false;
    }

    /**
     * Type D: the support is directly above the placed block, so the block goes onto a bottom
     * face. It flags when the player is no lower than 1.2 below the support, air is under the
     * placed block, the support's box is full, and the player's eye block is solid. On minor
     * version 14 or higher, the pose must also be standing or sneaking.
     */
    private boolean isScaffoldTypeD(@NotNull Block block, @NotNull Block against, @NotNull Player p) {
        if ((against.getY() != block.getY() + 1) || (against.getX() != block.getX() || against.getZ() != block.getZ()))
            return false;

        if (p.getLocation().getY() >= (against.getY() - 1.2) && block.getRelative(BlockFace.DOWN).getType() == Material.AIR) {
            BoundingBox box = BlockShapes.getBoundingBox(against);
            if (box.getWidth() < 1 || box.getHeight() < 1)
                return false;

            if (!MaterialUtil.isSolid(p.getEyeLocation().getBlock().getType()))
                return false;

            if (ServerVersion.getMinorVersion() >= 14 && (p.getPose() != Pose.STANDING && p.getPose() != Pose.SNEAKING))
                return false;

            flag("sfd.place.d", "scaffold-like placement | type D", placeVlWeight);
            return true;
        }
        return false;
    }

    /**
     * Type E: a sideways placement against a full-box support with air under the support, with the
     * player at least one block above the placed block and ground below.
     */
    private boolean isScaffoldTypeE(@NotNull Player p, @NotNull Block block, @Nullable Block against) {
        if (ServerVersion.getMinorVersion() >= 14 && block.getType() == Material.SCAFFOLDING)
            return false;

        if (against == null || against.getType() == Material.AIR)
            return false;

        if (block.getY() != against.getY())
            return false;

        if (p.getLocation().getY() < block.getY() + 1)
            return false;

        if (against.getRelative(BlockFace.DOWN).getType() != Material.AIR)
            return false;

        if (!BlockAccess.hasGroundBelow(p.getLocation()))
            return false;

        BoundingBox box = BlockShapes.getBoundingBox(against);
        if (box.getWidth() < 1 || box.getHeight() < 1)
            return false;

        double dx = block.getX() - against.getX();
        double dz = block.getZ() - against.getZ();

        // Only a direct neighbour on one axis passes, since a diagonal offset sums to 2.
        if (Math.abs(dx) + Math.abs(dz) > 1)
            return false;

        double halfX = dx * 0.5;
        double halfZ = dz * 0.5;

        // the player must not stand behind the shared edge of the two blocks
        if (Math.abs(halfX) > 0) {
            double edge = against.getX() + 0.5 + halfX;
            // Example: a support at x 10 and a placed block at x 11 give halfX 0.5 and edge 11.0,
            // the shared face. A player at x 10.6 gives (10.6 - 11) * 0.5 = -0.2 and flags, while
            // x 11.3 gives a positive product and passes.
            if ((p.getLocation().getX() - edge) * halfX < 0) {
                flag("sfd.place.e", "scaffold-like placement | type E", placeVlWeight);
                return true;
            }
        }

        if (Math.abs(halfZ) > 0) {
            double edge = against.getZ() + 0.5 + halfZ;
            if ((p.getLocation().getZ() - edge) * halfZ < 0) {
                flag("sfd.place.e", "scaffold-like placement | type E", placeVlWeight);
                return true;
            }
        }

        return false;
    }

    /**
     * Strict bounds on X and Z only, so a point exactly on a border is inside neither block, and Y
     * is ignored.
     */
    private static boolean isInsideBlock(@NotNull Block block, @NotNull Vector vec) {
        return vec.getX() > block.getX() && vec.getZ() > block.getZ() && vec.getX() < block.getX() + 1 && vec.getZ() < block.getZ() + 1;
    }

    /**
     * True when yaw or pitch is a whole number other than 0 or plus or minus 90. Example: yaw 45.0
     * returns true, while yaw 90.0 with pitch 12.5 returns false.
     */
    private static boolean isSuspiciousRotation(float yaw, float pitch) {
        return ((yaw % 1) == 0 && yaw != 0 && Math.abs(yaw) != 90) || ((pitch % 1 == 0 && pitch != 0 && Math.abs(pitch) != 90));
    }

    private static int countNonAirNeighbors(@NotNull Block block) {
        int count = 0;

        for (BlockFace face : horizontalFaces) {
            if (MaterialUtil.isAir(block.getRelative(face)))
                continue;

            ++count;
        }

        return count;
    }

    private static String delayMessage(int x1, int x2) {
        return "(delay) bridge too fast: " + x1 + "," + x2;
    }

    private static String typeCMessage(double offset, long delta) {
        return "scaffold-like placement | type C | offset: " + offset + ", delay: " + delta;
    }

    private static String diagonalDelayMessage(int x1, int x2) {
        return "(delay) bridge too fast(diagonal): " + x1 + "," + x2;
    }

    /**
     * An open interval, so 0.77 and 0.80 themselves do not count.
     */
    private boolean isEdgeOffset(double offset) {
        return offset > 0.77 && offset < 0.80;
    }

    @Override
    public void onTeleport(@NotNull PlayerTeleportEvent event) {
        // Types K and M require more than 1200 to have passed since this time.
        lastTeleportTime = TimeUtil2.currentTime();
    }

    /**
     * Uses reflection to read the field named file, declared on PluginClassLoader, from
     * Matrix.instance, then hashes that file. Any exception is printed and yields "???".
     */
    @NotNull
    public static String getPluginFileHash() {
        try {
            Class<?> clazz = Class.forName("org.bukkit.plugin.java.PluginClassLoader");
            Field field = clazz.getDeclaredField("file");
            field.setAccessible(true);
            return hashFileMd5((File) field.get(Matrix.instance));
        } catch (Exception ex) {
            ex.printStackTrace();
            return "???";
        }
    }

    @Override
    public void onPlayerMove(@NotNull PlayerMoveEvent event, @NotNull Location from, @NotNull Location to) {
        // A yaw change of 178 to 180 degrees marks a half turn for type K. A change over 83 while
        // pitch exceeds 70 and the move covers more than 0.2 horizontally marks a large turn for
        // type M.
        float difference = AngleUtil.angleDifference(to.getYaw(), from.getYaw());
        if (difference >= 178 && difference <= 180)
            lastHalfTurnTime = TimeUtil2.currentTime();

        if (difference > 83 && to.getPitch() > 70 && MathUtil.horizontalDistance(from, to) > 0.2) {
            lastLargeTurnTime = TimeUtil2.currentTime();
        }
        // The origin of the move is stored, and type O later tests it against the support block.
        lastPosition = from.toVector();
        lastMoveTimed = TimeUtil2.currentTime();
    }

    @NotNull
    public static String hashFileMd5(@NotNull File file) throws IOException, NoSuchAlgorithmException {
        byte[] data = digestFile(file);
        StringBuilder sb = new StringBuilder();
        for (byte b : data)
            sb.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
        return sb.toString();
    }

    private static double horizontalDistance(@NotNull Location l1, @NotNull Location l2) {
        // Locations in different worlds return 0 instead of reaching distance, which rejects mixed
        // worlds.
        if (l1.getWorld() != l2.getWorld())
            return 0;

        return l1.distance(l2);
    }

    private static byte[] digestFile(@NotNull File f) throws IOException, NoSuchAlgorithmException {
        InputStream fis = new FileInputStream(f);
        byte[] buffer = new byte[1024];
        MessageDigest complete = MessageDigest.getInstance("MD5");
        int numRead;

        // Loops until read returns -1, and a read of 0 bytes simply repeats.
        do {
            numRead = fis.read(buffer);
            if (numRead > 0)
                complete.update(buffer, 0, numRead);
        } while (numRead != -1);

        fis.close();
        return complete.digest();
    }

    @Override
    public boolean onPacketReceive(@NotNull PacketTypeCommon packetType, @NotNull PacketReceiveEvent event, @Nullable PacketWrapper<?> packet) {
        // The cap of 20 means a long pause between placements reads as 20 in the delay windows.
        if (PacketUtil.isMovement(packetType) && currentDelay < 20)
            ++currentDelay;

        // check type I
        if (packetType == PacketType.Play.Client.HELD_ITEM_CHANGE) {
            int slot = ((WrapperPlayClientHeldItemChange) packet).getSlot();
            if (slot == lastHeldSlot) {
                if (TimeUtil2.currentTime() - lastEdgeTime <= 1000 && TimeUtil2.currentTime() - lastHeldSwitchTime <= 1000)
                    flag("sfd.place.i", "scaffold-like placement | type I", placeVlWeight);

                lastHeldSwitchTime = TimeUtil2.currentTime();
            }
            lastHeldSlot = slot;
        }

        if (PacketUtil.isBlockPlacement(packetType)) {
            float cx = ((WrapperPlayClientPlayerBlockPlacement) packet).getCursorPosition().x;
            float cy = ((WrapperPlayClientPlayerBlockPlacement) packet).getCursorPosition().y;
            float cz = ((WrapperPlayClientPlayerBlockPlacement) packet).getCursorPosition().z;

            // Any cursor component outside 0..1 opens the 100 window that types Q and R read.
            if (cx < 0 || cx > 1 || cy < 0 || cy > 1 || cz < 0 || cz > 1) {
                lastOddCursorTime = TimeUtil2.currentTime();
            }
        }

        if (PacketUtil.isMovement(packetType) || packetType == PacketType.Play.Client.HELD_ITEM_CHANGE
                || PacketUtil.isBlockPlacement(packetType) || packetType == PacketType.Play.Client.ENTITY_ACTION) {
            PacketEntry entry = new PacketEntry();
            // Each entry stores the time since the previous tracked packet, not since the previous
            // packet of its own kind.
            packetHistory.add(packetType, TimeUtil2.currentTime() - lastPacketTime, entry);
            lastPacketTime = TimeUtil2.currentTime();

            if (packetType == PacketType.Play.Client.ENTITY_ACTION)
                entry.setData(PacketUtil.getEntityAction(packet));

            if (packetType == PacketType.Play.Client.HELD_ITEM_CHANGE)
                entry.setData(PacketUtil.getHeldSlot(packet));

            if (packetHistory.isFull()) {
                // tower
                if (PacketUtil.isBlockPlacement(packetHistory.get(3).getType()) && packetHistory.get(3).getDelay() < 5 &&
                        PacketUtil.isMovement(packetHistory.get(2).getType()) && packetHistory.get(2).getDelay() > 40
                        && TimeUtil2.currentTime() - lastEdgeTime < 1000) {
                    // Two tower patterns within 1000 mark a sneak cycle, which type N reads.
                    if (TimeUtil2.currentTime() - lastSneakStartTime <= 1000)
                        lastSneakCycleTime = TimeUtil2.currentTime();

                    lastSneakStartTime = TimeUtil2.currentTime();
                }

                // check type G
                // The theory behind this is timing delays between the packets.
                if (PacketUtil.isBlockPlacement(packetHistory.get(0).getType()) && packetHistory.get(1).getType() == PacketType.Play.Client.ENTITY_ACTION
                        && packetHistory.get(1).getData().as(WrapperPlayClientEntityAction.Action.class) == WrapperPlayClientEntityAction.Action.START_SNEAKING
                        && packetHistory.get(1).getDelay() < 5 && PacketUtil.isFlying(packetHistory.get(2).getType()) && packetHistory.get(2).getDelay() < 5
                        && packetHistory.get(3).getType() == PacketType.Play.Client.ENTITY_ACTION && packetHistory.get(3).getData().as(WrapperPlayClientEntityAction.Action.class) == WrapperPlayClientEntityAction.Action.STOP_SNEAKING
                        && packetHistory.get(3).getDelay() > 40 && TimeUtil2.currentTime() - lastEdgeTime < 1000 && advancedChecksEnabled) {
                    // Needs a placement at 0, START_SNEAKING at 1 and a flying packet at 2, each
                    // under 5 delay, then STOP_SNEAKING at 3 after more than 40, all within 1000
                    // of an edge placement.
                    flag("sfd.place.g", "scaffold-like placement | type G", placeVlWeight);
                }
                // check type F
                if (packetHistory.get(0).getType() == PacketType.Play.Client.ENTITY_ACTION && packetHistory.get(0).getData().as(WrapperPlayClientEntityAction.Action.class) == WrapperPlayClientEntityAction.Action.START_SNEAKING
                        && PacketUtil.isBlockPlacement(packetHistory.get(1).getType()) && packetHistory.get(1).getDelay() < 5 &&
                        PacketUtil.isFlying(packetHistory.get(2).getType()) && packetHistory.get(2).getDelay() < 5
                        && packetHistory.get(3).getType() == PacketType.Play.Client.ENTITY_ACTION && packetHistory.get(3).getData().as(WrapperPlayClientEntityAction.Action.class) == WrapperPlayClientEntityAction.Action.STOP_SNEAKING
                        && packetHistory.get(3).getDelay() > 40 && TimeUtil2.currentTime() - lastEdgeTime < 1000 && advancedChecksEnabled) {
                    // Same as G with the START_SNEAKING and placement entries swapped between
                    // positions 0 and 1.
                    flag("sfd.place.f", "scaffold-like placement | type F", placeVlWeight);
                }
                // check type L
                if (PacketUtil.isBlockPlacement(packetHistory.get(3).getType()) && packetHistory.get(3).getDelay() < 5 &&
                        packetHistory.get(2).getType() == PacketType.Play.Client.HELD_ITEM_CHANGE && packetHistory.get(2).getDelay() < 5 &&
                        PacketUtil.isMovement(packetHistory.get(1).getType()) && packetHistory.get(1).getDelay() > 40 && TimeUtil2.currentTime() - lastEdgeTime < 1200) {
                    // Needs a placement at 3 and a slot change at 2, each under 5, and movement at
                    // 1 after more than 40, within 1200 of an edge placement.
                    flag("sfd.place.l", "scaffold-like placement | type L", placeVlWeight);
                }
            }

            // check type J
            if (packetType == PacketType.Play.Client.ENTITY_ACTION) {
                WrapperPlayClientEntityAction.Action action = PacketUtil.getEntityAction(packet);
                // Other entity actions stop here after entering the history but before the last
                // three packet types shift, so they do not break type J's sequence.
                if (action != WrapperPlayClientEntityAction.Action.START_SNEAKING && action != WrapperPlayClientEntityAction.Action.STOP_SNEAKING)
                    return false;
            }

            if (placeEnabled && !PacketUtil.isMovement(packetType)) {
                if (previousPacketType != null && lastPacketType != null && packetBeforeLast != null) {
                    // Type J is a slot change right after a placement that itself followed a slot
                    // change, within 1500 of an edge placement. Movement packets still shift these
                    // fields below, so any movement in between breaks the sequence.
                    if (packetType == PacketType.Play.Client.HELD_ITEM_CHANGE && PacketUtil.isBlockPlacement(lastPacketType)) {
                        if (previousPacketType == PacketType.Play.Client.HELD_ITEM_CHANGE && TimeUtil2.currentTime() - lastEdgeTime < 1500 && advancedChecksEnabled) {
                            flag("sfd.place.j", "scaffold-like placement | type J", placeVlWeight);
                        }
                    }
                }
            }

            packetBeforeLast = previousPacketType;
            previousPacketType = lastPacketType;
            lastPacketType = packetType;
        }

        return false;
    }

    @Override
    public void loadConfig() {
        // These fields are static, so loading in one instance changes every instance. Defaults are
        // place weight 5, cancel level 15, delay weight 5, and minimum delays of 6 straight and 3
        // diagonal.
        placeEnabled = getConfig().getBoolean("modules.place.enable", true);
        placeVlWeight = getConfig().getInt("modules.place.vl_weight", 5);
        cancelVl = getConfig().getInt("modules.cancel_vl", 15);

        delayEnabled = getConfig().getBoolean("modules.delay.enable", true);
        delayVlWeight = getConfig().getInt("modules.delay.vl_weight", 5);
        cancelDelayedPlace = getConfig().getBoolean("modules.delay.cancel_place", true);
        straightMinDelay = getConfig().getInt("modules.delay.min_delay", 6);
        diagonalMinDelay = getConfig().getInt("modules.delay.min_delay_diagonal", 3);
    }
}
