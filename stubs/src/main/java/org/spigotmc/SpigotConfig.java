// Stand-in for Spigot's settings (org.spigotmc.SpigotConfig, spigot.yml): the watchdog's timeout.
package org.spigotmc;

public class SpigotConfig {
    /** Seconds the server may stop ticking before the watchdog reports it (spigot.yml settings.timeout-time). */
    public static int timeoutTime = 60;
}
