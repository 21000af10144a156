/*
 * A MessageHandler built with ConfigType.DEFAULT that adds no behaviour of its own.
 */
package me.quanebex.matrix;

/**
 * @see MessageHandler
 */
public class DefaultMessageHandler extends MessageHandler {

    public DefaultMessageHandler() {
        super(ConfigType.DEFAULT);
    }

}
