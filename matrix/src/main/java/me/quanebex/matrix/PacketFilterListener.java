/*
 * Hooks ProtocolLib traffic for the listed client and server play packets at HIGH priority and
 * hands each packet to the checks in the player's CheckManager whose type is enabled. Both
 * directions look up the player's PlayerData by UUID through the Matrix instance and return
 * quietly when the player, data or check manager is absent. A packet is cancelled when at least
 * one check returns true, and the listener never clears a cancellation.
 */
package me.quanebex.matrix;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import org.bukkit.entity.Player;

public class PacketFilterListener extends PacketAdapter {

    /**
     * Incoming and outgoing types share one array; ProtocolLib routes client types to
     * onPacketReceiving and server types to onPacketSending.
     */
    private static final PacketType[] packetTypes;
    static{
        packetTypes = new PacketType[]{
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
    }

    public PacketFilterListener() {
        // The plugin from Matrix.getInstance() is registered as this listener's owner.
        super(Matrix.getInstance(), ListenerPriority.HIGH, packetTypes);
    }

    @Override
    public void onPacketReceiving(PacketEvent event){
        if(event == null) return;
        Player player = event.getPlayer();
        if(player == null) return;
        // Temporary players are placeholders before a full Player exists, so their packets are
        // skipped before any PlayerData lookup.
        if(event.isPlayerTemporary()) return;
        PacketType packetType = event.getPacketType();
        PacketContainer packet = event.getPacket();

        if(packetType == null || packet == null) return;

        PlayerData arena = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if(arena == null) return;
        if(arena.getCheckManager() == null) return;

        // Stamped before the check loop and the exemption test, so exempt players still record the
        // time of their latest incoming packet.
        arena.lastPacketTime = System.currentTimeMillis();

        //Filter
        for(AbstractCheck checkModule : arena.getCheckManager().getChecks()){
            if(checkModule == null) continue;
            if(!checkModule.getCheckType().isEnabled()) continue;//Skip if it disabled.
            // Exemption is tested inside the loop, so an exempt player skips every check while the
            // loop still runs to its end.
            if(arena.isExempt()) continue;//Skip if the player is exempt.
            boolean cancel = checkModule.onPacketReceiving(packetType, packet);
            // Later checks still run after a cancel, and a false result never undoes it.
            if(cancel) event.setCancelled(true);
        }
    }

    @Override
    public void onPacketSending(PacketEvent event){
        // No lastPacketTime update happens on this path, so that field tracks incoming packets
        // only.
        Player player = event.getPlayer();
        if(player == null) return;
        if(event.isPlayerTemporary()) return;
        PacketType packetType = event.getPacketType();
        PacketContainer packet = event.getPacket();

        PlayerData arena = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if(arena == null) return;
        if(arena.getCheckManager() == null) return;

        //Filter
        for(AbstractCheck checkModule : arena.getCheckManager().getChecks()){
            if(!checkModule.getCheckType().isEnabled()) continue;//Skip if it disabled.
            if(arena.isExempt()) continue;//Skip if the player is exempt.
            boolean cancel = checkModule.onPacketSending(packetType, packet);
            // onPacketEvent gets the live event and runs whether or not onPacketSending asked to
            // cancel.
            checkModule.onPacketEvent(packetType, packet, event);
            if(cancel) event.setCancelled(true);
        }
    }
}
