package ua.zennedor.api.hologram.api;

import org.bukkit.entity.Player;

/**
 * Callback for clicks on a hologram line.
 */
public interface TouchHandler {

    /**
     * Called when a player cliks hologram line
     *
     * @param player    игрок, нажавший на строку
     * @param touchType тип клика
     */
    void onTouch(Player player, TouchType touchType);

    enum TouchType {
        RIGHT_CLICK,
        LEFT_CLICK
    }
}
