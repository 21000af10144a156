// Stand-in for Minecraft's chat packet (net.minecraft.server.v1_12_R1.PacketPlayOutChat): text for the chat (0), the
// system messages (1) or the action bar above the hotbar (2).
package net.minecraft.server.v1_12_R1;

public class PacketPlayOutChat implements Packet {
    private static final String[] POSITIONS = {"CHAT", "SYSTEM", "GAME_INFO"};

    private final IChatBaseComponent text;
    private final byte position;

    public PacketPlayOutChat(IChatBaseComponent text, byte position) {
        this.text = text;
        this.position = position;
    }

    @Override
    public String toString() {
        return "PacketPlayOutChat " + POSITIONS[position] + " " + text.toPlainText();
    }
}
