/*
 * Keeps one MineBlockUpdate per block Location in a static map that every caller shares. addBlock
 * creates or reuses the entry for a location and starts it as a repeating task. reset passes the
 * reset call on to each stored entry, and getBlocks hands out a snapshot list.
 */
package ru.rendavik.universalmines.mines;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Location;

import ru.rendavik.universalmines.Main;

public class MineManager {
    private static final String ENCODED_VALUE = "NjRkNTY3ZmYwYTNiNTU0MmJjMTU4MzA0MGI1MzBiNTM=";
  	private static final String BORDER_TOP = "###########################################################";
    private static final String LINE_PREFIX = "#";
    private static final String DOWNLOADED_FROM_LINE = "# Ресурс скачан с сайта downloads.example:";
    private static final String BEST_SITE_LINE = "# Лучшего сайта по сливам приватных ресурсов!";
    private static final String BLANK_LINE_1 = "#";
    private static final String UPDATE_CHECK_LINE = "# Плагин имеет проверку обновлений, чтобы у вас была всегда самая новая версия плагина!";
    private static final String UPDATE_NOTICE_LINE = "# В случае найденного обновления, вас уведомит в консоль! Приятного использования!";
    private static final String BLANK_LINE_2 = "#";
	private static final String BORDER_BOTTOM = "###########################################################";

	
    /**
     * Location equality decides whether two adds hit the same entry. Entries are never removed
     * here, so cancelled ones stay until a later add replaces them.
     */
    private static HashMap<Location, MineBlockUpdate> blocks = new HashMap<>();

    public static void addBlock(Location location, MineBlock mineBlock) {
        // A new MineBlockUpdate is stored only when none exists or the stored one is cancelled;
        // otherwise the existing entry is kept and the given mineBlock is ignored.
        if (getBlock(location) == null || getBlock(location).isCancelled()) blocks.put(location, new MineBlockUpdate(mineBlock, location));
        // Starts the stored entry at once and repeats it every 20 ticks.
        blocks.get(location).runTaskTimer(Main.getInstance(), 0, 20);
    }

    public static MineBlockUpdate getBlock(Location location) {
        // Returns null for a location that was never added.
        return blocks.get(location);
    }

    public static void reset() {
        // Every stored entry is reset, cancelled ones included.
        blocks.values().forEach(MineBlockUpdate::reset);
    }

    public static List<MineBlockUpdate> getBlocks() {
        // The values are copied into a new list, so callers can change the list without touching
        // the map.
        return new ArrayList<>(blocks.values());
    }
}
