/*
 * Feeds player packets in both directions into the per-player anticheat state and checks. A static
 * set of packet types, picked partly by server minor version, is registered with ProtocolLib at
 * HIGH priority through the constructor. Incoming packets update the player's last packet time,
 * ground cache and teleport confirmations, then pass through the enabled checks, any of which can
 * cancel the packet. Outgoing packets update the client block, velocity, explosion and teleport
 * trackers before the enabled checks see them. Both paths look up PlayerData by the player's UUID
 * and stop quietly when it is absent.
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

public class MovementPacketListener extends PacketAdapter {
    /**
     * Filled once at class load and handed to the superclass constructor, so ProtocolLib delivers
     * only these types to the two handlers below; the version branches choose between packet
     * types, e.g. from minor version 17 GROUND is listened to instead of FLYING.
     */
    private static final Set<PacketType> listenedPacketTypes;
    static {
        listenedPacketTypes = new HashSet<>();
        if (ServerVersion.getMinorVersion() >= 17) {
            listenedPacketTypes.add(PacketType.Play.Client.GROUND);
        } else {
            listenedPacketTypes.add(PacketType.Play.Client.FLYING);
        }
        listenedPacketTypes.add(PacketType.Play.Client.LOOK);
        listenedPacketTypes.add(PacketType.Play.Client.POSITION);
        listenedPacketTypes.add(PacketType.Play.Client.POSITION_LOOK);
        if (ServerVersion.getMinorVersion() > 8) {
            listenedPacketTypes.add(PacketType.Play.Client.VEHICLE_MOVE);
        }
        listenedPacketTypes.add(PacketType.Play.Client.USE_ENTITY);
        listenedPacketTypes.add(PacketType.Play.Client.ARM_ANIMATION);
        listenedPacketTypes.add(PacketType.Play.Client.BLOCK_DIG);
        listenedPacketTypes.add(PacketType.Play.Client.BLOCK_PLACE);
        if (ServerVersion.getMinorVersion() > 8) {
            listenedPacketTypes.add(PacketType.Play.Client.USE_ITEM);
        }

        listenedPacketTypes.add(PacketType.Play.Client.ENTITY_ACTION);
        listenedPacketTypes.add(PacketType.Play.Client.CLIENT_COMMAND);
        if (ServerVersion.getMinorVersion() >= 12) {
            listenedPacketTypes.add(PacketType.Play.Client.TELEPORT_ACCEPT);
        }

        listenedPacketTypes.add(PacketType.Play.Client.WINDOW_CLICK);
        listenedPacketTypes.add(PacketType.Play.Client.CLOSE_WINDOW);
        listenedPacketTypes.add(PacketType.Play.Server.WINDOW_ITEMS);
        listenedPacketTypes.add(PacketType.Play.Server.OPEN_WINDOW);
        listenedPacketTypes.add(PacketType.Play.Server.CLOSE_WINDOW);
        listenedPacketTypes.add(PacketType.Play.Server.ENTITY_VELOCITY);
        listenedPacketTypes.add(PacketType.Play.Client.CUSTOM_PAYLOAD);
        listenedPacketTypes.add(PacketType.Play.Client.SETTINGS);
        // Below minor version 17 both transaction directions are listened to; from 17 on, both
        // keep-alive directions are listened to instead.
        if (ServerVersion.getMinorVersion() < 17) {
            listenedPacketTypes.add(PacketType.Play.Client.TRANSACTION);
            listenedPacketTypes.add(PacketType.Play.Server.TRANSACTION);
        } else {
            listenedPacketTypes.add(PacketType.Play.Server.KEEP_ALIVE);
            listenedPacketTypes.add(PacketType.Play.Client.KEEP_ALIVE);
        }
        listenedPacketTypes.add(PacketType.Play.Client.CHAT);
        listenedPacketTypes.add(PacketType.Play.Client.HELD_ITEM_SLOT);
        listenedPacketTypes.add(PacketType.Play.Server.POSITION); // teleport

        listenedPacketTypes.add(PacketType.Play.Server.ANIMATION);
        listenedPacketTypes.add(PacketType.Play.Client.ABILITIES);

        listenedPacketTypes.add(PacketType.Play.Server.BLOCK_CHANGE);
        listenedPacketTypes.add(PacketType.Play.Server.MULTI_BLOCK_CHANGE);

        listenedPacketTypes.add(PacketType.Play.Server.NAMED_SOUND_EFFECT);
        listenedPacketTypes.add(PacketType.Play.Server.EXPLOSION);
        listenedPacketTypes.add(PacketType.Play.Server.WINDOW_DATA);
        if (ServerVersion.getMinorVersion() >= 13) {
            listenedPacketTypes.add(PacketType.Play.Client.B_EDIT);
        }
        listenedPacketTypes.add(PacketType.Play.Server.REMOVE_ENTITY_EFFECT);
    }

    private static final String logPrefix = "".intern();

    public MovementPacketListener() {
        // Uses the Matrix instance as the owning plugin; the packet type set is already filled by
        // the static block when this runs.
        super(Matrix.getInstance(), ListenerPriority.HIGH, listenedPacketTypes);
    }

    @Override
    public void onPacketReceiving(PacketEvent event) {
        if (event == null) return;
        Player player = event.getPlayer();
        if (player == null) return;
        // Temporary players and packets already cancelled by earlier listeners are skipped, so no
        // check sees them.
        if (event.isPlayerTemporary() || event.isCancelled()) {
            return;
        }
        PacketType packetType = event.getPacketType();
        PacketContainer packet = event.getPacket();
        if (packetType != null && packet != null) {
            // PlayerData is looked up per packet by UUID; a missing entry or a missing check
            // manager drops the packet from all the processing below.
            PlayerData playerData = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
            if (playerData != null) {
                if (playerData.getCheckManager() != null) {
                    // Stamped on each received packet of a listened type, before any check runs.
                    playerData.lastPacketTime = System.currentTimeMillis();
                    // Rotation stays 0 for types other than LOOK and POSITION_LOOK; those two
                    // carry yaw at float index 0 and pitch at index 1, and the values reach
                    // onRotation in the check loop.
                    float yaw = 0;
                    float pitch = 0;
                    if (packetType == PacketType.Play.Client.LOOK || packetType == PacketType.Play.Client.POSITION_LOOK) {
                        yaw = packet.getFloat().read(0);
                        pitch = packet.getFloat().read(1);
                    }
                    if (PacketSender.isFlyingPacket(packetType)) {
                        // For movement packets, boolean index 1 is read as the has-position flag
                        // and index 0 as the on-ground flag; only packets with a position update
                        // the ground cache, keyed by the x, y, z doubles at indexes 0 to 2.
                        boolean hasPosition = (Boolean) packet.getBooleans().readSafely(1);
                        if (hasPosition) {
                            boolean onGround = (boolean) packet.getBooleans().readSafely(0);
                            final StructureModifier<Double> doubles = packet.getDoubles();
                            final double locX = ((double) doubles.readSafely(0));
                            final double locY = ((double) doubles.readSafely(1));
                            final double locZ = ((double) doubles.readSafely(2));
                            playerData.getGroundCache().setGround(new GroundCache.Position(locX, locY, locZ), onGround);
                        }
                    }
                    // Attacks whose target id at integer index 0 is positive are announced to each
                    // check through onEntityAction before the general packet pass, using the same
                    // enabled, exemption and per-world filters.
                    if (packetType == PacketType.Play.Client.USE_ENTITY && PacketSender.isAttack(packet)) {
                        int entityId = packet.getIntegers().readSafely(0);
                        if (entityId > 0) {
                            for (final AbstractCheck check : playerData.getCheckManager().getChecks()) {
                                if (check != null) {
                                    if (!check.getCheckType().isEnabled() || playerData.isExempt()) {
                                        continue;
                                    }
                                    if (!check.getCheckType().isEnabledIn(player.getWorld())) {
                                        continue;
                                    }
                                    check.onEntityAction(entityId);
                                }
                            }
                        }
                    }
                    if (packetType == PacketType.Play.Client.TELEPORT_ACCEPT) {
                        // check teleport accept
                        int id = packet.getIntegers().readSafely(0);
                        playerData.getTeleportTracker().confirmTeleport(id);
                    }
                    // Checks see the packet in list order; one returning true cancels the event,
                    // but the loop continues, so later checks still get the cancelled packet. A
                    // check that cancels a LOOK or POSITION_LOOK skips its own onRotation call,
                    // while the other checks still receive theirs.
                    for (AbstractCheck check : playerData.getCheckManager().getChecks()) {
                        if (check != null) {
                            if (!check.getCheckType().isEnabled() || playerData.isExempt()) {
                                continue;
                            }
                            if (!check.getCheckType().isEnabledIn(player.getWorld())) {
                                continue;
                            }
                            boolean hasCancel = check.onPacketReceiving(packetType, packet);
                            if (hasCancel) {
                                event.setCancelled(true);
                            }
                            if (!hasCancel && (packetType == PacketType.Play.Client.LOOK || packetType == PacketType.Play.Client.POSITION_LOOK)) {
                                check.onRotation(packetType, yaw, pitch);
                            }
                        }
                    }
                    // Runs last, after every check has had the packet, and gets the event itself
                    // along with the packet.
                    if (PacketSender.isFlyingPacket(packetType) || packetType == PacketType.Play.Client.VEHICLE_MOVE) {
                        playerData.getTeleportTracker().handleMove(event, player, packet);
                    }
                }
            }
        }
    }

    @Override
    public void onPacketSending(PacketEvent event) {
        Player player = event.getPlayer();
        if (player == null) return;

        // Cancelled outgoing packets and temporary players are ignored.
        if (event.isCancelled()) return;
        if (event.isPlayerTemporary()) return;

        PacketType packetType = event.getPacketType();
        PacketContainer packet = event.getPacket();
        if (packet == null || packetType == null) {
            System.out.println(logPrefix);
            return;
        }
        // Block updates go to the client block manager before the PlayerData lookup, so they are
        // recorded even for players without PlayerData.
        if (packetType == PacketType.Play.Server.BLOCK_CHANGE || packetType == PacketType.Play.Server.MULTI_BLOCK_CHANGE) {
            Matrix.getInstance().getClientBlockManager().onPacket(packet, packetType, player.getWorld());
        }
        PlayerData playerData = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());

        if (playerData == null) return;
        if (packetType == PacketType.Play.Server.ENTITY_VELOCITY) {
            final int entityId = ((int) packet.getIntegers().read(0));
            // Only velocity aimed at the receiving player's own entity counts. Each axis integer
            // is divided by 8000.0, e.g. a raw x of 16000 gives 2.0 and a raw x of -4000 gives
            // -0.5.
            if (entityId == event.getPlayer().getEntityId()) {
                final int rawX = ((int) packet.getIntegers().read(1));
                final double x = rawX / 8000.0;
                final double y = ((int) packet.getIntegers().read(2)) / 8000.0;
                final double z = ((int) packet.getIntegers().read(3)) / 8000.0;
                applyVelocity(playerData, x, y, z);
            }
        }
        if (packetType == PacketType.Play.Server.EXPLOSION) {
            // Floats at indexes 1 to 3 are passed unchanged as the explosion's x, y and z; index 0
            // is not read.
            final float rawX = ((float) packet.getFloat().readSafely(1));
            final float rawY = ((float) packet.getFloat().readSafely(2));
            final float rawZ = ((float) packet.getFloat().readSafely(3));
            applyExplosion(playerData, rawX, rawY, rawZ);
        }

        if (packetType == PacketType.Play.Server.POSITION) {
            final double rawX = ((double) packet.getDoubles().readSafely(0));
            final double rawY = ((double) packet.getDoubles().readSafely(1));
            final double rawZ = ((double) packet.getDoubles().readSafely(2));
            final Location location = new Location(player.getWorld(), rawX, rawY, rawZ);
            // From minor version 12 a confirm id is read at integer index 0 and stored with the
            // location, to be confirmed later by TELEPORT_ACCEPT in onPacketReceiving; on older
            // versions the location is only queued.
            if (ServerVersion.getMinorVersion() >= 12) {
                final int teleportConfirmId = ((int) packet.getIntegers().readSafely(0));
                playerData.getTeleportTracker().addTeleport(location, teleportConfirmId);
            } else {
                // 1.11-
                playerData.getTeleportTracker().queueTeleport(location);
            }
        }
        // Unlike the receiving path, each check gets both onPacketSending and onPacketEvent, the
        // latter even when the former asks to cancel; any check returning true cancels the packet,
        // and the loop still runs every remaining check.
        for (AbstractCheck check : playerData.getCheckManager().getChecks()) {
            if (!check.getCheckType().isEnabled() || playerData.isExempt()) {
                continue;
            }
            if (!check.getCheckType().isEnabledIn(player.getWorld())) {
                continue;
            }
            boolean cancel = check.onPacketSending(packetType, packet);
            check.onPacketEvent(packetType, packet, event);
            if (cancel) {
                event.setCancelled(true);
            }
        }
    }

    /**
     * A pending ignore flag swallows one velocity and resets itself, so the next velocity packet
     * for this player is recorded again.
     */
    private void applyVelocity(PlayerData playerData, double xVel, double yVel, double zVel) {
        if (playerData.getIgnoreNextVelocity()) {
            playerData.setIgnoreNextVelocity(false);
            return;
        }
        playerData.getVelocityTracker().addVelocity(xVel, yVel, zVel);
    }

    /**
     * Explosions bypass the ignore-next-velocity flag and are recorded on every call.
     */
    private void applyExplosion(PlayerData playerData, double xVel, double yVel, double zVel) {
        playerData.getVelocityTracker().addExplosion(xVel, yVel, zVel);
    }
}
