/*
 * Passes ProtocolLib packets for each player through that player's enabled checks, and any check
 * can cancel the packet. Outgoing velocity for the player's own entity is stored before the checks
 * run. Incoming look packets also pass their rotation to each check. Players with no check data,
 * temporary players and exempt players are skipped.
 */
package me.quanebex.matrix;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

public class PacketCheckListener extends PacketAdapter {
    public PacketCheckListener() {
        // The static array is initialised when the class loads, so it is already filled when this
        // constructor reads it, even though it is declared below.
        super(Matrix.getInstance(), ListenerPriority.HIGH, watchedTypes);
    }

    @Override
    public void onPacketSending(PacketEvent event) {
        if (event.getPlayer() == null) {
            return;
        }
        if (event.isPlayerTemporary()) {
            return;
        }
        PacketType type = event.getPacketType();
        PacketContainer packet = event.getPacket();
        CheckData checkData = Matrix.getInstance().getDataManager().getData(event.getPlayer().getUniqueId());
        if (checkData == null) {
            return;
        }

        if (type == PacketType.Play.Server.ENTITY_VELOCITY) {
            int entityId = packet.getIntegers().read(0);
            if (entityId == event.getPlayer().getEntityId()) {
                // Velocity arrives as integers in 1/8000 of a block per tick; for example, 4000
                // becomes 0.5 and -8000 becomes -1.0.
                double x = packet.getIntegers().read(1) / 8000D;
                double y = packet.getIntegers().read(2) / 8000D;
                double z = packet.getIntegers().read(3) / 8000D;
                checkData.getVelocityData().setVelocity(x, y, z);
            }
        }
        for (Check check : checkData.getCheckGroup().getChecks()) {
            if (!check.getSettings().isEnabled()) continue;
            if (checkData.isExempt()) continue;
            // Every enabled check still gets onSend after its vote. A true from any one check
            // cancels the packet, and the later checks keep running.
            boolean cancel = check.handleSend(type, packet);
            check.onSend(type, packet, event);
            if (cancel) event.setCancelled(true);
        }
    }

    @Override
    public void onPacketReceiving(PacketEvent event) {
        if (event == null) return;
        if (event.getPlayer() == null) {
            return;
        }
        if (event.isPlayerTemporary()) {
            return;
        }
        PacketType type = event.getPacketType();
        PacketContainer packet = event.getPacket();
        if (type == null || packet == null) return;
        CheckData checkData = Matrix.getInstance().getDataManager().getData(event.getPlayer().getUniqueId());
        if (checkData == null) return;
        if (checkData.getCheckGroup() == null) return;
        // The time is stamped for every watched incoming packet that passes the guards, even when
        // the player is exempt or no check is enabled.
        checkData.lastPacketTime = System.currentTimeMillis();
        // Other packet types leave yaw and pitch at zero. onRotation is only called for the two
        // look types, so these zeros are never delivered.
        float yaw = 0, pitch = 0;
        if (type == PacketType.Play.Client.LOOK || type == PacketType.Play.Client.POSITION_LOOK) {
            yaw = packet.getFloat().read(0);
            pitch = packet.getFloat().read(1);
        }
        for (Check check : checkData.getCheckGroup().getChecks()) {
            if (check == null) continue;
            if (!check.getSettings().isEnabled()) continue;
            if (checkData.isExempt()) continue;
            // Rotation is reported after handleReceive, so a check still sees it when this check
            // or an earlier one cancelled the packet.
            if (check.handleReceive(type, packet)) event.setCancelled(true);
            if (type == PacketType.Play.Client.LOOK || type == PacketType.Play.Client.POSITION_LOOK)
                check.onRotation(type, yaw, pitch);
        }
    }

    /**
     * Only these types reach the two handlers: client types arrive in onPacketReceiving and server
     * types in onPacketSending.
     */
    private static final PacketType[] watchedTypes = {
            PacketType.Play.Client.FLYING,
            PacketType.Play.Client.LOOK,
            PacketType.Play.Client.POSITION,
            PacketType.Play.Client.POSITION_LOOK,

            PacketType.Play.Client.USE_ENTITY,
            PacketType.Play.Client.ARM_ANIMATION,
            PacketType.Play.Client.BLOCK_DIG,
            PacketType.Play.Client.ENTITY_ACTION,
            PacketType.Play.Client.BLOCK_PLACE,
            PacketType.Play.Client.CLIENT_COMMAND,

            PacketType.Play.Client.WINDOW_CLICK,
            PacketType.Play.Client.CLOSE_WINDOW,
            PacketType.Play.Server.OPEN_WINDOW,
            PacketType.Play.Server.CLOSE_WINDOW,

            PacketType.Play.Server.ENTITY_VELOCITY,
            PacketType.Play.Client.CUSTOM_PAYLOAD,
            PacketType.Play.Client.SETTINGS,
            PacketType.Play.Client.TRANSACTION,
            PacketType.Play.Server.TRANSACTION,
            PacketType.Play.Client.CHAT,
            PacketType.Play.Client.HELD_ITEM_SLOT,
            PacketType.Play.Server.POSITION,
            PacketType.Play.Server.ANIMATION,
            PacketType.Play.Client.ABILITIES,

            PacketType.Play.Server.NAMED_ENTITY_SPAWN,
            PacketType.Play.Server.ENTITY_METADATA,
            PacketType.Play.Server.BLOCK_CHANGE,
            PacketType.Play.Server.NAMED_SOUND_EFFECT
    };
}
