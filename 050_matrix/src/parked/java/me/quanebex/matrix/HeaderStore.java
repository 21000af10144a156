/*
 * Extends SettingsSource with operations to write key-value string entries and raw byte arrays.
 */
package me.quanebex.matrix;

public interface HeaderStore extends SettingsSource {
    void writeEntry(String key, String value);

    void writeBytes(byte[] bytes);
}
