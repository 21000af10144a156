package ua.zennedor.api.scoreboard.wrappers;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;

import org.bukkit.entity.Player;

/**
 * A server packet built through ProtocolLib; the same packet can be sent to several players.
 */
public abstract class AbstractPacket {

    protected final PacketContainer handle;

    protected AbstractPacket(PacketType type) {
        this.handle = new PacketContainer(type);
    }

    public PacketContainer getHandle() {
        return handle;
    }

    public void sendPacket(Player receiver) {
        ProtocolLibrary.getProtocolManager().sendServerPacket(receiver, handle);
    }
}
