/*
 * A text reader fixed to ProtocolConstants.CHARSET that can start from a TextPacket's text. It
 * also has a static helper that XORs each character of a string with one of two constants.
 */
package me.quanebex.matrix;

public class XorStringReader extends AbstractTextReader {
	// XORs from the last character backwards, alternating between two keys
	public static String decodeXor(String s) {
		int[] flags = Flags.getFlags();
		char[] ret = new char[s.length()];
		// first is 80 ^ 11 = 91 and second is 64 ^ 3 = 67. With non-null flags, "abc" uses 91 at
		// index 2, 67 at index 1 and 91 at index 0.
		int first = 5 << 4 ^ (2 << 2 ^ 3);
		int second = 4 << 4 ^ 3;
		for (int z=ret.length-1; z>=0; ) {
			ret[z] = (char) (s.charAt(z--)^first);
			if (flags != null && z >= 0) {
				ret[z] = (char) (s.charAt(z--)^second);
			}
		}
		return new String(ret);
	}
	
	public XorStringReader(TextPacket text) {
		super(ProtocolConstants.CHARSET);
		this.setText(text.getText());
	}
	
	public XorStringReader() {
		super(ProtocolConstants.CHARSET);
	}
}
