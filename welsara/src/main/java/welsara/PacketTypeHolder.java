package welsara;

import com.comphenix.protocol.PacketType;

/**
 * The packet a client sends when its player chats.
 */
final class PacketTypeHolder {
    private final Object packetType = PacketType.Play.Client.CHAT;

    PacketTypeHolder(ConstructorMarker marker) {
    }

    public static Object getPacketType(PacketTypeHolder holder) {
        return holder.packetType;
    }
}
