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
    private static final Set<PacketType> watchedPackets = new HashSet<>();
    private static final String label;

    public MatrixPacketListener() {
        super(Matrix.getInstance(), ListenerPriority.HIGH, watchedPackets);
    }

    @Override
    public void onPacketReceiving(PacketEvent paramPacketEvent) {
        int local2 = CheckEventListener.isSuppressed() ? 1 : 0;
        if ((local2 == 0) && (paramPacketEvent == null)) {
            return;
        }
        Player localPlayer = paramPacketEvent.getPlayer();
        if (localPlayer == null) {
            return;
        }
        if (!paramPacketEvent.isPlayerTemporary()) {
            if ((local2 != 0) || (!paramPacketEvent.isCancelled())) {
                PacketType localPacketType = paramPacketEvent.getPacketType();
                PacketContainer localPacketContainer = paramPacketEvent.getPacket();
                if ((localPacketType != null) && (localPacketContainer != null)) {
                    PlayerData localPlayerData = Matrix.getInstance().getPlayerDataManager().getPlayerData(localPlayer.getUniqueId());
                    if ((local2 != 0) || (localPlayerData != null)) {
                        if (local2 == 0) {
                            if (localPlayerData.getCheckManager() == null) {
                                return;
                            }
                        }
                        localPlayerData.lastPacketTime = System.currentTimeMillis();
                        if (local2 != 0) {
                            // with the flag set the pitch is taken from the packet type, which is not a Float
                            throw new ClassCastException();
                        }
                        float f1 = 0.0F;
                        float f2 = 0.0F;
                        if (localPacketType == PacketType.Play.Client.LOOK) {
                            f1 = ((Float) localPacketContainer.getFloat().read(0)).floatValue();
                            f2 = ((Float) localPacketContainer.getFloat().read(1)).floatValue();
                        } else if (localPacketType == PacketType.Play.Client.POSITION_LOOK) {
                            f1 = ((Float) localPacketContainer.getFloat().read(0)).floatValue();
                            f2 = ((Float) localPacketContainer.getFloat().read(1)).floatValue();
                        }
                        if (PacketSender.isFlyingPacket(localPacketType)) {
                            boolean local3 = ((Boolean) localPacketContainer.getBooleans().readSafely(1)).booleanValue();
                            // only packets that carry a position are passed on
                            if (local3) {
                                boolean local4 = ((Boolean) localPacketContainer.getBooleans().readSafely(0)).booleanValue();
                                StructureModifier localStructureModifier = localPacketContainer.getDoubles();
                                double d1 = ((Double) localStructureModifier.readSafely(0)).doubleValue();
                                double d2 = ((Double) localStructureModifier.readSafely(1)).doubleValue();
                                double d3 = ((Double) localStructureModifier.readSafely(2)).doubleValue();
                                localPlayerData.getPositionTracker().update(new Vector(d1, d2, d3), local4);
                            }
                        }
                        if (localPacketType == PacketType.Play.Client.USE_ENTITY) {
                            if (PacketSender.isAttack(localPacketContainer)) {
                                int local5 = ((Integer) localPacketContainer.getIntegers().readSafely(0)).intValue();
                                if (local5 > 0) {
                                    for (AbstractCheck local7 : localPlayerData.getCheckManager().getChecks()) {
                                        if (local7 == null) {
                                            continue;
                                        }
                                        if (!local7.getCheckType().isEnabled()) {
                                            continue;
                                        }
                                        if (localPlayerData.isExempt()) {
                                            continue;
                                        }
                                        if (local7
                                                .getCheckType()
                                                .isEnabledIn(localPlayer.getWorld())) {
                                            local7.onEntityAction(local5);
                                        }
                                    }
                                }
                            }
                        } else if (localPacketType == PacketType.Play.Client.TELEPORT_ACCEPT) {
                            int local10 =
                                    ((Integer) localPacketContainer.getIntegers().readSafely(0))
                                            .intValue();
                            localPlayerData.getTeleportTracker().confirmTeleport(local10);
                        }
                        for (AbstractCheck local9 : localPlayerData.getCheckManager().getChecks()) {
                            if (local9 == null) {
                                continue;
                            }
                            if (!local9.getCheckType().isEnabled()) {
                                continue;
                            }
                            if (localPlayerData.isExempt()) {
                                continue;
                            }
                            if (!local9.getCheckType().isEnabledIn(localPlayer.getWorld())) {
                                continue;
                            }
                            boolean local8 =
                                    local9.onPacketReceiving(localPacketType, localPacketContainer);
                            if (local8) {
                                paramPacketEvent.setCancelled(true);
                            }
                            if (local8) {
                                continue;
                            }
                            if (localPacketType == PacketType.Play.Client.LOOK) {
                                local9.onRotation(localPacketType, f1, f2);
                            } else if (localPacketType == PacketType.Play.Client.POSITION_LOOK) {
                                local9.onRotation(localPacketType, f1, f2);
                            }
                        }
                        if ((PacketSender.isFlyingPacket(localPacketType))
                                || (localPacketType == PacketType.Play.Client.VEHICLE_MOVE)) {
                            localPlayerData.getTeleportTracker().handleMove(paramPacketEvent, localPlayer,
                                    localPacketContainer);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPacketSending(PacketEvent paramPacketEvent) {
        int local2 = CheckEventListener.isSuppressed() ? 1 : 0;
        Player localPlayer = paramPacketEvent.getPlayer();
        if (localPlayer == null) {
            return;
        }
        if (!paramPacketEvent.isCancelled()) {
            if ((local2 != 0) || (!paramPacketEvent.isPlayerTemporary())) {
                PacketType localPacketType = paramPacketEvent.getPacketType();
                PacketContainer localPacketContainer = paramPacketEvent.getPacket();
                if (local2 != 0) {
                    return;
                }
                if ((localPacketContainer != null) && (localPacketType != null)) {
                    if ((localPacketType == PacketType.Play.Server.BLOCK_CHANGE)
                            || (localPacketType == PacketType.Play.Server.MULTI_BLOCK_CHANGE))
                        Matrix.getInstance().getClientBlockManager()
                                .onPacket(localPacketContainer, localPacketType, localPlayer.getWorld());
                    PlayerData localPlayerData = Matrix.getInstance().getPlayerDataManager()
                            .getPlayerData(localPlayer.getUniqueId());
                    if (localPlayerData != null) {
                        double d1;
                        double d2;
                        double d3;
                        if (localPacketType == PacketType.Play.Server.ENTITY_VELOCITY) {
                            int local3 = ((Integer) localPacketContainer.getIntegers().read(0))
                                    .intValue();
                            if (local3 == paramPacketEvent.getPlayer()
                                    .getEntityId()) {
                                d1 = ((Integer) localPacketContainer.getIntegers().read(1))
                                        .intValue() / 8000.0D;
                                d2 = ((Integer) localPacketContainer.getIntegers().read(2))
                                        .intValue() / 8000.0D;
                                d3 = ((Integer) localPacketContainer.getIntegers().read(3))
                                        .intValue() / 8000.0D;
                                handleMovement(localPlayerData, d1, d2, d3);
                            }
                        }
                        if (localPacketType == PacketType.Play.Server.EXPLOSION) {
                            float local4 =
                                    ((Float) localPacketContainer.getFloat().readSafely(1))
                                            .floatValue();
                            float local5 =
                                    ((Float) localPacketContainer.getFloat().readSafely(2))
                                            .floatValue();
                            float local6 =
                                    ((Float) localPacketContainer.getFloat().readSafely(3))
                                            .floatValue();
                            applyPosition(localPlayerData, local4, local5, local6);
                        }
                        if (localPacketType == PacketType.Play.Server.POSITION) {
                            d1 = ((Double) localPacketContainer.getDoubles().readSafely(0))
                                    .doubleValue();
                            d2 = ((Double) localPacketContainer.getDoubles().readSafely(1))
                                    .doubleValue();
                            d3 = ((Double) localPacketContainer.getDoubles().readSafely(2))
                                    .doubleValue();
                            Location localLocation = new Location(localPlayer.getWorld(), d1, d2,
                                    d3);
                            if (ServerVersion.getMinorVersion() >= 12) {
                                int local7 =
                                        ((Integer) localPacketContainer.getIntegers()
                                                .readSafely(0)).intValue();
                                localPlayerData.getTeleportTracker().addTeleport(localLocation, local7);
                            } else
                                localPlayerData.getTeleportTracker().queueTeleport(localLocation);
                        }
                        for (AbstractCheck local4 : localPlayerData.getCheckManager().getChecks()) {
                            if (!local4.getCheckType()
                                    .isEnabled()) {
                                continue;
                            }
                            if (localPlayerData.isExempt()) {
                                continue;
                            }
                            if (!local4
                                    .getCheckType()
                                    .isEnabledIn(localPlayer.getWorld())) {
                                continue;
                            }
                            boolean local5 =
                                    local4.onPacketSending(localPacketType, localPacketContainer);
                            local4.onPacketEvent(localPacketType, localPacketContainer, paramPacketEvent);
                            if (local5) {
                                paramPacketEvent.setCancelled(true);
                            }
                        }
                    }
                } else {
                    System.out.println(label);
                }
            }
        }
    }

    private void handleMovement(PlayerData paramPlayerData, double paramDouble1, double paramDouble2, double paramDouble3) {
        int local2 = CheckEventListener.isActive() ? 1 : 0;
        if ((local2 != 0) && (paramPlayerData.getIgnoreNextVelocity())) {
            paramPlayerData.setIgnoreNextVelocity(false);
            return;
        }
        paramPlayerData.getVelocityTracker().addVelocity(paramDouble1, paramDouble2, paramDouble3);
    }

    private void applyPosition(PlayerData paramPlayerData, double paramDouble1, double paramDouble2, double paramDouble3) {
        paramPlayerData.getVelocityTracker().addExplosion(paramDouble1, paramDouble2, paramDouble3);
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
        if (ServerVersion.getMinorVersion() >= 17) {
            watchedPackets.add(PacketType.Play.Client.GROUND);
        } else {
            watchedPackets.add(PacketType.Play.Client.FLYING);
        }
        watchedPackets.add(PacketType.Play.Client.LOOK);
        watchedPackets.add(PacketType.Play.Client.POSITION);
        watchedPackets.add(PacketType.Play.Client.POSITION_LOOK);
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
        if (ServerVersion.getMinorVersion() >= 13)
            watchedPackets.add(PacketType.Play.Client.B_EDIT);
        watchedPackets.add(PacketType.Play.Server.REMOVE_ENTITY_EFFECT);
    }
}
