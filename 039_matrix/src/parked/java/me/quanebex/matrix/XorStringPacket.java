/*
 * A packet tagged XOR_STRING that can be built empty or from a ConfigPacket whose payload it takes
 * over. It also carries a static helper that reverses a two-key XOR encoding, producing a string
 * of the same length.
 */
package me.quanebex.matrix;

public class XorStringPacket extends BasePacket {
    public XorStringPacket() {
        super(PacketType.XOR_STRING);
    }

    public static String xorReverse(String s) {
        int[] flags = FlowState.current();

        int length = s.length();
        final char[] cs = new char[length];
        int pos = length - 1;

        // decoded from the end, alternating between the keys 15 and 21
        while (pos >= 0) {
            cs[pos] = (char) (s.charAt(pos) ^ 15);
            pos--;

            if (flags != null) {
                continue;
            }
            // For odd-length input the final character gets only the first key, and this ends the
            // loop.
            if (pos < 0) {
                break;
            }

            cs[pos] = (char) (s.charAt(pos) ^ 21);
            pos--;
        }
        return new String(cs);
    }


    /**
     * Reads the payload through the given packet's getter, so a null packet throws
     * NullPointerException.
     */
    public XorStringPacket(ConfigPacket packet) {
        super(PacketType.XOR_STRING);
        setPayload(packet.getPayload());
    }
}
