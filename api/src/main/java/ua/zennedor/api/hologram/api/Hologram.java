package ua.zennedor.api.hologram.api;

import java.util.Collection;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

/**
 * A stack of lines placed downward from the hologram location, one line per entity. Indices follow
 * insertion order; removing a line shifts later indices down.
 */
public interface Hologram {

    /**
     * @return Клон местоположения голограммы в мире
     */
    Location getLocation();

    /**
     * @param location нужное местоположение голограммы
     */
    void setLocation(Location location);

    /**
     * @return Неизменяемая коллекция всех строк голограммы
     */
    Collection<HologramLine> getLines();

    /**
     * @param index индекс строки для получения
     * @return Строка по заданному индексу
     */
    HologramLine getLine(int index);

    /**
     * @param text текст теовой строки
     * @return Новая созданная строка
     */
    TextLine addTextLine(String text);

    /**
     * @param itemStack новый предмет для строки
     * @return Новая созданная строка
     */
    ItemLine addItemLine(ItemStack itemStack);

    /**
     * @param index индекс строки для удаления
     * @return Удаленная строка
     */
    HologramLine removeLine(int index);

    /**
     * Удалеят голограмму
     */
    void delete();
}
