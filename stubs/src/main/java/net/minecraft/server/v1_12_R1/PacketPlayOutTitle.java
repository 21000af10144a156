// Stand-in for Minecraft's title packet (net.minecraft.server.v1_12_R1.PacketPlayOutTitle): a title or subtitle text,
// or the fade-in, stay and fade-out ticks. Callers find EnumTitleAction as the first class declared here: keep it the
// only one.
package net.minecraft.server.v1_12_R1;

public class PacketPlayOutTitle implements Packet {
    private final EnumTitleAction action;
    private final IChatBaseComponent text;
    private final int fadeIn;
    private final int stay;
    private final int fadeOut;

    public PacketPlayOutTitle(EnumTitleAction action, IChatBaseComponent text) {
        this(action, text, -1, -1, -1);
    }

    public PacketPlayOutTitle(int fadeIn, int stay, int fadeOut) {
        this(EnumTitleAction.TIMES, null, fadeIn, stay, fadeOut);
    }

    private PacketPlayOutTitle(EnumTitleAction action, IChatBaseComponent text, int fadeIn, int stay, int fadeOut) {
        this.action = action;
        this.text = text;
        this.fadeIn = fadeIn;
        this.stay = stay;
        this.fadeOut = fadeOut;
    }

    @Override
    public String toString() {
        return "PacketPlayOutTitle " + action + " "
                + (action == EnumTitleAction.TIMES ? fadeIn + " " + stay + " " + fadeOut : text.toPlainText());
    }

    public enum EnumTitleAction {
        TITLE, SUBTITLE, TIMES
    }
}
