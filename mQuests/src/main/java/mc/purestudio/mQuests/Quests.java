/*
 * Plugin entry point: on enable it loads data.yml and the four GUI configs into static fields,
 * reads prefix and colour strings, connects the Vault economy, then registers the commands and the
 * listener. Other classes read these statics directly, so they hold values only after onEnable has
 * run.
 */
package mc.purestudio.mQuests;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class Quests extends JavaPlugin {

    public static Quests inst;
    /**
     * Player quest records: execute.<name> for the active kill quest and realized.<name> for
     * finished quests.
     */
    public static FileConfiguration data;
    public static FileConfiguration mainGui;
    public static FileConfiguration farmerGui;
    public static FileConfiguration kyznecGui;
    public static FileConfiguration alximikGui;
    public static Economy economy;
    public static String prefix;

    /**
     * color and endcolor wrap a quest name in shop refusal messages.
     */
    public static String color;
    public static String endcolor;

    public void onEnable() {
        inst = this;
        Config.init();
        data = Config.get("data.yml");
        mainGui = Config.get("main.yml");
        farmerGui = Config.get("farmer.yml");
        kyznecGui = Config.get("kyznec.yml");
        alximikGui = Config.get("alximik.yml");
        prefix = this.getConfig().getString("prefix");
        color = this.getConfig().getString("color");
        endcolor = this.getConfig().getString("endcolor");
        setupEconomy();
        // Commands and the listener are registered last, once every static they read has been set.
        getCommand("quests").setExecutor(new CommandQuests());
        getCommand("kyznec").setExecutor(new KyznecCmd());
        getCommand("fermer").setExecutor(new FermerCmd());
        getCommand("alximik").setExecutor(new AximikCmd());
        getServer().getPluginManager().registerEvents(new EventListener(), this);
    }


    public enum TypeGUI {
        /**
         * Each constant stores its getter's result when the enum is first used, so TypeGUI must
         * not be touched before onEnable has loaded the configs.
         */
        FARMER(Quests.getFarmerGui()),
        MAIN(Quests.getMainGui()),
        KYZNEC(Quests.getKyznecGui()),
        ALXIMIK(Quests.getAlximikGui());

        private FileConfiguration gui;

        TypeGUI (FileConfiguration gui) {
            this.gui = gui;
        }

        public FileConfiguration get () {
            return gui;
        }
    }

    public static FileConfiguration getMainGui() {
        return mainGui;
    }

    public static FileConfiguration getFarmerGui() { return farmerGui; }
    public static FileConfiguration getKyznecGui() { return kyznecGui; }
    public static FileConfiguration getAlximikGui() { return alximikGui; }

    public static FileConfiguration getCfg () { return inst.getConfig(); }

    public static String getMessage (String s) { return inst.getConfig().getString(s).replace("&", "§"); }
    public static String getMessageGui (TypeGUI gui, String s) { return gui.get().getString(s).replace("&", "§"); }

    /**
     * Leaves economy null when no Vault economy provider is registered, and returns whether one
     * was found.
     */
    private boolean setupEconomy() {
        RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.economy.Economy.class);
        if (economyProvider != null) {
            economy = economyProvider.getProvider();
        }

        return (economy != null);
    }
}
