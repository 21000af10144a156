/*
 * Passes ProtocolLib packet events for the listed types to each player's checks at HIGH priority.
 * Only real, non-temporary players with loaded data are handled. For each one, every enabled check
 * runs unless the player is exempt, and any check asking to cancel cancels the event. Outgoing
 * velocity packets aimed at the player's own entity update its velocity data before the checks
 * run. Incoming LOOK and POSITION_LOOK packets also pass their yaw and pitch to each check's
 * rotation hook.
 */
package me.quanebex.matrix;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import java.util.Iterator;

import org.bukkit.entity.Player;

public class PlayerPacketListener extends PacketAdapter {

    /**
     * Built once in the static block and handed to the superclass, so only these packet types
     * reach the two handlers.
     */
    private static final PacketType[] listenedTypes;

    static {
        PacketType[] types;
        // The two lists differ only in USE_ITEM, which minor version 8 leaves out and every other
        // version adds after BLOCK_PLACE.
        if (VersionInfo.getMinorVersion() == 8) {
            types = new PacketType[]{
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
                    PacketType.Play.Server.NAMED_SOUND_EFFECT,

                    PacketType.Play.Server.REL_ENTITY_MOVE,
                    PacketType.Play.Server.REL_ENTITY_MOVE_LOOK
            };
        } else {
            types = new PacketType[]{
                    PacketType.Play.Client.FLYING,
                    PacketType.Play.Client.LOOK,
                    PacketType.Play.Client.POSITION,
                    PacketType.Play.Client.POSITION_LOOK,

                    PacketType.Play.Client.USE_ENTITY,
                    PacketType.Play.Client.ARM_ANIMATION,
                    PacketType.Play.Client.BLOCK_DIG,
                    PacketType.Play.Client.ENTITY_ACTION,
                    PacketType.Play.Client.BLOCK_PLACE,
                    PacketType.Play.Client.USE_ITEM,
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
                    PacketType.Play.Server.NAMED_SOUND_EFFECT,

                    PacketType.Play.Server.REL_ENTITY_MOVE,
                    PacketType.Play.Server.REL_ENTITY_MOVE_LOOK
            };
        }

        listenedTypes = types;
    }

    public void onPacketSending(PacketEvent event) {
        Player player = event.getPlayer();

        if (player == null) {
            return;
        } else if (event.isPlayerTemporary()) {
            return;
        }

        PacketType packetType = event.getPacketType();
        PacketContainer packet = event.getPacket();

        PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());
        if (data == null) {
            return;
        }

        // Velocity arrives as integer fields 1 to 3; each is divided by 8000, so a raw 4000
        // becomes 0.5 and a raw -8000 becomes -1.0.
        if (packetType == PacketType.Play.Server.ENTITY_VELOCITY) {
            int entityId = packet.getIntegers().read(0);
            // Field 0 is the entity id, and only velocity aimed at the receiving player is stored;
            // velocity for other entities still goes to the checks.
            if (entityId == event.getPlayer().getEntityId()) {
                data.getVelocityData().setVelocity(
                        packet.getIntegers().read(1) / 8000.0D,
                        packet.getIntegers().read(2) / 8000.0D,
                        packet.getIntegers().read(3) / 8000.0D);
            }
        }

        Iterator iterator = data.getCheckManager().getChecks().iterator();

        while (iterator.hasNext()) {
            MatrixContext check = (MatrixContext) iterator.next();

            // Exemption is tested per check inside the loop, so an exempt player gets no check
            // calls at all, even though the loop still walks the list.
            if (!check.getCheckType().isEnabled() || data.isExempt()) {
                continue;
            }

            // The cancel decision is taken before handleOutgoing runs. A cancel from any check
            // stays set, since no later check clears it, and the checks after it still run.
            boolean cancel = check.shouldCancelOutgoing(packetType, packet);
            check.handleOutgoing(packetType, packet, event);
            if (cancel) {
                event.setCancelled(true);
            }
        }
    }

    public PlayerPacketListener() {
        // Registers with the plugin instance at HIGH priority for the types chosen by server
        // version.
        super(Matrix.getInstance(), ListenerPriority.HIGH, listenedTypes);
    }

    public void onPacketReceiving(PacketEvent event) {
        if (event == null) {
            return;
        }

        Player player = event.getPlayer();

        if (player == null) {
            return;
        } else if (event.isPlayerTemporary()) {
            return;
        }

        PacketType packetType = event.getPacketType();
        PacketContainer packet = event.getPacket();

        // Both values must be present; otherwise the packet is ignored and the timestamp is not
        // touched.
        if (packetType != null && packet != null) {
            PlayerData data = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId());

            if (data == null) {
                return;
            } else if (data.getCheckManager() == null) {
                return;
            }

            // Set before the checks run, so it moves on even when the player is exempt or every
            // check is disabled.
            data.lastPacketReceived = System.currentTimeMillis();
            // Left at zero for packets without rotation; the hook below only receives them for
            // look packets.
            float yaw = 0.0F;
            float pitch = 0.0F;

            // For both look packet types, float field 0 is read as yaw and field 1 as pitch.
            if (packetType == PacketType.Play.Client.LOOK) {
                yaw = packet.getFloat().read(0);
                pitch = packet.getFloat().read(1);
            } else if (packetType == PacketType.Play.Client.POSITION_LOOK) {
                yaw = packet.getFloat().read(0);
                pitch = packet.getFloat().read(1);
            }

            Iterator iterator = data.getCheckManager().getChecks().iterator();

            while (iterator.hasNext()) {
                MatrixContext check = (MatrixContext) iterator.next();
                // Null entries in the check list are skipped rather than failing the whole loop.
                if (check == null) {
                    continue;
                }

                if (!check.getCheckType().isEnabled() || data.isExempt()) {
                    continue;
                }

                // As with outgoing packets, one check asking to cancel is enough, and the
                // remaining checks still see the packet.
                boolean cancel = check.handleIncoming(packetType, packet);
                if (cancel) {
                    event.setCancelled(true);
                }

                // For look packets each check gets handleIncoming first and then the rotation
                // hook, before the next check runs.
                if (packetType != PacketType.Play.Client.LOOK && packetType != PacketType.Play.Client.POSITION_LOOK) {
                    continue;
                }

                check.handleRotation(packetType, yaw, pitch);
            }
        }
    }
}
