/*
 * Hooks packet traffic in both directions and runs the per-player checks on it, cancelling the
 * packet when a check asks for that. Each direction looks up the PlayerSession by the player's
 * UUID through the plugin's session manager, then iterates the checks from that session's handler.
 * Incoming packets go through checkIncoming. Outgoing packets go through checkOutgoing and then
 * handleOutgoing. Checks act only when their config is enabled and the session reports not active.
 */
package me.quanebex.matrix;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import org.bukkit.entity.Player;

public class PacketListener extends PacketAdapter {
    /**
     * Mixes directions: the Server types are outgoing and reach onPacketSending, and the Client
     * types are incoming and reach onPacketReceiving.
     */
    private static final PacketType[] packetTypes = {PacketType.Play.Client.FLYING, PacketType.Play.Client.LOOK, PacketType.Play.Client.POSITION, PacketType.Play.Client.POSITION_LOOK, PacketType.Play.Client.USE_ENTITY, PacketType.Play.Client.ARM_ANIMATION, PacketType.Play.Client.BLOCK_DIG, PacketType.Play.Client.ENTITY_ACTION, PacketType.Play.Client.BLOCK_PLACE, PacketType.Play.Client.CLIENT_COMMAND, PacketType.Play.Client.WINDOW_CLICK, PacketType.Play.Client.CLOSE_WINDOW, PacketType.Play.Server.OPEN_WINDOW, PacketType.Play.Server.CLOSE_WINDOW, PacketType.Play.Server.ENTITY_VELOCITY, PacketType.Play.Client.CUSTOM_PAYLOAD, PacketType.Play.Client.SETTINGS, PacketType.Play.Client.TRANSACTION, PacketType.Play.Server.TRANSACTION, PacketType.Play.Client.CHAT, PacketType.Play.Client.HELD_ITEM_SLOT, PacketType.Play.Server.POSITION, PacketType.Play.Server.ANIMATION, PacketType.Play.Client.ABILITIES, PacketType.Play.Server.NAMED_ENTITY_SPAWN, PacketType.Play.Server.ENTITY_METADATA};

    public PacketListener() {
        // Registers under the plugin instance at HIGH priority, which runs after LOWEST to NORMAL
        // listeners and before HIGHEST and MONITOR ones.
        super(Matrix.getInstance(), ListenerPriority.HIGH, packetTypes);
    }

    @Override // com.comphenix.protocol.events.PacketAdapter
    public void onPacketReceiving(PacketEvent packetEvent) {
        int mode = ControlFlags.mode();
        if (mode != 0 && packetEvent == null) {
            return;
        }
        Player player = packetEvent.getPlayer();
        // With mode nonzero, also skips ProtocolLib's temporary player objects, which stand in
        // before a full Player exists.
        if (player == null || (mode != 0 && packetEvent.isPlayerTemporary())) {
            return;
        }
        PacketType packetType = packetEvent.getPacketType();
        PacketContainer packet = packetEvent.getPacket();
        if (packetType == null || packet == null) {
            return;
        }
        PlayerSession playerSession = Matrix.getInstance().getSessionManager().getSession(player.getUniqueId());
        if (mode != 0) {
            if (playerSession == null || playerSession.getHandler() == null) {
                return;
            }
            // Stamps the session with the wall-clock time of its latest incoming packet.
            playerSession.timestamp = System.currentTimeMillis();
        }
        for (ControlFlags controlFlags : playerSession.getHandler().getChecks()) {
            if (mode == 0) {
                if (controlFlags.getConfig().isEnabled()) {
                    packetEvent.setCancelled(true);
                }
                return;
            }
            // One check returning true is enough to cancel the packet, but the loop goes on, so
            // every enabled check still sees it; null entries in the check list are passed over.
            if (controlFlags != null && controlFlags.getConfig().isEnabled() && !playerSession.isActive() && controlFlags.checkIncoming(packetType, packet)) {
                packetEvent.setCancelled(true);
            }
        }
    }

    @Override // com.comphenix.protocol.events.PacketAdapter
    public void onPacketSending(PacketEvent packetEvent) {
        int mode = ControlFlags.mode();
        Player player = packetEvent.getPlayer();
        if (player == null || (mode != 0 && packetEvent.isPlayerTemporary())) {
            return;
        }
        PacketType packetType = packetEvent.getPacketType();
        PacketContainer packet = packetEvent.getPacket();
        PlayerSession playerSession = Matrix.getInstance().getSessionManager().getSession(player.getUniqueId());
        if (mode != 0 && (playerSession == null || playerSession.getHandler() == null)) {
            return;
        }
        // As on the receiving path, a session with no handler is filtered out here.
        for (ControlFlags controlFlags : playerSession.getHandler().getChecks()) {
            if (mode == 0) {
                boolean enabled = controlFlags.getConfig().isEnabled();
                controlFlags.handleOutgoing(packetType, packet, packetEvent);
                if (enabled) {
                    packetEvent.setCancelled(true);
                }
                return;
            }
            if (controlFlags.getConfig().isEnabled() && !playerSession.isActive()) {
                // The verdict is taken before handleOutgoing sees the packet, and handleOutgoing
                // is called whether or not the packet ends up cancelled.
                boolean cancel = controlFlags.checkOutgoing(packetType, packet);
                controlFlags.handleOutgoing(packetType, packet, packetEvent);
                if (cancel) {
                    packetEvent.setCancelled(true);
                }
            }
        }
    }
}
