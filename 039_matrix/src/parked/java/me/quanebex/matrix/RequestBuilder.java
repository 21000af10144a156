/*
 * A Request that is also a MessageBuilder and can have its target changed.
 */
package me.quanebex.matrix;

public interface RequestBuilder extends MessageBuilder, Request {
    void setTarget(String target);
}
