/*
 * Keeps one Channel per name, created on the first lookup and given the hub's shared message queue
 * and the current closed flag.
 */
package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public class MessageHub implements Registry {
    public final Map<String, Channel> channels = new HashMap<>();
    public final LinkedBlockingQueue<Message> messageQueue = new LinkedBlockingQueue<>();
    public boolean closed = false;

    @Override
    public synchronized ChannelHandle lookup(String name) {
        // Synchronized, so concurrent lookups of a new name create and store only one Channel.
        Channel intSingleton = channels.get(name);
        if (intSingleton == null) {
            intSingleton = new Channel(name, messageQueue, closed);
            channels.put(name, intSingleton);
        }
        return intSingleton;
    }

    @Override
    public void close() {
        this.closed = true;
    }

    @Override
    public List<String> getChannelNames() {
        // Returns a new list, so callers cannot alter the map through it.
        return new ArrayList<>(channels.keySet());
    }

    @Override
    public List<Channel> getChannels() {
        return new ArrayList<>(channels.values());
    }

    @Override
    public LinkedBlockingQueue<Message> getMessageQueue() {
        return this.messageQueue;
    }

    public void clear() {
        // Once the map is cleared, a later lookup of any name builds a fresh Channel.
        this.channels.clear();
        this.messageQueue.clear();
    }
}
