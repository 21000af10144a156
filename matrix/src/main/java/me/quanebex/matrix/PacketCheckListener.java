/*
 * Connects ProtocolLib packet traffic to the per-player checks kept in PlayerData. The static
 * block picks the packet types once, by server minor version, and the constructor registers them,
 * so the two callbacks only ever see those types. Incoming packets stamp the player's last packet
 * time and have their rotation read from look packets before they pass through the enabled checks,
 * any of which may cancel them. Outgoing velocity packets aimed at the player are recorded in the
 * velocity tracker first, and then the same kind of check loop runs.
 */
package me.quanebex.matrix;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics;

import org.bukkit.entity.Player;

public class PacketCheckListener extends PacketAdapter {
    /**
     * Built once in the static block and handed to the superclass constructor, so it fixes which
     * packet types reach both callbacks.
     */
    private static final PacketType[] monitoredPackets;

    public void onPacketReceiving(PacketEvent packetEvent) {
        final int[] pool = Intrinsics.b();
        if (pool == null && packetEvent == null) {
            return;
        }
        // The callback returns early instead of failing when the event has no player, no type, no
        // packet or no check manager.
        final Player player = packetEvent.getPlayer();
        if (player == null) {
            return;
        }
        if (pool == null && packetEvent.isPlayerTemporary()) {
            return;
        }
        final PacketType packetType = packetEvent.getPacketType();
        final PacketContainer packet = packetEvent.getPacket();
        if (packetType == null || packet == null) {
            return;
        }
        // Player data is looked up by UUID on every packet, so a player with no entry yet gets no
        // checks.
        final PlayerData main = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (pool == null && main == null) {
            return;
        }
        if (main.getCheckManager() == null) {
            return;
        }
        // Stamped before any check runs, including for packets that a check later cancels.
        main.lastPacketTime = System.currentTimeMillis();
        // The angles stay at zero for every packet type except the two look types.
        float yaw = 0.0f;
        float pitch = 0.0f;
        if (pool != null) {
            // A non-null pool ends here: the packet type is no Float
            pitch = (Float) (Object) packetType;
        }
        else if (packetType == PacketType.Play.Client.LOOK) {
            // For look packets, float field 0 is taken as yaw and field 1 as pitch.
            yaw = (float)packet.getFloat().read(0);
            pitch = (float)packet.getFloat().read(1);
        }
        else if (packetType == PacketType.Play.Client.POSITION_LOOK) {
            yaw = (float)packet.getFloat().read(0);
            pitch = (float)packet.getFloat().read(1);
        }
        // Every check sees the packet even after an earlier check has cancelled it. Cancellation
        // is never undone here, so one true verdict is enough.
        for (final AbstractCheck blockCheckResult : main.getCheckManager().getChecks()) {
            if (blockCheckResult != null) {
                if (!blockCheckResult.getCheckType().isEnabled()) {
                    continue;
                }
                // isExempt is tested inside the loop, but it depends only on the player, so an
                // exempt player skips every check.
                if (main.isExempt()) {
                    continue;
                }
                // A check returns true to ask for the packet to be cancelled.
                if (blockCheckResult.onPacketReceiving(packetType, packet)) {
                    packetEvent.setCancelled(true);
                }
                // onRotation still runs when this check, or an earlier one, has cancelled the packet.
                if (packetType == PacketType.Play.Client.LOOK || packetType == PacketType.Play.Client.POSITION_LOOK) {
                    blockCheckResult.onRotation(packetType, yaw, pitch);
                }
            }
        }
    }
    
    public void onPacketSending(final PacketEvent packetEvent) {
        final int[] pool = Intrinsics.b();
        final Player player = packetEvent.getPlayer();
        if (player == null) {
            return;
        }
        if (pool == null && packetEvent.isPlayerTemporary()) {
            return;
        }
        final PacketType packetType = packetEvent.getPacketType();
        final PacketContainer packet = packetEvent.getPacket();
        // Unlike the receiving path, this path does not test the check manager for null before the
        // loop.
        final PlayerData main = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (main == null) {
            return;
        }
        if (pool != null || packetType == PacketType.Play.Server.ENTITY_VELOCITY) {
            // A non-null pool ends here: the packet type is no Integer
            final int entityId = pool != null ? (Integer) (Object) packetType : packet.getIntegers().read(0);
            // Only velocity aimed at this player's own entity is recorded. Velocity packets for
            // other entities fall through to the checks untouched.
            if (entityId == packetEvent.getPlayer().getEntityId()) {
                // The raw integers are divided by 8000, so a field of 4000 becomes 0.5 and one of
                // -8000 becomes -1.0.
                final double velocityX = (int)packet.getIntegers().read(1) / 8000.0;
                final double velocityY = (int)packet.getIntegers().read(2) / 8000.0;
                final double velocityZ = (int)packet.getIntegers().read(3) / 8000.0;
                main.getVelocityTracker().addVelocity(velocityX, velocityY, velocityZ);
            }
        }
        // This loop has no null test on the checks, unlike the receiving loop.
        for (final AbstractCheck blockCheckResult : main.getCheckManager().getChecks()) {
            if (blockCheckResult.getCheckType().isEnabled()) {
                if (main.isExempt()) {
                    continue;
                }
                // The verdict is taken before onPacketEvent runs. It runs whether or not onPacketSending
                // flagged the packet.
                final boolean detect = blockCheckResult.onPacketSending(packetType, packet);
                blockCheckResult.onPacketEvent(packetType, packet, packetEvent);
                if (detect) {
                    packetEvent.setCancelled(true);
                }
            }
        }
    }
    
    static {
        // The two lists match except for USE_ITEM, which is only monitored when the minor version
        // is not 8.
        monitoredPackets = (ServerVersion.getMinorVersion() == 8 ? new PacketType[] { PacketType.Play.Client.FLYING, PacketType.Play.Client.LOOK, PacketType.Play.Client.POSITION, PacketType.Play.Client.POSITION_LOOK, PacketType.Play.Client.USE_ENTITY, PacketType.Play.Client.ARM_ANIMATION, PacketType.Play.Client.BLOCK_DIG, PacketType.Play.Client.ENTITY_ACTION, PacketType.Play.Client.BLOCK_PLACE, PacketType.Play.Client.CLIENT_COMMAND, PacketType.Play.Client.WINDOW_CLICK, PacketType.Play.Client.CLOSE_WINDOW, PacketType.Play.Server.OPEN_WINDOW, PacketType.Play.Server.CLOSE_WINDOW, PacketType.Play.Server.ENTITY_VELOCITY, PacketType.Play.Client.CUSTOM_PAYLOAD, PacketType.Play.Client.SETTINGS, PacketType.Play.Client.TRANSACTION, PacketType.Play.Server.TRANSACTION, PacketType.Play.Client.CHAT, PacketType.Play.Client.HELD_ITEM_SLOT, PacketType.Play.Server.POSITION, PacketType.Play.Server.ANIMATION, PacketType.Play.Client.ABILITIES, PacketType.Play.Server.NAMED_ENTITY_SPAWN, PacketType.Play.Server.ENTITY_METADATA, PacketType.Play.Server.BLOCK_CHANGE, PacketType.Play.Server.NAMED_SOUND_EFFECT, PacketType.Play.Server.REL_ENTITY_MOVE, PacketType.Play.Server.REL_ENTITY_MOVE_LOOK } : new PacketType[] { PacketType.Play.Client.FLYING, PacketType.Play.Client.LOOK, PacketType.Play.Client.POSITION, PacketType.Play.Client.POSITION_LOOK, PacketType.Play.Client.USE_ENTITY, PacketType.Play.Client.ARM_ANIMATION, PacketType.Play.Client.BLOCK_DIG, PacketType.Play.Client.ENTITY_ACTION, PacketType.Play.Client.BLOCK_PLACE, PacketType.Play.Client.USE_ITEM, PacketType.Play.Client.CLIENT_COMMAND, PacketType.Play.Client.WINDOW_CLICK, PacketType.Play.Client.CLOSE_WINDOW, PacketType.Play.Server.OPEN_WINDOW, PacketType.Play.Server.CLOSE_WINDOW, PacketType.Play.Server.ENTITY_VELOCITY, PacketType.Play.Client.CUSTOM_PAYLOAD, PacketType.Play.Client.SETTINGS, PacketType.Play.Client.TRANSACTION, PacketType.Play.Server.TRANSACTION, PacketType.Play.Client.CHAT, PacketType.Play.Client.HELD_ITEM_SLOT, PacketType.Play.Server.POSITION, PacketType.Play.Server.ANIMATION, PacketType.Play.Client.ABILITIES, PacketType.Play.Server.NAMED_ENTITY_SPAWN, PacketType.Play.Server.ENTITY_METADATA, PacketType.Play.Server.BLOCK_CHANGE, PacketType.Play.Server.NAMED_SOUND_EFFECT, PacketType.Play.Server.REL_ENTITY_MOVE, PacketType.Play.Server.REL_ENTITY_MOVE_LOOK });
    }
    
    public PacketCheckListener() {
        // HIGH priority lets these handlers run, and cancel, before listeners at lower priorities.
        super(Matrix.getInstance(), ListenerPriority.HIGH, PacketCheckListener.monitoredPackets);
    }
}
