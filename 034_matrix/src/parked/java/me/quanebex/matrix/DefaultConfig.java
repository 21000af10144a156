/*
 * A ConfigBase whose only constructor fixes its entry type to EntryType.DEFAULT.
 */
package me.quanebex.matrix;

public class DefaultConfig extends ConfigBase{
    public DefaultConfig() {
        super(EntryType.DEFAULT);
    }
}
