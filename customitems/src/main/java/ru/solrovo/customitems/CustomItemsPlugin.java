/*
 * Serves as the plugin entry point. On enable it stores the static instance, builds the item
 * manager, registers the listener and a set checker that runs every tick, and routes the
 * customitems command through a CommandManager holding the give and reload subcommands. On disable
 * the manager saves the item UUIDs.
 */
package ru.solrovo.customitems;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

import ru.solrovo.customitems.command.CommandGive;
import ru.solrovo.customitems.command.CommandManager;
import ru.solrovo.customitems.command.CommandReload;
import ru.solrovo.customitems.listener.ItemsListener;
import ru.solrovo.customitems.runnables.ComplectChecker;
import ru.solrovo.customitems.utils.Utils;

public class CustomItemsPlugin extends JavaPlugin {

    public CustomItemsManager manager;

    public CommandManager commandManager;

    private static CustomItemsPlugin plugin;

    @Override
    public void onEnable() {
        // This is set first because the listener reaches the manager through getPlugin().
        plugin = this;
        this.reloadConfig();
        this.loadItems();

        this.commandManager = new CommandManager();
        this.commandManager.registerCommand(new CommandGive());
        this.commandManager.registerCommand(new CommandReload());
        getCommand("customitems").setExecutor(this.commandManager);
    }

    @Override
    public void onDisable() {
        manager.disableManager();
    }

    public static CustomItemsPlugin getPlugin() {
        return plugin;
    }

    public CustomItemsManager getManager() {
        return manager;
    }

    /**
     * Overrides JavaPlugin's reload: it reloads the config through Utils and swaps in a new
     * manager, so the item list is rebuilt from the fresh config.
     */
    public void reloadConfig(){
        Utils.reloadConfig();
        manager = new CustomItemsManager();
    }

    public void loadItems(){
        Bukkit.getPluginManager().registerEvents(new ItemsListener(), this);
        // Runs ComplectChecker every tick, starting one tick after this call.
        new ComplectChecker().runTaskTimer(this,1, 1);
    }
}
