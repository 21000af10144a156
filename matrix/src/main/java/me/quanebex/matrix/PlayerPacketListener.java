/*
 * Intercepts a version-dependent set of client and server packets through ProtocolLib and routes
 * each one to the matching player's PlayerData and that player's checks. Incoming packets first
 * update shared per-player state: the last-packet time, position, and teleport confirmations. They
 * then go to every enabled check, any of which may cancel the packet. Teleport movement handling
 * runs last. Outgoing packets record client-side block changes, velocity, explosions and server
 * teleports before the checks see them, so checks in both directions read trackers that already
 * hold the current packet's data.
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

public class PlayerPacketListener extends PacketAdapter {
    /**
     * Filled once by the static block when the class loads, then handed to the constructor as the
     * full set of packet types this adapter listens to.
     */
    private static final Set<PacketType> packetTypes = new HashSet<>();
    private static final String logPrefix = "".intern();

    static {
        // The set depends on the server's minor version. For example, on minor 16 FLYING and
        // TRANSACTION are added. On 17 or above, GROUND and KEEP_ALIVE are added instead.
        // TELEPORT_ACCEPT needs 12 or above, B_EDIT needs 13 or above, and VEHICLE_MOVE and
        // USE_ITEM need above 8.
        if (ServerVersion.getMinorVersion() >= 17) {
            packetTypes.add(PacketType.Play.Client.GROUND);
        } else {
            packetTypes.add(PacketType.Play.Client.FLYING);
        }
        packetTypes.add(PacketType.Play.Client.LOOK);
        packetTypes.add(PacketType.Play.Client.POSITION);
        packetTypes.add(PacketType.Play.Client.POSITION_LOOK);
        if (ServerVersion.getMinorVersion() > 8) {
            packetTypes.add(PacketType.Play.Client.VEHICLE_MOVE);
        }
        packetTypes.add(PacketType.Play.Client.USE_ENTITY);
        packetTypes.add(PacketType.Play.Client.ARM_ANIMATION);
        packetTypes.add(PacketType.Play.Client.BLOCK_DIG);
        packetTypes.add(PacketType.Play.Client.BLOCK_PLACE);
        if (ServerVersion.getMinorVersion() > 8) {
            packetTypes.add(PacketType.Play.Client.USE_ITEM);
        }
        packetTypes.add(PacketType.Play.Client.ENTITY_ACTION);
        packetTypes.add(PacketType.Play.Client.CLIENT_COMMAND);
        if (ServerVersion.getMinorVersion() >= 12) {
            packetTypes.add(PacketType.Play.Client.TELEPORT_ACCEPT);
        }
        packetTypes.add(PacketType.Play.Client.WINDOW_CLICK);
        packetTypes.add(PacketType.Play.Client.CLOSE_WINDOW);
        packetTypes.add(PacketType.Play.Server.WINDOW_ITEMS);
        packetTypes.add(PacketType.Play.Server.OPEN_WINDOW);
        packetTypes.add(PacketType.Play.Server.CLOSE_WINDOW);
        packetTypes.add(PacketType.Play.Server.ENTITY_VELOCITY);
        packetTypes.add(PacketType.Play.Client.CUSTOM_PAYLOAD);
        packetTypes.add(PacketType.Play.Client.SETTINGS);
        if (ServerVersion.getMinorVersion() >= 17) {
            packetTypes.add(PacketType.Play.Client.KEEP_ALIVE);
            packetTypes.add(PacketType.Play.Server.KEEP_ALIVE);
        } else {
            packetTypes.add(PacketType.Play.Client.TRANSACTION);
            packetTypes.add(PacketType.Play.Server.TRANSACTION);
        }
        packetTypes.add(PacketType.Play.Client.CHAT);
        packetTypes.add(PacketType.Play.Client.HELD_ITEM_SLOT);
        packetTypes.add(PacketType.Play.Server.POSITION);
        packetTypes.add(PacketType.Play.Server.ANIMATION);
        packetTypes.add(PacketType.Play.Client.ABILITIES);
        packetTypes.add(PacketType.Play.Server.BLOCK_CHANGE);
        packetTypes.add(PacketType.Play.Server.MULTI_BLOCK_CHANGE);
        packetTypes.add(PacketType.Play.Server.NAMED_SOUND_EFFECT);
        packetTypes.add(PacketType.Play.Server.EXPLOSION);
        packetTypes.add(PacketType.Play.Server.WINDOW_DATA);
        if (ServerVersion.getMinorVersion() >= 13) {
            packetTypes.add(PacketType.Play.Client.B_EDIT);
        }
        packetTypes.add(PacketType.Play.Server.REMOVE_ENTITY_EFFECT);
    }

    public PlayerPacketListener() {
        // Registers at HIGH priority, so listeners at lower priorities run first and a packet they
        // cancel is dropped by the isCancelled guards below. Matrix.getInstance() must already
        // return the plugin when this is constructed.
        super(Matrix.getInstance(), ListenerPriority.HIGH, packetTypes);
    }

    @Override
    public void onPacketReceiving(PacketEvent event) {
        
        // 无效数据包
        if(event == null) {
            return;
        }
        Player player = event.getPlayer();
        if (player == null) {
            return;
        }
        // Temporary players are skipped before any PlayerData lookup.
        if(event.isPlayerTemporary()) {
            return;
        }
        if(event.isCancelled()) {
            return;
        }

        PacketType type = event.getPacketType();
        PacketContainer packet = event.getPacket();
        if (type == null || packet == null) {
            return;
        }

        // 判断是否已注册玩家
        PlayerData playerData = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (playerData == null) {
            return;
        }

        // 最后的收包时间
        if (playerData.getCheckManager() == null)
            return;
        // Set only once the player has both PlayerData and a check manager, so players without
        // them never get a receive time.
        playerData.lastPacketTime = System.currentTimeMillis();

        // 相机角度
        float yaw = 0f;
        float pitch = 0f;
        if (type == PacketType.Play.Client.LOOK || type == PacketType.Play.Client.POSITION_LOOK) {
            yaw = packet.getFloat().read(0);
            pitch = packet.getFloat().read(1);
        }

        // The position tracker is updated before the check loop, so checks handling this same
        // packet already see the new coordinates and on-ground flag.
        if (PacketSender.isFlyingPacket(type)) {
            // Only packets that carry a position are recorded
            boolean hasPos = (Boolean) packet.getBooleans().readSafely(1);
            if (hasPos) {
                boolean onground = (Boolean) packet.getBooleans().readSafely(0);
                final StructureModifier<Double> doubles = packet.getDoubles();
                double x = (Double) doubles.readSafely(0);
                double y = (Double) doubles.readSafely(1);
                double z = (Double) doubles.readSafely(2);
                playerData.getPositionTracker().update(new Vector(x, y, z), onground);
            }
        }
        
        // An attack on an entity id above 0 first goes to onEntityAction on every enabled check,
        // ahead of the general onPacketReceiving pass. An id of 0 or below reaches only the
        // general pass.
        if (type == PacketType.Play.Client.USE_ENTITY && PacketSender.isAttack(packet)) {
            int id = packet.getIntegers().readSafely(0);
            if (id > 0) {

                for (AbstractCheck check : playerData.getCheckManager().getChecks()) {
                    if (check == null)
                        continue;

                    // Skip disabled checks
                    if (!check.getCheckType().isEnabled())
                        continue;

                    // Exempt players are not checked
                    if (playerData.isExempt())
                        continue;

                    // Skip checks disabled in this world
                    if (!check.getCheckType().isEnabledIn(player.getWorld()))
                        continue;

                    check.onEntityAction(id);
                }
            }
        } else if (type == PacketType.Play.Client.TELEPORT_ACCEPT) {
            // Confirms the id that onPacketSending stored through addTeleport when the matching
            // server POSITION packet went out.
            int id = (Integer) packet.getIntegers().readSafely(0);
            playerData.getTeleportTracker().confirmTeleport(id);
        }

        for (AbstractCheck check : playerData.getCheckManager().getChecks()) {
            if (check == null)
                continue;

            // Skip disabled checks
            if (!check.getCheckType().isEnabled())
                continue;

            // Exempt players are not checked
            if (playerData.isExempt())
                continue;

            // Skip checks disabled in this world
            if (!check.getCheckType().isEnabledIn(player.getWorld()))
                continue;

            // Cancel packet if triggering check
            boolean cancel = check.onPacketReceiving(type, packet);
            // If any one check cancels, the event stays cancelled, but later checks still run.
            if (cancel)
                event.setCancelled(true);

            // Rotation is passed per check. A check that cancelled this packet gets no onRotation
            // call, while the others still do.
            if (!cancel && (type == PacketType.Play.Client.LOOK || type == PacketType.Play.Client.POSITION_LOOK))
                check.onRotation(type, yaw, pitch);
        }

        // Runs after all checks and receives the event itself, so the teleport tracker acts on the
        // packet with the cancel state the checks left.
        if (PacketSender.isFlyingPacket(type) || type == PacketType.Play.Client.VEHICLE_MOVE) {
            playerData.getTeleportTracker().handleMove(event, player, packet);
        }
    }

    @Override
    public void onPacketSending(PacketEvent event) {
        Player player = event.getPlayer();
        if(player == null) {
            return;
        }
        if(event.isCancelled()) {
            return;
        }
        if(event.isPlayerTemporary()) {
            return;
        }

        PacketType type = event.getPacketType();
        PacketContainer packet = event.getPacket();
        if (packet == null) {
            System.out.println(logPrefix);
            return;
        }
        if(type == null) {
            System.out.println(logPrefix);
            return;
        }

        // 获取客户端方块数据
        if (type == PacketType.Play.Server.BLOCK_CHANGE || type == PacketType.Play.Server.MULTI_BLOCK_CHANGE) {
            // Runs before the PlayerData lookup, so block changes are recorded in the player's
            // current world even for players with no PlayerData.
            Matrix.getInstance().getClientBlockManager().onPacket(packet, type, player.getWorld());
        }

        // 獲取數據
        PlayerData playerData = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (playerData == null)
            return;

        // Velocity sent to this player
        if (type == PacketType.Play.Server.ENTITY_VELOCITY) {
            // Only velocity aimed at this player's own entity id is tracked. The raw integers are
            // divided by 8000, so a raw value of 4000 becomes 0.5 and -8000 becomes -1.0.
            int entity = (Integer) packet.getIntegers().read(0);
            if (entity == event.getPlayer().getEntityId()) {
                double x = (Integer) packet.getIntegers().read(1) / 8000D;
                double y = (Integer) packet.getIntegers().read(2) / 8000D;
                double z = (Integer) packet.getIntegers().read(3) / 8000D;
                applyVelocity(playerData, x, y, z);
            }
        } else if (type == PacketType.Play.Server.EXPLOSION) {
            // Float fields 1 to 3 are read and widened to double when passed to applyExplosion.
            float x = (Float) packet.getFloat().readSafely(1);
            float y = (Float) packet.getFloat().readSafely(2);
            float z = (Float) packet.getFloat().readSafely(3);
            applyExplosion(playerData, x, y, z);
        }

        // Server-side teleport of the player
        if (type == PacketType.Play.Server.POSITION) {
            double x = (Double) packet.getDoubles().readSafely(0);
            double y = (Double) packet.getDoubles().readSafely(1);
            double z = (Double) packet.getDoubles().readSafely(2);

            Location loc = new Location(player.getWorld(), x, y, z);

            // On 12 or above the teleport is stored with its id, so a later TELEPORT_ACCEPT can
            // confirm it by that id. Older versions have no id and only queue the location.
            if (ServerVersion.getMinorVersion() >= 12) {
                int id = (Integer) packet.getIntegers().readSafely(0);

                playerData.getTeleportTracker().addTeleport(loc, id);
            } else{
                playerData.getTeleportTracker().queueTeleport(loc);
            }
        }

        // Checks see outgoing packets after the velocity, explosion and teleport trackers above
        // have been updated for this packet.
        for (AbstractCheck check : playerData.getCheckManager().getChecks()) {
            // Skip disabled checks
            if (!check.getCheckType().isEnabled())
                continue;

            // Exempt players are not checked
            if (playerData.isExempt())
                continue;

            // Skip checks disabled in this world
            if (!check.getCheckType().isEnabledIn(player.getWorld()))
                continue;

            boolean cancel = check.onPacketSending(type, packet);
            // Called for every enabled check, whether or not onPacketSending returned true, so
            // checks get the full event even for a packet they cancel.
            check.onPacketEvent(type, packet, event);
            if (cancel)
                event.setCancelled(true);
        }
    }

    /**
     * Applied to every velocity packet for this player that is not ignored.
     */
    private void applyVelocity(PlayerData playerData, double x, double y, double z) {
        // A pending flag swallows exactly one velocity update
        if (playerData.getIgnoreNextVelocity()) {
            playerData.setIgnoreNextVelocity(false);
        } else {
            playerData.getVelocityTracker().addVelocity(x, y, z);
        }
    }

    private void applyExplosion(PlayerData playerData, double x, double y, double z) {
        // Unlike applyVelocity, this does not consult the ignore flag, so every explosion packet
        // reaches the velocity tracker.
        playerData.getVelocityTracker().addExplosion(x, y, z);
    }
}
