package ru.teltelio.JetPotions;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in: keeps the instance and the Vault economy for the other classes, and registers the potion command
 * and the menu listener.
 */
public class Main extends JavaPlugin
{
  public static Main inst;
  public static Economy economy;
  
  public static Main getInstance()
  {
    return inst;
  }
  
  public void onEnable()
  {
    inst = this;
    RegisteredServiceProvider<Economy> provider = getServer().getServicesManager().getRegistration(Economy.class);
    if (provider != null) {
      economy = provider.getProvider();
    }
    getCommand("potion").setExecutor(new CommandPotion());
    getServer().getPluginManager().registerEvents(new EventListener(), this);
  }
}
