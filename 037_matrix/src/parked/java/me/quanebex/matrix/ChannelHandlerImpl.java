/*
 * Acts as a pass-through connection handler: encode wraps one header or a list of headers in an
 * EncodedPacket for the given handler, flush does nothing, and wrapChannel hands back the same
 * channel. It also carries a static string transform that XORs characters from the end.
 */
package me.quanebex.matrix;

import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.List;

public class ChannelHandlerImpl implements ConnectionHandler {

	@Override
	public EncodedPacket encode(AbstractHandler channelHandler, Header header) {
		return new EncodedPacket(channelHandler, header);
	}
	
	@Override
	public EncodedPacket encode(AbstractHandler handler, List<Header> headers) {
		return new EncodedPacket(handler, headers);
	}
	
	@Override
	public void flush() {}
	
	@Override
	public SocketChannel wrapChannel(SocketChannel channel, SelectionKey key) {
		return channel;
	}
	
	// XOR-decodes the string from its end, alternating between two keys
	public static String decryptString(String input) {
		int[] flags = Flags.get();
		int key = 5 << 4 ^ 1;
		int key2 = 5 << 3 ^ 4;
		char[] characters = ((String)input).toCharArray();
		int i = characters.length - 1;
		int k = 3 << 3 ^ 5;
		try {
			while (i >= 0) {
				characters[i] = (char)(characters[i--] ^ k);
				// When Flags.get() returned null, continue skips the key2 step, so every character
				// gets only k.
				if (flags == null) {
					continue;
				}
				try {
					// With an odd length the last k step lands on index 0 and i drops below zero,
					// so the loop stops before key2; e.g. length 3 gives k on indexes 2 and 0 and
					// key2 on index 1.
					if (i < 0)
					
						break;  
				} catch (RuntimeException exception) {
					throw rethrow(exception);
				}
				characters[i] = (char)(characters[i--] ^ key2);
			} 
		} catch (RuntimeException exception) {
			throw rethrow(exception);
		} 
		return new String(characters);
	}

	private static RuntimeException rethrow(RuntimeException exception) {
		return exception;
	}
}
