/*
 * Holds a short priority and a name for an entry that also has HeaderMap behaviour; sendMessage
 * sets the name that getName returns.
 */
package me.quanebex.matrix;

public class ConfigEntry extends HeaderMap implements PriorityEntry {
    private short priority;
    private String name;

    @Override
    public short getPriority() {
        return this.priority;
    }

    @Override
    public void setPriority(short priority) {
        this.priority = priority;
    }

    @Override
    public void sendMessage(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return this.name;
    }
}
