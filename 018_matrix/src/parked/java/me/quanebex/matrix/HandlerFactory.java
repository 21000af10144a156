package me.quanebex.matrix;

import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.List;

public class HandlerFactory implements HandlerFactoryApi {

    @Override
    public void init() {
    }

    @Override
    public SocketChannel wrapChannel(SocketChannel socketChannel, SelectionKey selectionKey) {
        return socketChannel;
    }

    @Override
    public HandlerSession createSession(AbstractHandler handler, SessionInfo info) {
        return new HandlerSession(handler, info);
    }

    @Override
    public Session createHandlers(final AbstractHandler handler, final List list) {
        return createSessionList(handler, list);
    }

    @Override
    public HandlerSession createSessionList(final AbstractHandler handler, final List<SessionInfo> sessions) {
        return new HandlerSession(handler, sessions);
    }

    public static String decryptString(String encrypted) {
        String[] table = StringTable.table();
        char[] chars = encrypted.toCharArray();
        // decoded from the end; the two keys alternate only while the table is present
        for(int i = chars.length - 1; i >= 0; i--) {
            chars[i] ^= (3 << 3) ^ (2 ^ 5);
            if(table == null) continue;
            i--;
            if(i < 0) break;
            chars[i] ^= (5 << 4) ^ 1;
        }

        return new String(chars);
    }
}
