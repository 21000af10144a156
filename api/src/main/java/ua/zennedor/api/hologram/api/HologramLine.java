/*
 * Common view of a text or item line within a hologram.
 */
package ua.zennedor.api.hologram.api;

public interface HologramLine {

    Hologram getParent();

    void delete();
}
