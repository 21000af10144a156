/*
 * Plugin entry point that, on enable, stores itself and the Vault economy and chat providers in
 * static fields, creates the menu and scoreboard managers, and registers an outgoing plugin
 * channel. On disable it clears those statics again. Other code reads them through the static
 * getters, which return null before enable, after disable, or when no provider is registered.
 */
package ua.zennedor.api;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

import ua.zennedor.api.menu.MenuManager;
import ua.zennedor.api.scoreboard.ScoreboardManager;

public class Init extends JavaPlugin {

    private static Plugin plugin;
    private static Economy vaultEconomy;
    private static Chat vaultChat;

    @Override
    public void onEnable() {
        plugin = this;
        // A missing registration leaves the field null rather than failing, so the plugin still
        // enables without an economy or chat provider.
        RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(Economy.class);
        if (economyProvider != null) {
            vaultEconomy = economyProvider.getProvider();
            getLogger().info("Vault economy loaded!");
        }
        RegisteredServiceProvider<Chat> chatProvider = getServer().getServicesManager().getRegistration(Chat.class);
        if (chatProvider != null) {
            vaultChat = chatProvider.getProvider();
            getLogger().info("Vault chat loaded!");
        }
        new MenuManager(this);
        new ScoreboardManager(this);
        getServer().getMessenger().registerOutgoingPluginChannel(this, "BungeeCord");
    }

    @Override
    public void onDisable() {
        plugin = null;
        vaultEconomy = null;
        vaultChat = null;
    }

    public static Plugin getPlugin() {
        return plugin;
    }

    public static Economy getVaultEconomy() {
        return vaultEconomy;
    }

    public static Chat getVaultChat() {
        return vaultChat;
    }
}
