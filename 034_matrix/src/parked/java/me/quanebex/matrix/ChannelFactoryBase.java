package me.quanebex.matrix;

import java.io.IOException;
import java.nio.channels.ByteChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.List;

/**
 * 通道工厂接口。
 */
public interface ChannelFactoryBase extends Factory {
    /**
     * 创建单 Bridge 通道。
     *
     * @param to 目标
     * @param bridge 单个 Bridge
     * @return 通道
     */
    BridgeChannel create(Endpoint to, Bridge bridge);

    /**
     * 创建多 Bridge 通道。
     *
     * @param to 目标
     * @param bridges Bridge 列表
     * @return 通道
     */
    BridgeChannel createWithList(Endpoint to, List<Bridge> bridges);

    /**
     * 重置工厂状态。
     */
    void reset();

    /**
     * Implementations may return the given channel itself. The wider ByteChannel return type
     * allows a wrapped replacement.
     */
    ByteChannel wrap(SocketChannel ch, SelectionKey key) throws IOException;

}
