/*
 * ProtocolLib listener that feeds selected client and server packets to each player's checks. It
 * registers at HIGH priority for the types in WATCHED_PACKETS. For each event it finds the
 * player's PlayerData through the player data manager and skips events with no player, a temporary
 * player or no session. It then runs every check whose type is enabled while the session's
 * isReady() returns false. Any check returning true cancels the packet, yet the remaining checks
 * still run.
 */
package me.quanebex.matrix;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import org.bukkit.entity.Player;

public class PacketGuard extends PacketAdapter {

    /**
     * Outgoing packets also reach onPacketEvent with the whole event, after onPacketSending has
     * voted on cancellation.
     */
    public void onPacketSending(PacketEvent event) {
        Player player = event.getPlayer();
        if (player == null || event.isPlayerTemporary()) return;
        PacketType type = event.getPacketType();
        PacketContainer packet = event.getPacket();
        PlayerData session = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (session == null) return;
        for (AbstractCheck feature : session.getCheckManager().getChecks()) {
            if (feature.getCheckType().isEnabled() && !session.isReady()) {
                boolean shouldCancel = feature.onPacketSending(type, packet);
                feature.onPacketEvent(type, packet, event);
                // Cancellation is only set here and never cleared, so one true from any check is
                // enough even if later checks return false.
                if (shouldCancel) {
                    event.setCancelled(true);
                }
            }
        }
    }

    /**
     * Mixes Play.Client and Play.Server types; only the types listed here are delivered to
     * onPacketSending and onPacketReceiving.
     */
    private static final PacketType[] WATCHED_PACKETS = {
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
            PacketType.Play.Server.ENTITY_METADATA
    };

    public PacketGuard() {
        super(Matrix.getInstance(), ListenerPriority.HIGH, WATCHED_PACKETS);
    }

    /**
     * The incoming path also guards against a null event, type, packet or CheckManager, and
     * records the receive time before running any check.
     */
    public void onPacketReceiving(PacketEvent event) {
        if(event == null) return;
        Player player=event.getPlayer();
        if(player == null) return;
        if(event.isPlayerTemporary()) return;
        PacketType type = event.getPacketType();
        PacketContainer packet = event.getPacket();
        if(type == null || packet == null) return;
        PlayerData session=Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if(session == null) return;
        CheckManager tracker = session.getCheckManager();
        if(tracker == null) return;
        // Remember when this player last sent a packet
        session.lastPacketTime=System.currentTimeMillis();
        for (AbstractCheck feature : session.getCheckManager().getChecks()) {
            // Unlike the sending path, a null entry in the check list is skipped here.
            if (feature != null && feature.getCheckType().isEnabled() && !session.isReady()) {
                boolean shouldCancel = feature.onPacketReceiving(type, packet);
                if (shouldCancel) {
                    event.setCancelled(true);
                }
            }
        }
    }

}
