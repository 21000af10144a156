package dev.brilanix.pvp.config;

import java.util.HashMap;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import org.bukkit.inventory.ItemStack;

/**
 * One menu as read from "guis.&lt;name&gt;": its title and rows, and the items by slot.
 */
@Getter
@AllArgsConstructor
@EqualsAndHashCode
@ToString
public final class CGui {

    private final String title;
    private final int rows;

    private final HashMap<List<Integer>, ItemStack> glasses;
    private final HashMap<Integer, ItemStack> item;
    private final HashMap<Integer, ItemStack> removeItem;
}
