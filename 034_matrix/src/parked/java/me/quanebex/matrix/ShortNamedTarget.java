package me.quanebex.matrix;

/**
 * Adds setters for the name and code to a Response.
 */
public interface ShortNamedTarget extends MessageBuilder, Response {
    void setName(String name);

    void setCode(short code);
}
