/*
 * Settings source that also reports a label and a short level.
 */
package me.quanebex.matrix;

public interface Messenger extends SettingsSource {
    String getLabel();
    short getLevel();
}
