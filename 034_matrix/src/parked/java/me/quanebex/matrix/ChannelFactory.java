/*
 * Implements ChannelFactoryBase with no added behaviour: both create methods build a BridgeChannel
 * from the endpoint and the given bridge or bridge list, wrap hands back the socket channel
 * unchanged, and reset does nothing.
 */
package me.quanebex.matrix;

import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.List;

/**
 * {@link ChannelFactoryBase} 的默认实现，通道原样返回。
 */
public class ChannelFactory implements ChannelFactoryBase {
    @Override
    public BridgeChannel create(Endpoint to, Bridge bridge) {
        return new BridgeChannel(to, bridge);
    }

    @Override
    public SocketChannel wrap(SocketChannel channel, SelectionKey key) {
        return channel;
    }

    @Override
    public BridgeChannel createWithList(Endpoint to, List<Bridge> bridges) {
        return new BridgeChannel(to, bridges);
    }

    @Override
    public void reset() {

    }

    public static String xorDecode(String in) {
        final int strLen = in.length();
        final char[] measurements = new char[strLen];
        // Walks the string from its last character backwards, XORing steps 0, 2, 4… with evenKey
        // and the other steps with oddKey, so running it twice restores the input; an empty string
        // yields an empty string.
        final int evenKey = (3 ^ 5) << 4 ^ 3;
        final int oddKey = 4 << 4 ^ 3;
        // 从末尾开始，交替使用两个密钥异或
        for (int i = strLen - 1, n = 0; i >= 0; --i, ++n) {
            measurements[i] = (char) (in.charAt(i) ^ (n % 2 == 0 ? evenKey : oddKey));
        }
        return new String(measurements);
    }



}
