/*
 * Hooks into ProtocolLib so that the listed client and server play packets go through the
 * per-player rules held in each PlayerSession's stats. Sessions are found by player UUID through
 * the plugin's session manager. For outgoing packets, each consulted rule handles the packet and
 * may then cancel it. For incoming packets, rules only decide cancellation, and the session's
 * lastSeen time is refreshed first. When Flags.getFlags() returns non-null, players with no
 * session or no stats are skipped.
 */
package me.quanebex.matrix;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.PacketType.Play;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import org.bukkit.entity.Player;

public class PacketListener extends PacketAdapter {
    /**
     * These types are registered with ProtocolLib in the constructor, so packets of any other type
     * never reach the two callbacks below.
     */
    private static final PacketType[] monitoredTypes = new PacketType[] {
        Play.Client.FLYING,
        Play.Client.LOOK,
        Play.Client.POSITION,
        Play.Client.POSITION_LOOK,
        Play.Client.USE_ENTITY,
        Play.Client.ARM_ANIMATION,
        Play.Client.BLOCK_DIG,
        Play.Client.ENTITY_ACTION,
        Play.Client.BLOCK_PLACE,
        Play.Client.CLIENT_COMMAND,
        Play.Client.WINDOW_CLICK,
        Play.Client.CLOSE_WINDOW,
        Play.Server.OPEN_WINDOW,
        Play.Server.CLOSE_WINDOW,
        Play.Server.ENTITY_VELOCITY,
        Play.Client.CUSTOM_PAYLOAD,
        Play.Client.SETTINGS,
        Play.Client.TRANSACTION,
        Play.Server.TRANSACTION,
        Play.Client.CHAT,
        Play.Client.HELD_ITEM_SLOT,
        Play.Server.POSITION,
        Play.Server.ANIMATION,
        Play.Client.ABILITIES,
        Play.Server.NAMED_ENTITY_SPAWN,
        Play.Server.ENTITY_METADATA
    };
    
    /**
     * Ignores packets sent to a null player. When flags are non-null, it also ignores packets sent
     * to a temporary player.
     */
    public void onPacketSending(final PacketEvent event) {
	    int[] flags = Flags.getFlags();
	    Player player = event.getPlayer();
	    if (player != null) {
	        if (flags == null || !event.isPlayerTemporary()) {
	            PacketType type = event.getPacketType();
	            PacketContainer con = event.getPacket();
	            PlayerSession ps = Matrix.getInstance().getSessionManager().findSession(player.getUniqueId());
	            if (flags == null || ps != null && ps.getStats() != null) {
	                for (Flags p : ps.getStats().getRules()) {
	                    boolean cancel = p.getSettings().isMonitored();
	                    if (flags != null) {
	                        // only monitored rules of a session that is not enabled are consulted
	                        if (!cancel || ps.isEnabled()) {
	                            continue;
	                        }
	                        cancel = p.shouldCancelSend(type, con);
	                    }
	                    // handleSend runs before cancellation is applied, so a rule sees the
	                    // packet even when it is the one that cancels it. Once any rule cancels,
	                    // nothing later in this loop sets the event back to uncancelled.
	                    p.handleSend(type, con, event);
	                    if (cancel) {
	                        event.setCancelled(true);
	                    }
	                    // With null flags, only the first rule is visited, and its monitored
	                    // setting alone decides cancellation.
	                    if (flags == null) {
	                        break;
	                    }
	                }
	            }
	        }
	    }
    }

    /**
     * Works like onPacketSending but never calls handleSend, so rules only vote on cancellation.
     * Events whose type or packet is null are ignored.
     */
    public void onPacketReceiving(final PacketEvent event) {
	    int[] flags = Flags.getFlags();
	    if (flags == null || event != null) {
            Player player = event.getPlayer();
	        if (player != null) {
	            if (flags == null || !event.isPlayerTemporary()) {
		            PacketType type = event.getPacketType();
		            PacketContainer con = event.getPacket();
		            if (type != null && con != null) {
		                PlayerSession ps = Matrix.getInstance().getSessionManager().findSession(player.getUniqueId());
		                if (flags == null || ps != null) {
		                    PlayerStats stats = ps.getStats();
		                    if (flags != null) {
		                        if (stats == null) {
		                            return;
		                        }
		                        // Stamped on every received packet of a session that has stats,
		                        // before any rule is checked, so it is updated even when the
		                        // packet ends up cancelled.
		                        ps.lastSeen = System.currentTimeMillis();
		                        stats = ps.getStats();
		                    }
		                    for (Flags p : stats.getRules()) {
		                        if (flags == null || p != null) {
			                        boolean cancel = p.getSettings().isMonitored();
			                        if (flags != null) {
			                            // only monitored rules of a session that is not enabled are consulted
			                            if (!cancel || ps.isEnabled()) {
			                                continue;
			                            }
			                            cancel = p.shouldCancelReceive(type, con);
			                        }
			                        if (cancel) {
			                            event.setCancelled(true);
			                        }
		                        }
		                        if (flags == null) {
		                            break;
		                        }
		                    }
		                }
		            }
	            }
	        }
	    }
    }
    
    /**
     * Registers against the plugin instance at HIGH priority for exactly the types in
     * monitoredTypes.
     */
    public PacketListener() {
        super(Matrix.getInstance(), ListenerPriority.HIGH, monitoredTypes);
    }
}
