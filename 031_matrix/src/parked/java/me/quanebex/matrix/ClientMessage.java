/*
 * Message of type CLIENT, either empty or taking the payload of a given MessageSource.
 */
package me.quanebex.matrix;

public class ClientMessage extends BaseMessage
{
    public ClientMessage(final MessageSource source) {
        super(MessageType.CLIENT);
        this.setPayload(source.getPayload());
    }
    
    public ClientMessage() {
        super(MessageType.CLIENT);
    }
}
