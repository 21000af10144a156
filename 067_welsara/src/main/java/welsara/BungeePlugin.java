package welsara;

import net.md_5.bungee.api.plugin.Plugin;

/**
 * The plugin as BungeeCord starts it.
 */
abstract class BungeePlugin extends Plugin implements Plugin2 {
}
