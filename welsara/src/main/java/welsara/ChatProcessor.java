package welsara;

import com.comphenix.protocol.events.PacketEvent;

/**
 * Decides what happens to a chat message a player sends.
 */
interface ChatProcessor {
    void process(PacketEvent event, String message, ChatSender sender);
}
