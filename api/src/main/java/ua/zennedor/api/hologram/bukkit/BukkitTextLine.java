/*
 * Hologram line drawn as the custom name of an armor stand. The stand is spawned without gravity
 * as an invisible marker, so only its name text shows. Moving, despawning and deleting work the
 * same way as for item lines, and delete goes through the parent.
 */
package ua.zennedor.api.hologram.bukkit;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;

import ua.zennedor.api.hologram.api.TextLine;

public class BukkitTextLine implements TextLine, BukkitHologramLine {

    private final BukkitHologram parent;
    private final ArmorStand armorStand;

    public BukkitTextLine(BukkitHologram parent, Location location, String text) {
        this.parent = parent;
        this.armorStand = (ArmorStand) location.getWorld().spawn(location, ArmorStand.class);
        this.armorStand.setGravity(false);
        this.armorStand.setMarker(true);
        this.armorStand.setVisible(false);
        this.setText(text);
    }

    @Override
    public void moveLine(Location location) {
        this.armorStand.teleport(location);
    }

    @Override
    public void removeLine() {
        this.armorStand.remove();
    }

    @Override
    public void delete() {
        this.parent.removeLine(this);
    }

    @Override
    public String getText() {
        return this.armorStand.getCustomName();
    }

    @Override
    public void setText(String text) {
        // An empty string hides the name tag, so a blank line still takes up a spacing slot
        // without showing anything; text must not be null, since isEmpty is called on it.
        this.armorStand.setCustomNameVisible(!text.isEmpty());
        this.armorStand.setCustomName(text);
    }

    @Override
    public BukkitHologram getParent() {
        return this.parent;
    }
}
