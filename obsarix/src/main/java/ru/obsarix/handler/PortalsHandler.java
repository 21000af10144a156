/*
 * Sends players leaving the configured work world through a nether or end portal to fixed points
 * in the configured nether and end worlds, reading world names from the plugin config on every
 * event.
 */
package ru.obsarix.handler;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

import ru.obsarix.main.MainPortals;

public class PortalsHandler implements Listener {

    @EventHandler
    public void enterPortal(PlayerPortalEvent e){
        // If the work world is not loaded, equals(null) is false and no portal is redirected.
        if (e.getPlayer().getWorld().equals(Bukkit.getWorld(MainPortals.getInstance().getConfig().getString("world-work-portals")))){
            if (e.getCause().equals(PlayerTeleportEvent.TeleportCause.NETHER_PORTAL)){
                // The portal's destination becomes 0, 32, 0 in "world-nether"; a missing world name leaves
                // the location's world null.
                e.setTo(new Location(Bukkit.getWorld(MainPortals.getInstance().getConfig().getString("world-nether")),0, 32, 0));
            }
            // Any other teleport cause keeps the server's destination.
            if (e.getCause().equals(PlayerTeleportEvent.TeleportCause.END_PORTAL)){
                e.setTo(new Location(Bukkit.getWorld(MainPortals.getInstance().getConfig().getString("world-end")),0, 69, 0));
            }
        }
    }
}
