/*
 * A SettingsBase preset with Defaults.STANDARD, built with no arguments.
 */
package me.quanebex.matrix;

public class DefaultSettings extends SettingsBase {
   public DefaultSettings() {
      super(Defaults.STANDARD);
   }
}
