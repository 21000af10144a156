// Stand-in for Minecraft's plain chat text (net.minecraft.server.v1_12_R1.ChatComponentText).
package net.minecraft.server.v1_12_R1;

public class ChatComponentText implements IChatBaseComponent {
    private final String text;

    public ChatComponentText(String text) {
        this.text = text;
    }

    @Override
    public String toPlainText() {
        return text;
    }
}
