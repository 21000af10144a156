/*
 * Settings object that passes DEFAULT_SETTINGS to the SettingsBase constructor.
 */
package me.quanebex.matrix;

public class DefaultSettings extends SettingsBase
{
    public DefaultSettings() {
        super(ProtocolConstants.DEFAULT_SETTINGS);
    }
}
