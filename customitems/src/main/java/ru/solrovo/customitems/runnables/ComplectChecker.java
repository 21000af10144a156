/*
 * Each run goes over every online player, looks up custom items for the four armor slots and the
 * off hand, and adds or strips potion effects to match what is worn. Armor counts only when all
 * four pieces are COMPLECT items sharing one set name, and the off-hand item counts only when it
 * is a RUNE; otherwise those slots are treated as empty. getState turns what remains into one of
 * three states. The items and runes maps remember, per player name, which set and rune were last
 * applied, so long-lasting foreign effects are cleared only when that choice changes.
 */
package ru.solrovo.customitems.runnables;

import com.google.common.collect.ImmutableList;

import java.util.HashMap;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.scheduler.BukkitRunnable;

import ru.solrovo.customitems.CustomItemType;
import ru.solrovo.customitems.CustomItems;
import ru.solrovo.customitems.CustomItemsPlugin;

/**
 * All the work happens in run; the two maps are the only state and they carry over from one run to
 * the next.
 */
public class ComplectChecker extends BukkitRunnable {
    /**
     * Maps a player name to the names of the last applied set in helmet, chestplate, leggings,
     * boots order; it is compared with List.equals, so both order and case matter.
     */
    private final HashMap<String, List<String>> items = new HashMap<>();
    /**
     * Maps a player name to the name of the last applied rune; it is compared ignoring case.
     */
    private final HashMap<String, String> runes = new HashMap<>();

    /**
     * Проверяет надетые игроком вещи и руну в левой руке.
     * Сортирует вещи по типам.
     *
     * В соответствии с полученным состоянием добавляет эффекты вещей или удаляет неактуальные
     * длительные эффекты (длительностью больше 100000 или 1000000 тиков).
     */
    @Override
    public void run() {
        Bukkit.getOnlinePlayers().forEach(player -> {

            // A null result means the slot holds no known custom item, and everything below treats
            // null as an empty slot.
            CustomItems helmet = CustomItemsPlugin.getPlugin().getManager().getItem(player.getInventory().getHelmet());
            CustomItems chestplate = CustomItemsPlugin.getPlugin().getManager().getItem(player.getInventory().getChestplate());
            CustomItems leggins = CustomItemsPlugin.getPlugin().getManager().getItem(player.getInventory().getLeggings());
            CustomItems boots = CustomItemsPlugin.getPlugin().getManager().getItem(player.getInventory().getBoots());
            CustomItems rune = CustomItemsPlugin.getPlugin().getManager().getItem(player.getInventory().getItemInOffHand());

            // Clearing all four together keeps the pieces either all null or all non-null, so
            // getState never sees a partial set; for example, three matching pieces and a plain
            // helmet leave all four null.
            if (!isComplect(helmet, chestplate, leggins, boots)) {
                if (helmet != null) helmet = null;
                if (chestplate != null) chestplate = null;
                if (leggins != null) leggins = null;
                if (boots != null) boots = null;
            }

            // A non-rune off-hand item is dropped here so it cannot reach the rune branches.
            if (!isRune(rune)) {
                if (rune != null) rune = null;
            }

            // --- Далее в соответствии с типами вещей добавляем и убираем соответствующие им эффекты --- //
            ComplectChecker.ComplectState state = getState(rune, helmet, chestplate, leggins, boots);
            // A null state means neither a full set nor a rune is worn, and the final else handles
            // that case.
            if (state != null) {
                if (state.equals(ComplectState.RUNE)) {
                    // Effects are cleared only when the rune changes; otherwise the rune's effects
                    // are simply added again on each run.
                    if (!runes.getOrDefault(player.getName(), "").equalsIgnoreCase(rune.getName())) {
                        // contains compares whole PotionEffect objects with equals, not only their
                        // type. Any active effect over 100000 ticks that is not equal to one of
                        // the rune's effects is removed by its type.
                        for (PotionEffect effect : player.getActivePotionEffects()) if (!rune.getEffects().contains(effect) && effect.getDuration() > 100000)
                            player.removePotionEffect(effect.getType());
                        player.addPotionEffects(rune.getEffects());
                        // Remembering the name sends the next run with the same rune down the else
                        // path.
                        runes.put(player.getName(), rune.getName());
                    } else
                        player.addPotionEffects(rune.getEffects());
                }

                if (state.equals(ComplectState.COMPLECT)) {
                    // Holds the names in slot order; this list is both the comparison key and the
                    // value stored in items.
                    List<String> armor = ImmutableList.of(helmet.getName(), chestplate.getName(), leggins.getName(), boots.getName());
                    // A player with no entry is compared against an empty list, so the first full
                    // set always counts as new.
                    if (!items.getOrDefault(player.getName(), ImmutableList.of()).equals(armor)) {
                        // Each name is looked up again with getItem. For each active effect, every
                        // piece is checked in turn: the effect is removed if that piece does not
                        // list it and its duration is over 100000, and after each check that
                        // piece's effects are added. With two active effects, the four pieces'
                        // effects are added eight times.
                        player.getActivePotionEffects().forEach(effect -> armor.stream()
                                .map(x -> CustomItemsPlugin.getPlugin().getManager().getItem(x))
                                .forEach(customItem -> {
                            if (!customItem.getEffects().contains(effect) && (effect.getDuration() > 100000))
                            player.removePotionEffect(effect.getType());
                            player.addPotionEffects(customItem.getEffects());
                        }));
                        // The set is stored after the loop, so the next run with the same pieces
                        // only re-adds effects.
                        items.put(player.getName(), armor);
                    } else
                        armor.stream().map(x -> CustomItemsPlugin.getPlugin().getManager().getItem(x))
                                .forEach(customItem -> player.addPotionEffects(customItem.getEffects()));
                }

                if (state.equals(ComplectState.COMPLECT_AND_RUNE)) {
                    // s records which of the rune and the set changed since they were last
                    // applied. If neither changed, s keeps its start value, none of the three
                    // blocks below runs, and no effects are added this run.
                    String s = "";

                    // Both the rune and the set differ from the remembered ones.
                    if (!runes.getOrDefault(player.getName(), "").equalsIgnoreCase(rune.getName()) &&
                            !items.getOrDefault(player.getName(), ImmutableList.of()).equals(
                                    ImmutableList.of(helmet.getName(), chestplate.getName(), leggins.getName(), boots.getName())
                            )
                    ) s = "RUNE_AND_COMPLECT_NEW";

                    // The rune is the same but the set differs.
                    if (runes.getOrDefault(player.getName(), "").equalsIgnoreCase(rune.getName()) &&
                            !items.getOrDefault(player.getName(), ImmutableList.of()).equals(
                                    ImmutableList.of(helmet.getName(), chestplate.getName(), leggins.getName(), boots.getName())
                            )
                    ) s = "NEW_COMPLECT";

                    // The rune differs but the set is the same. The three conditions exclude each
                    // other, so at most one assignment happens.
                    if (!runes.getOrDefault(player.getName(), "").equalsIgnoreCase(rune.getName()) &&
                            items.getOrDefault(player.getName(), ImmutableList.of()).equals(
                                    ImmutableList.of(helmet.getName(), chestplate.getName(), leggins.getName(), boots.getName())
                            )
                    ) s = "NEW_RUNE";

                    // Effects over 1000000 ticks that neither the rune nor any piece grants are
                    // removed here. Then the rune's and all four pieces' effects are added and both maps are updated.
                    if (s.equalsIgnoreCase("RUNE_AND_COMPLECT_NEW")) {
                        for (PotionEffect effect : player.getActivePotionEffects()) if (!rune.getEffects().contains(effect) && !helmet.getEffects().contains(effect) &&
                                    !chestplate.getEffects().contains(effect) && !leggins.getEffects().contains(effect) &&
                                        !boots.getEffects().contains(effect) && effect.getDuration() > 1000000)
                            player.removePotionEffect(effect.getType());
                        player.addPotionEffects(rune.getEffects());
                        ImmutableList.of(helmet, chestplate, leggins, boots).stream()
                                .map(CustomItems::getEffects).forEach(player::addPotionEffects);
                        // Both maps are updated here, so the next run with unchanged items leaves
                        // s unset.
                        runes.put(player.getName(), rune.getName());
                        items.put(player.getName(), ImmutableList.of(helmet.getName(), chestplate.getName(), leggins.getName(), boots.getName()));
                    }

                    // When the set changes, effects outside all four pieces are removed, and then
                    // the rune's and all four pieces' effects are added and the set is remembered.
                    if (s.equalsIgnoreCase("NEW_COMPLECT")) {
                        for (PotionEffect effect : player.getActivePotionEffects()) if (!helmet.getEffects().contains(effect) && !chestplate.getEffects().contains(effect) &&
                                !leggins.getEffects().contains(effect) && !boots.getEffects().contains(effect) && effect.getDuration() > 1000000)
                            player.removePotionEffect(effect.getType());
                        // The removal above checks only the pieces, so a rune effect cleared there
                        // is restored by this add in the same run.
                        player.addPotionEffects(rune.getEffects());
                        ImmutableList.of(helmet, chestplate, leggins, boots).stream()
                                .map(CustomItems::getEffects).forEach(player::addPotionEffects);
                        // runes is left alone here because the rune has not changed.
                        items.put(player.getName(), ImmutableList.of(helmet.getName(), chestplate.getName(), leggins.getName(), boots.getName()));
                    }

                    // When the rune changes, effects outside the rune are removed, and then the
                    // effects of the rune and all four pieces are added and the rune is remembered.
                    if (s.equalsIgnoreCase("NEW_RUNE")) {
                        // Only the rune's list is checked, so an effect over 1000000 ticks that
                        // only a piece grants is removed and then restored by the adds below.
                        for (PotionEffect effect : player.getActivePotionEffects()) if (!rune.getEffects().contains(effect) && (effect.getDuration() > 1000000))
                            player.removePotionEffect(effect.getType());
                        player.addPotionEffects(rune.getEffects());
                        ImmutableList.of(helmet, chestplate, leggins, boots).stream()
                                .map(CustomItems::getEffects).forEach(player::addPotionEffects);
                        runes.put(player.getName(), rune.getName());
                    }
                }
            } else
                // --- Если ни одно из вышеуказанных состояний не подходит игроку, убираем все эффекты длительностью больше 1000000 тиков --- //
                player.getActivePotionEffects().forEach(x -> {
                    // Only effects over 1000000 ticks are removed, so shorter effects stay. The
                    // maps are not touched, so putting the same items back on later does not count
                    // as a change.
                    if ((x.getDuration() > 1000000))
                        player.removePotionEffect(x.getType());
                });
        });
    }

    // --- Ниже представлен ряд проверок, которые помогают определить состояния игрока и дают понять какие эффекты ему нужно выдать / удалить --- //
    private boolean isComplect(CustomItems helmet, CustomItems chestplate, CustomItems leggins, CustomItems boots) {
        // A missing piece fails here first, so the later getType and getComplectName calls never
        // see null.
        if (helmet == null) return false;
        if (chestplate == null) return false;
        if (leggins == null) return false;
        if (boots == null) return false;

        // A piece of any other CustomItemType fails the check.
        if (!helmet.getType().equals(CustomItemType.COMPLECT)) return false;
        if (!chestplate.getType().equals(CustomItemType.COMPLECT)) return false;
        if (!leggins.getType().equals(CustomItemType.COMPLECT)) return false;
        if (!boots.getType().equals(CustomItemType.COMPLECT)) return false;

        // Null set names are rejected before equalsIgnoreCase could be called on them.
        if (helmet.getComplectName() == null) return false;
        if (chestplate.getComplectName() == null) return false;
        if (leggins.getComplectName() == null) return false;
        if (boots.getComplectName() == null) return false;

        // The chain of comparisons ties all four names together ignoring case; for example,
        // "Knight" and "knight" match.
        if (!helmet.getComplectName().equalsIgnoreCase(chestplate.getComplectName())) return false;
        if (!chestplate.getComplectName().equalsIgnoreCase(leggins.getComplectName())) return false;
        if (!leggins.getComplectName().equalsIgnoreCase(boots.getComplectName())) return false;
        if (!boots.getComplectName().equalsIgnoreCase(helmet.getComplectName())) return false;

        return true;
    }

    private boolean isRune(CustomItems rune) {
        // A null item is not a rune, which lets the caller set anything else to null.
        return (rune != null && rune.getType().equals(CustomItemType.RUNE));
    }

    /**
     * The checks run in order: all five present, a set without a rune, then a rune without any
     * piece. Every other mix, including nothing worn, gives null. Given the caller, the pieces
     * arrive either all null or all non-null.
     */
    private ComplectChecker.ComplectState getState(CustomItems rune, CustomItems helmet, CustomItems chestplate, CustomItems leggins, CustomItems boots) {
        if (rune != null && helmet != null && chestplate != null && leggins != null && boots != null)
            return ComplectState.COMPLECT_AND_RUNE;
        else if (rune == null && helmet != null && chestplate != null && leggins != null && boots != null)
            return ComplectState.COMPLECT;
        else if (rune != null && helmet == null && chestplate == null && leggins == null && boots == null)
            return ComplectState.RUNE;
        else return null;
    }

    /**
     * Records whether the player currently has a rune, a full set, or both.
     */
    private enum ComplectState {
        COMPLECT,
        RUNE,
        COMPLECT_AND_RUNE
    }
}
