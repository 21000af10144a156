/*
 * Settings base that hands its defaults to the parent and does nothing on update.
 */
package me.quanebex.matrix;

public abstract class SettingsBase extends Settings {
    public SettingsBase(Defaults defaults) {
        super(defaults);
    }

    @Override
    public void onUpdate() throws CodedException2 {
    }
}
