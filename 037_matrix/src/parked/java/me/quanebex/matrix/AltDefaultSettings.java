/*
 * Settings object that passes the ALT_DEFAULT_SETTINGS constant to the AltSettingsBase
 * constructor.
 */
package me.quanebex.matrix;

public class AltDefaultSettings extends AltSettingsBase
{
    public AltDefaultSettings() {
        super(ProtocolConstants.ALT_DEFAULT_SETTINGS);
    }
}
