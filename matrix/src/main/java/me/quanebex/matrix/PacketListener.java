/*
 * Watches a fixed set of client and server play packets and feeds them to each player's anticheat
 * state and enabled checks. The packet set is built once at class load from the server's minor
 * version, then handed to the adapter constructor. Received packets update the player's
 * last-packet time, position, ground cache, attack targets and teleport confirmations before every
 * eligible check sees them, and the teleport tracker handles movement last. Sent packets update
 * the client block manager, velocity, explosion and teleport tracking, then pass to every eligible
 * check. Any check may cancel the packet.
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

@SuppressWarnings({"deprecation", "unused"})
public class PacketListener extends PacketAdapter {

    static {
        String decoded = new String("".toCharArray()).intern();
        logMessage = decoded;
    }

    private static final Set<PacketType> listenedPackets;
    // Assigned in the first static block, which Java allows before the declaration because static
    // initializers run in text order; printed when a sent packet has no type or container.
    private static final String logMessage;

    static {
        listenedPackets = new HashSet<>();

        // From minor version 17 the ground-only movement packet is registered instead of FLYING,
        // so both are never in the set together.
        if (ServerVersion.getMinorVersion() >= 17)
            listenedPackets.add(PacketType.Play.Client.GROUND);
        else
            listenedPackets.add(PacketType.Play.Client.FLYING);

        //Movement
        listenedPackets.add(PacketType.Play.Client.LOOK);
        listenedPackets.add(PacketType.Play.Client.POSITION);
        listenedPackets.add(PacketType.Play.Client.POSITION_LOOK);

        //Vehicle movements, only above 1.8
        if (ServerVersion.getMinorVersion() > 8) {
            listenedPackets.add(PacketType.Play.Client.VEHICLE_MOVE);
        }

        //Interact
        listenedPackets.add(PacketType.Play.Client.USE_ENTITY);
        listenedPackets.add(PacketType.Play.Client.ARM_ANIMATION);
        listenedPackets.add(PacketType.Play.Client.BLOCK_DIG);
        listenedPackets.add(PacketType.Play.Client.BLOCK_PLACE);
        if (ServerVersion.getMinorVersion() > 8) {
            listenedPackets.add(PacketType.Play.Client.USE_ITEM);
        }

        //Action
        listenedPackets.add(PacketType.Play.Client.ENTITY_ACTION);
        listenedPackets.add(PacketType.Play.Client.CLIENT_COMMAND);
        if (ServerVersion.getMinorVersion() >= 12) {
            listenedPackets.add(PacketType.Play.Client.TELEPORT_ACCEPT);
        }

        //Windows
        listenedPackets.add(PacketType.Play.Client.WINDOW_CLICK);
        listenedPackets.add(PacketType.Play.Client.CLOSE_WINDOW);
        listenedPackets.add(PacketType.Play.Server.WINDOW_ITEMS);
        listenedPackets.add(PacketType.Play.Server.OPEN_WINDOW);
        listenedPackets.add(PacketType.Play.Server.CLOSE_WINDOW);
        listenedPackets.add(PacketType.Play.Server.ENTITY_VELOCITY);

        //Others
        listenedPackets.add(PacketType.Play.Client.CUSTOM_PAYLOAD);
        listenedPackets.add(PacketType.Play.Client.SETTINGS);
        //Transaction packets below 1.17, keep alive packets from 1.17 on
        if (ServerVersion.getMinorVersion() < 17) {
            listenedPackets.add(PacketType.Play.Client.TRANSACTION);
            listenedPackets.add(PacketType.Play.Server.TRANSACTION);
        } else {
            listenedPackets.add(PacketType.Play.Server.KEEP_ALIVE);
            listenedPackets.add(PacketType.Play.Client.KEEP_ALIVE);
        }
        listenedPackets.add(PacketType.Play.Client.CHAT);
        listenedPackets.add(PacketType.Play.Client.HELD_ITEM_SLOT);
        listenedPackets.add(PacketType.Play.Server.POSITION);
        listenedPackets.add(PacketType.Play.Server.ANIMATION);
        listenedPackets.add(PacketType.Play.Client.ABILITIES);
        listenedPackets.add(PacketType.Play.Server.BLOCK_CHANGE);
        listenedPackets.add(PacketType.Play.Server.MULTI_BLOCK_CHANGE);
        listenedPackets.add(PacketType.Play.Server.NAMED_SOUND_EFFECT);
        listenedPackets.add(PacketType.Play.Server.EXPLOSION);
        listenedPackets.add(PacketType.Play.Server.WINDOW_DATA);
        //Book edit packet, from 1.13 on
        if (ServerVersion.getMinorVersion() >= 13) {
            listenedPackets.add(PacketType.Play.Client.B_EDIT);
        }
        listenedPackets.add(PacketType.Play.Server.REMOVE_ENTITY_EFFECT);
    }

    public PacketListener() {
        // The packet set is complete here because both static blocks finish at class load, before
        // any instance can be built.
        super(Matrix.getInstance(), ListenerPriority.HIGH, listenedPackets);
    }

    @Override
    public void onPacketReceiving(PacketEvent e) {
        if (e == null) return;
        Player player = e.getPlayer();
        if (player == null) return;

        // Players still marked temporary have no full player object yet, and an event already
        // cancelled before this listener runs reaches no check at all.
        if (e.isPlayerTemporary() || (e.isCancelled())) {
            return;
        }
        PacketType packetType = e.getPacketType();
        PacketContainer packetContainer = e.getPacket();
        if (packetType != null && packetContainer != null) {
            PlayerData playerData = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
            if (playerData != null && playerData.getCheckManager() != null) {
                // Stamped for every received packet of a tracked player, even one a check later
                // cancels.
                playerData.lastPacketTime = System.currentTimeMillis();

                // Zero stays in place for packets without rotation; these defaults never reach a
                // check because onRotation is only called for LOOK and POSITION_LOOK.
                float newYaw = 0.0f;
                float newPitch = 0.0f;
                if (packetType == PacketType.Play.Client.LOOK) {
                    newYaw = (float) packetContainer.getFloat().read(0);
                    newPitch = (float) packetContainer.getFloat().read(1);
                } else if (packetType == PacketType.Play.Client.POSITION_LOOK) {
                    newYaw = (float) packetContainer.getFloat().read(0);
                    newPitch = (float) packetContainer.getFloat().read(1);
                }

                //Update the server side motion data
                if (PacketSender.isFlyingPacket(packetType)) {
                    //Test if its a explicit position packet
                    boolean hasPos = (boolean) packetContainer.getBooleans().readSafely(1);
                    // Boolean index 1 marks a movement packet that carries coordinates and boolean
                    // index 0 is its ground flag; rotation-only or ground-only packets skip the
                    // position and ground updates.
                    if (hasPos) {
                        boolean onGround = (boolean) packetContainer.getBooleans().readSafely(0);
                        //Parse
                        StructureModifier<Double> m = packetContainer.getDoubles();
                        double x = (double) m.readSafely(0);
                        double y = (double) m.readSafely(1);
                        double z = (double) m.readSafely(2);
                        playerData.getPositionTracker().update(new Vector(x, y, z), onGround);
                        playerData.getGroundCache().setGround(new GroundCache.Position(x, y, z), onGround);
                    }
                }

                if (packetType == PacketType.Play.Client.USE_ENTITY) {
                    // Only attack interactions are forwarded, and only for ids above zero.
                    if (PacketSender.isAttack(packetContainer)) {
                        int id = (int) packetContainer.getIntegers().readSafely(0);
                        if (id > 0) {
                            // Runs before the general loop below, so onEntityAction already knows
                            // the attacked id when onPacketReceiving sees the same packet; it uses
                            // the same enabled, exempt and per-world filters.
                            for (AbstractCheck check : playerData.getCheckManager().getChecks()) {
                                if (check == null) continue;

                                //Skip disabled checks and exempt players
                                if (!check.getCheckType().isEnabled() || playerData.isExempt()) {
                                    continue;
                                }

                                //Don't run the check if the check is disabled in the current world
                                if (!check.getCheckType().isEnabledIn(player.getWorld())) {
                                    continue;
                                }

                                check.onEntityAction(id);
                            }
                        }
                    }
                } else if (packetType == PacketType.Play.Client.TELEPORT_ACCEPT) {
                    int id = (int) packetContainer.getIntegers().readSafely(0);
                    // The id read here matches the one stored by addTeleport when the server sent
                    // the position packet; the packet is only registered from 1.12.
                    playerData.getTeleportTracker().confirmTeleport(id);
                }

                for (AbstractCheck check : playerData.getCheckManager().getChecks()) {
                    if (check == null) continue;

                    //Skip disabled checks and exempt players
                    if (!check.getCheckType().isEnabled() || playerData.isExempt()) {
                        continue;
                    }

                    //Don't run the check if the check is disabled in the current world
                    if (!check.getCheckType().isEnabledIn(player.getWorld())) {
                        continue;
                    }

                    boolean cancel = check.onPacketReceiving(packetType, packetContainer);
                    if (cancel) {
                        // Cancelling does not stop the loop, so later checks still see a packet an
                        // earlier check has cancelled.
                        e.setCancelled(true);
                    }

                    // Only the check that returned true misses onRotation; a later check that does
                    // not cancel still gets the rotation even though the event is already
                    // cancelled.
                    if (!cancel && (packetType == PacketType.Play.Client.LOOK || packetType == PacketType.Play.Client.POSITION_LOOK)) {
                        check.onRotation(packetType, newYaw, newPitch);
                    }
                }

                // Called after every check, so checks judge the packet against the state before
                // this move, and it runs even if a check cancelled the packet.
                if (PacketSender.isFlyingPacket(packetType) || packetType == PacketType.Play.Client.VEHICLE_MOVE) {
                    //Update motion once all checks have run
                    playerData.getTeleportTracker().handleMove(e, player, packetContainer);
                }
            }
        }
    }

    @Override
    public void onPacketSending(PacketEvent e) {
        Player player = e.getPlayer();
        if (player == null) return;

        if (e.isCancelled()) return;
        if (e.isPlayerTemporary()) return;

        PacketType packetType = e.getPacketType();
        PacketContainer packetContainer = e.getPacket();
        if (packetType == null || packetContainer == null) {
            System.out.println(logMessage);
            return;
        }

        if (packetType == PacketType.Play.Server.BLOCK_CHANGE || packetType == PacketType.Play.Server.MULTI_BLOCK_CHANGE) {
            // Block changes go to the client block manager before the player data lookup, so they
            // are recorded even for players that have no data.
            Matrix.getInstance().getClientBlockManager().onPacket(packetContainer, packetType, player.getWorld());
        }

        PlayerData playerData = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (playerData == null) {
            return;
        }

        if (packetType == PacketType.Play.Server.ENTITY_VELOCITY) {
            int entity = (int) packetContainer.getIntegers().read(0);

            // Velocity sent for other entities is ignored; only the receiving player's own entity
            // id is tracked.
            if (entity == e.getPlayer().getEntityId()) {
                // Velocity packets carry integers in units of 1/8000 block, so a raw 4000 becomes
                // 0.5 and -8000 becomes -1.0.
                double velX = (int) packetContainer.getIntegers().read(1) / 8000.0;
                double velY = (int) packetContainer.getIntegers().read(2) / 8000.0;
                double velZ = (int) packetContainer.getIntegers().read(3) / 8000.0;

                applyVelocity(playerData, velX, velY, velZ);
            }
        } else if (packetType == PacketType.Play.Server.EXPLOSION) {
            // Float index 0 is skipped and indices 1 to 3 are read as the push on the three axes.
            float velX = (float) packetContainer.getFloat().readSafely(1);
            float velY = (float) packetContainer.getFloat().readSafely(2);
            float velZ = (float) packetContainer.getFloat().readSafely(3);
            applyExplosion(playerData, velX, velY, velZ);
        } else if (packetType == PacketType.Play.Server.POSITION) {
            double x = (double) packetContainer.getDoubles().readSafely(0);
            double y = (double) packetContainer.getDoubles().readSafely(1);
            double z = (double) packetContainer.getDoubles().readSafely(2);
            Location location = new Location(player.getWorld(), x, y, z);
            // From 1.12 the server position packet carries a teleport id that the client later
            // confirms; before that, the location is queued with no id to match against.
            if (ServerVersion.getMinorVersion() >= 12) {
                int id = (int) packetContainer.getIntegers().readSafely(0);
                playerData.getTeleportTracker().addTeleport(location, id);
            } else {
                playerData.getTeleportTracker().queueTeleport(location);
            }
        }

        for (AbstractCheck check : playerData.getCheckManager().getChecks()) {
            //Skip disabled checks and exempt players
            if (!check.getCheckType().isEnabled() || playerData.isExempt()) {
                continue;
            }

            //Don't run the check if the check is disabled in the current world
            if (!check.getCheckType().isEnabledIn(player.getWorld())) {
                continue;
            }

            // Both hooks run for every eligible check, and onPacketEvent runs whether or not this
            // check asked to cancel.
            boolean cancel = check.onPacketSending(packetType, packetContainer);
            check.onPacketEvent(packetType, packetContainer, e);
            //Cancel the packet if needed
            if (cancel) {
                e.setCancelled(true);
            }
        }
    }

    private void applyVelocity(PlayerData playerData, double velX, double velY, double velZ) {
        // The flag consumes exactly one velocity packet: it is cleared and that velocity is
        // dropped, and the next one is tracked again.
        if (playerData.getIgnoreNextVelocity()) {
            playerData.setIgnoreNextVelocity(false);
            return;
        }

        playerData.getVelocityTracker().addVelocity(velX, velY, velZ);
    }

    private void applyExplosion(PlayerData playerData, double velX, double velY, double velZ) {
        // Explosions are tracked every time; the ignore-next-velocity flag does not apply to them.
        playerData.getVelocityTracker().addExplosion(velX, velY, velZ);
    }
}
