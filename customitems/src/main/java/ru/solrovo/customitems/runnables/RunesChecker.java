/*
 * Each run checks every online player's off-hand item. When it is a RUNE, its potion effects are
 * added, and long foreign effects are cleared only when it differs from the rune remembered for
 * that player name. Otherwise, effects over 1000000 ticks are removed.
 */
package ru.solrovo.customitems.runnables;

import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.scheduler.BukkitRunnable;

import ru.solrovo.customitems.CustomItemType;
import ru.solrovo.customitems.CustomItems;
import ru.solrovo.customitems.CustomItemsPlugin;

public class RunesChecker extends BukkitRunnable {
    /**
     * Maps a player name to the last applied rune name; it is compared ignoring case and is not
     * cleared in this class.
     */
    private final HashMap<String, String> items = new HashMap<>();

    /**
     * Проверяет руну в левой руке игрока.
     * Если предмет не является руной (тип не RUNE) - удаляет длительные эффекты.
     *
     * Иначе добавляет эффекты руны, а при смене руны удаляет неактуальные
     * эффекты длительностью больше 100000 тиков.
     */
    @Override
    public void run() {
        Bukkit
                .getOnlinePlayers()
                .forEach(player -> {
                    CustomItems customItem =
                            CustomItemsPlugin
                                    .getPlugin()
                                    .getManager()
                                    .getItem(player.getInventory().getItemInOffHand());
                    if (customItem != null && customItem.getType().equals(CustomItemType.RUNE)) {

                        // A change of rune removes active effects over 100000 ticks that are not
                        // equal to one of the new rune's effects. The same rune just has its
                        // effects added again.
                        if (!items.getOrDefault(player.getName(), "").equalsIgnoreCase(customItem.getName())) {
                            player.getActivePotionEffects().forEach(effect -> {
                                if (!customItem.getEffects().contains(effect) && (effect.getDuration() > 100000)) {
                                    player.removePotionEffect(effect.getType());
                                }
                            });
                            player.addPotionEffects(customItem.getEffects());
                            items.put(player.getName(), customItem.getName());
                        }
                        else {
                            player.addPotionEffects(customItem.getEffects());
                        }
                    } else {
                        // The map is left untouched, so taking off a rune and later equipping the
                        // same one is not treated as a change.
                        player.getActivePotionEffects().forEach(x -> {
                            if ((x.getDuration() > 1000000)) {
                                player.removePotionEffect(x.getType());
                            }
                        });
                    }
                });
    }
}
