package dev.brilanix.pvp;

import dev.brilanix.pvp.config.Config;

import lombok.Getter;

import org.bukkit.plugin.java.JavaPlugin;

public final class BrilanixPvP extends JavaPlugin {

    @Getter
    private static BrilanixPvP instance;

    @Getter
    private Config pluginConfig;

    @Override
    public void onEnable() {
        instance = this;
        saveDefaultConfig();
        this.pluginConfig = new Config();
    }
}
