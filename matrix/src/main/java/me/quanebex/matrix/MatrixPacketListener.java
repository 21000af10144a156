/*
 * Hooks ProtocolLib so that a fixed set of client and server packet types, picked in the static
 * block by server minor version, is routed into each known player's data. Incoming packets stamp
 * the last packet time, update position and teleport tracking, and then pass through every enabled
 * check; any check may cancel the event, and rotations reach a check only if it did not cancel.
 * Outgoing packets feed client block state and the velocity, explosion and teleport trackers
 * before the checks see them. The static packet set is filled when the class loads, before any
 * constructor runs.
 */
package me.quanebex.matrix;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.reflect.StructureModifier;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class MatrixPacketListener extends PacketAdapter {
    /**
     * Holds both client and server types in one set; ProtocolLib delivers client packets to
     * onPacketReceiving and server packets to onPacketSending, and only these types reach either
     * method.
     */
    private static final Set<PacketType> watchedPackets = new HashSet<>();
    private static final String label;

    public MatrixPacketListener() {
        // The set passed here is already filled, because the static initializer finishes before
        // the first instance is built.
        super(Matrix.getInstance(), ListenerPriority.HIGH, watchedPackets);
    }

    @Override
    public void onPacketReceiving(PacketEvent event) {
        boolean suppressed = CheckEventListener.isSuppressed();
        if ((!suppressed) && (event == null)) {
            return;
        }
        // Packets not tied to a player are dropped before any player data is looked up.
        Player player = event.getPlayer();
        if (player == null) {
            return;
        }
        // ProtocolLib uses temporary players for connections that have not finished logging in;
        // those packets are skipped.
        if (!event.isPlayerTemporary()) {
            if ((suppressed) || (!event.isCancelled())) {
                PacketType type = event.getPacketType();
                PacketContainer packet = event.getPacket();
                if ((type != null) && (packet != null)) {
                    // The lookup is by UUID and returns null for players without tracked data, so
                    // such packets are ignored.
                    PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
                    if ((suppressed) || (data != null)) {
                        if (!suppressed) {
                            // Both check loops below call getCheckManager().getChecks(), so a
                            // player whose manager is not set up yet is dropped here.
                            if (data.getCheckManager() == null) {
                                return;
                            }
                        }
                        // This stamp is written for every accepted packet, whatever its type,
                        // before any field is parsed.
                        data.lastPacketTime = System.currentTimeMillis();
                        if (suppressed) {
                            // with the flag set the pitch is taken from the packet type, which is not a Float
                            throw new ClassCastException();
                        }
                        // Both values stay 0 unless the packet is LOOK or POSITION_LOOK, and only
                        // those two types later pass them to onRotation.
                        float yaw = 0.0F;
                        float pitch = 0.0F;
                        if (type == PacketType.Play.Client.LOOK) {
                            // In both look types, float field 0 is read as yaw and field 1 as
                            // pitch.
                            yaw = packet.getFloat().read(0);
                            pitch = packet.getFloat().read(1);
                        } else if (type == PacketType.Play.Client.POSITION_LOOK) {
                            yaw = packet.getFloat().read(0);
                            pitch = packet.getFloat().read(1);
                        }
                        if (PacketSender.isFlyingPacket(type)) {
                            // In movement packets, boolean field 1 is read as the has-position
                            // flag and field 0 as on-ground, so packets carrying only rotation or
                            // ground state never touch the position tracker.
                            boolean hasPosition = packet.getBooleans().readSafely(1);
                            // only packets that carry a position are passed on
                            if (hasPosition) {
                                boolean onGround = packet.getBooleans().readSafely(0);
                                StructureModifier doubles = packet.getDoubles();
                                // Double fields 0, 1 and 2 are read as x, y and z and unboxed into
                                // the new position vector.
                                double x = ((Double) doubles.readSafely(0)).doubleValue();
                                double y = ((Double) doubles.readSafely(1)).doubleValue();
                                double z = ((Double) doubles.readSafely(2)).doubleValue();
                                data.getPositionTracker().update(new Vector(x, y, z), onGround);
                            }
                        }
                        if (type == PacketType.Play.Client.USE_ENTITY) {
                            // Only attack actions on an entity id above 0 are passed on; other
                            // interactions, or an id of 0 or less, only reach the general check
                            // loop below.
                            if (PacketSender.isAttack(packet)) {
                                int entityId = packet.getIntegers().readSafely(0);
                                if (entityId > 0) {
                                    // The filters are the same as in the main loop: null checks,
                                    // check types that are disabled, exempt players and check
                                    // types not enabled in the player's world are all skipped.
                                    for (AbstractCheck check : data.getCheckManager().getChecks()) {
                                        if (check == null) {
                                            continue;
                                        }
                                        if (!check.getCheckType().isEnabled()) {
                                            continue;
                                        }
                                        if (data.isExempt()) {
                                            continue;
                                        }
                                        if (check
                                                .getCheckType()
                                                .isEnabledIn(player.getWorld())) {
                                            check.onEntityAction(entityId);
                                        }
                                    }
                                }
                            }
                        } else if (type == PacketType.Play.Client.TELEPORT_ACCEPT) {
                            int teleportId =
                                    packet.getIntegers().readSafely(0);
                            // Teleport ids confirmed here pair with the ids that onPacketSending
                            // records from outgoing POSITION packets.
                            data.getTeleportTracker().confirmTeleport(teleportId);
                        }
                        // Every check that passes the filters gets the raw packet first, and the
                        // same packet object is shared by all of them in list order.
                        for (AbstractCheck check : data.getCheckManager().getChecks()) {
                            if (check == null) {
                                continue;
                            }
                            if (!check.getCheckType().isEnabled()) {
                                continue;
                            }
                            if (data.isExempt()) {
                                continue;
                            }
                            if (!check.getCheckType().isEnabledIn(player.getWorld())) {
                                continue;
                            }
                            boolean cancel =
                                    check.onPacketReceiving(type, packet);
                            // A true result cancels the event, and a later false never uncancels
                            // it; the remaining checks still see the packet.
                            if (cancel) {
                                event.setCancelled(true);
                            }
                            if (cancel) {
                                continue;
                            }
                            // A check that cancelled the packet has already skipped this point, so
                            // it gets no rotation for it.
                            if (type == PacketType.Play.Client.LOOK) {
                                check.onRotation(type, yaw, pitch);
                            } else if (type == PacketType.Play.Client.POSITION_LOOK) {
                                check.onRotation(type, yaw, pitch);
                            }
                        }
                        // Teleport move handling runs after all checks have run and gets the event
                        // itself along with the packet.
                        if ((PacketSender.isFlyingPacket(type))
                                || (type == PacketType.Play.Client.VEHICLE_MOVE)) {
                            data.getTeleportTracker().handleMove(event, player,
                                    packet);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPacketSending(PacketEvent event) {
        boolean suppressed = CheckEventListener.isSuppressed();
        Player player = event.getPlayer();
        if (player == null) {
            return;
        }
        // Packets that another listener has already cancelled are not inspected.
        if (!event.isCancelled()) {
            if ((suppressed) || (!event.isPlayerTemporary())) {
                PacketType type = event.getPacketType();
                PacketContainer packet = event.getPacket();
                if (suppressed) {
                    return;
                }
                if ((packet != null) && (type != null)) {
                    // Block updates go to the client block manager before the player data lookup,
                    // so they are tracked even for players with no data.
                    if ((type == PacketType.Play.Server.BLOCK_CHANGE)
                            || (type == PacketType.Play.Server.MULTI_BLOCK_CHANGE))
                        Matrix.getInstance().getClientBlockManager()
                                .onPacket(packet, type, player.getWorld());
                    PlayerData data = Matrix.getInstance().getPlayerDataManager()
                            .getPlayerData(player.getUniqueId());
                    if (data != null) {
                        double x;
                        double y;
                        double z;
                        // Velocity packets for other entities are ignored; only ones whose entity
                        // id matches the receiving player are counted.
                        if (type == PacketType.Play.Server.ENTITY_VELOCITY) {
                            int entityId = packet.getIntegers().read(0);
                            if (entityId == event.getPlayer()
                                    .getEntityId()) {
                                // Raw velocity is stored in units of 1/8000 block per tick, so a
                                // raw 4000 becomes 0.5 and a raw -8000 becomes -1.0.
                                x = packet.getIntegers().read(1) / 8000.0D;
                                y = packet.getIntegers().read(2) / 8000.0D;
                                z = packet.getIntegers().read(3) / 8000.0D;
                                addVelocity(data, x, y, z);
                            }
                        }
                        if (type == PacketType.Play.Server.EXPLOSION) {
                            // Float fields 1 to 3 are read as the knockback motion that the
                            // explosion gives the player.
                            float motionX =
                                    packet.getFloat().readSafely(1);
                            float motionY =
                                    packet.getFloat().readSafely(2);
                            float motionZ =
                                    packet.getFloat().readSafely(3);
                            addExplosion(data, motionX, motionY, motionZ);
                        }
                        if (type == PacketType.Play.Server.POSITION) {
                            x = packet.getDoubles().readSafely(0);
                            y = packet.getDoubles().readSafely(1);
                            z = packet.getDoubles().readSafely(2);
                            // The location takes the player's current world, because the packet
                            // carries only coordinates.
                            Location location = new Location(player.getWorld(), x, y,
                                    z);
                            // From minor version 12 the packet carries a teleport id in integer
                            // field 0, which is stored so a TELEPORT_ACCEPT can confirm it; older
                            // versions only queue the location.
                            if (ServerVersion.getMinorVersion() >= 12) {
                                int teleportId =
                                        packet.getIntegers()
                                                .readSafely(0);
                                data.getTeleportTracker().addTeleport(location, teleportId);
                            } else
                                data.getTeleportTracker().queueTeleport(location);
                        }
                        // Here onPacketEvent runs for each check whether or not onPacketSending
                        // asked to cancel, and a cancel from any check sticks.
                        for (AbstractCheck check : data.getCheckManager().getChecks()) {
                            if (!check.getCheckType()
                                    .isEnabled()) {
                                continue;
                            }
                            if (data.isExempt()) {
                                continue;
                            }
                            if (!check
                                    .getCheckType()
                                    .isEnabledIn(player.getWorld())) {
                                continue;
                            }
                            boolean cancel =
                                    check.onPacketSending(type, packet);
                            check.onPacketEvent(type, packet, event);
                            if (cancel) {
                                event.setCancelled(true);
                            }
                        }
                    }
                } else {
                    // Reached only when the packet or its type is null.
                    System.out.println(label);
                }
            }
        }
    }

    private void addVelocity(PlayerData data, double x, double y, double z) {
        boolean active = CheckEventListener.isActive();
        // When the listener is active and the player is flagged, exactly one velocity is dropped
        // and the flag is cleared, so the one after that is counted again.
        if ((active) && (data.getIgnoreNextVelocity())) {
            data.setIgnoreNextVelocity(false);
            return;
        }
        data.getVelocityTracker().addVelocity(x, y, z);
    }

    private void addExplosion(PlayerData data, double x, double y, double z) {
        // Explosions are never filtered by the ignore flag and go straight to the tracker.
        data.getVelocityTracker().addExplosion(x, y, z);
    }

    static {
        // decode the label string
        char[] arrayOfChar;
        int i = (arrayOfChar = "".toCharArray()).length;
        for (int j = 0; j < i; j++) {
            arrayOfChar[j] = (char)(arrayOfChar[j] ^ 0x54 ^ (char)new int[]{'_', '\017',
                    'Q', 'R', 54, 'K', 79}[j % 7]);
        }
        label = new String(arrayOfChar).intern();
        // The idle movement packet is registered as GROUND from minor version 17 and as FLYING
        // before that, so only one of the two is ever watched.
        if (ServerVersion.getMinorVersion() >= 17) {
            watchedPackets.add(PacketType.Play.Client.GROUND);
        } else {
            watchedPackets.add(PacketType.Play.Client.FLYING);
        }
        watchedPackets.add(PacketType.Play.Client.LOOK);
        watchedPackets.add(PacketType.Play.Client.POSITION);
        watchedPackets.add(PacketType.Play.Client.POSITION_LOOK);
        // Vehicle movement and item use are registered only above minor version 8.
        if (ServerVersion.getMinorVersion() > 8)
            watchedPackets.add(PacketType.Play.Client.VEHICLE_MOVE);
        watchedPackets.add(PacketType.Play.Client.USE_ENTITY);
        watchedPackets.add(PacketType.Play.Client.ARM_ANIMATION);
        watchedPackets.add(PacketType.Play.Client.BLOCK_DIG);
        watchedPackets.add(PacketType.Play.Client.BLOCK_PLACE);
        if (ServerVersion.getMinorVersion() > 8)
            watchedPackets.add(PacketType.Play.Client.USE_ITEM);
        watchedPackets.add(PacketType.Play.Client.ENTITY_ACTION);
        watchedPackets.add(PacketType.Play.Client.CLIENT_COMMAND);
        // Teleport confirmation exists from minor version 12, matching the id handling in
        // onPacketSending.
        if (ServerVersion.getMinorVersion() >= 12)
            watchedPackets.add(PacketType.Play.Client.TELEPORT_ACCEPT);
        watchedPackets.add(PacketType.Play.Client.WINDOW_CLICK);
        watchedPackets.add(PacketType.Play.Client.CLOSE_WINDOW);
        watchedPackets.add(PacketType.Play.Server.WINDOW_ITEMS);
        watchedPackets.add(PacketType.Play.Server.OPEN_WINDOW);
        watchedPackets.add(PacketType.Play.Server.CLOSE_WINDOW);
        watchedPackets.add(PacketType.Play.Server.ENTITY_VELOCITY);
        watchedPackets.add(PacketType.Play.Client.CUSTOM_PAYLOAD);
        watchedPackets.add(PacketType.Play.Client.SETTINGS);
        // Before minor version 17 both directions of TRANSACTION are watched; from 17 on,
        // KEEP_ALIVE in both directions is watched instead.
        if (ServerVersion.getMinorVersion() < 17) {
            watchedPackets.add(PacketType.Play.Client.TRANSACTION);
            watchedPackets.add(PacketType.Play.Server.TRANSACTION);
        } else {
            watchedPackets.add(PacketType.Play.Server.KEEP_ALIVE);
            watchedPackets.add(PacketType.Play.Client.KEEP_ALIVE);
        }
        watchedPackets.add(PacketType.Play.Client.CHAT);
        watchedPackets.add(PacketType.Play.Client.HELD_ITEM_SLOT);
        watchedPackets.add(PacketType.Play.Server.POSITION);
        watchedPackets.add(PacketType.Play.Server.ANIMATION);
        watchedPackets.add(PacketType.Play.Client.ABILITIES);
        watchedPackets.add(PacketType.Play.Server.BLOCK_CHANGE);
        watchedPackets.add(PacketType.Play.Server.MULTI_BLOCK_CHANGE);
        watchedPackets.add(PacketType.Play.Server.NAMED_SOUND_EFFECT);
        watchedPackets.add(PacketType.Play.Server.EXPLOSION);
        watchedPackets.add(PacketType.Play.Server.WINDOW_DATA);
        // B_EDIT is registered only from minor version 13.
        if (ServerVersion.getMinorVersion() >= 13)
            watchedPackets.add(PacketType.Play.Client.B_EDIT);
        watchedPackets.add(PacketType.Play.Server.REMOVE_ENTITY_EFFECT);
    }
}
