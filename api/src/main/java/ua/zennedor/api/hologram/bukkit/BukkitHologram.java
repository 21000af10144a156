/*
 * Stacks hologram lines down from a base location, each one 0.25 blocks below the one before it.
 * The order of the list sets each line's offset. Adding a line spawns it at the offset for the
 * current list size. Removing a line takes it out of the list, despawns its entity and calls
 * setLocation to re-space the lines that remain. A line's own delete calls back into removeLine
 * here, so both paths keep the list and the spacing in step.
 */
package ua.zennedor.api.hologram.bukkit;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

import ua.zennedor.api.hologram.api.Hologram;
import ua.zennedor.api.hologram.api.HologramLine;
import ua.zennedor.api.hologram.api.ItemLine;
import ua.zennedor.api.hologram.api.TextLine;

public class BukkitHologram implements Hologram {

    private Location location;
    private final List<BukkitHologramLine> lines = Lists.newArrayList();

    public BukkitHologram(Location location) {
        this.location = location;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public void setLocation(Location location) {
        this.location = location.clone();
        // Line i sits 0.25*i below the base; for example the third line (i = 2) is placed 0.5
        // blocks down.
        for (int i = 0; i < lines.size(); i++) {
            lines.get(i).moveLine(location.clone()
                    .add(0, -0.25 * i, 0)
            );
        }
    }

    @Override
    public Collection<HologramLine> getLines() {
        // The list is copied before it is wrapped, so callers get a snapshot that later adds or
        // removes do not change.
        return Collections.unmodifiableCollection(new ArrayList<>(this.lines));
    }

    @Override
    public HologramLine getLine(int index) {
        return lines.get(index);
    }

    @Override
    public TextLine addTextLine(String text) {
        BukkitTextLine textLine = new BukkitTextLine(
                this,
                this.location.clone().add(0, -0.25 * lines.size(), 0),
                text
        );
        this.lines.add(textLine);
        return textLine;
    }

    @Override
    public ItemLine addItemLine(ItemStack itemStack) {
        BukkitItemLine itemLine = new BukkitItemLine(
                this,
                this.location.clone().add(0, -0.25 * lines.size(), 0),
                itemStack
        );
        this.lines.add(itemLine);
        return itemLine;
    }

    @Override
    public HologramLine removeLine(int index) {
        BukkitHologramLine line = this.lines.get(index);
        this.removeLine(line);
        return line;
    }

    public void removeLine(BukkitHologramLine line) {
        this.lines.remove(line);
        line.removeLine();
        this.setLocation(this.location);
    }

    @Override
    public void delete() {
        this.lines.forEach(BukkitHologramLine::removeLine);
        this.lines.clear();
    }

    public static Hologram create(Location location) {
        return new BukkitHologram(location);
    }
}
