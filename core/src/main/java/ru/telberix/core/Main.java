/*
 * Plugin entry point: on enable it records itself as the shared instance, passes itself to Tools,
 * registers the three listeners and binds four command names to their executors.
 */
package ru.telberix.core;

import org.bukkit.Bukkit;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

import ru.telberix.core.Commands.BroadcastCommand;
import ru.telberix.core.Commands.BurnCommand;
import ru.telberix.core.Commands.ServerInfoComand;
import ru.telberix.core.Commands.TpAllCommand;
import ru.telberix.core.Events.HideStream;
import ru.telberix.core.Events.JoinEvent;
import ru.telberix.core.Events.PistonEvents;
import ru.telberix.core.Tools.Tools;

public class Main extends JavaPlugin implements Listener{


	private static Main instance;
	public static Main getInstance() {
		return instance;
	}
	
	public void onEnable() { 
		// Set before anything else so that getInstance returns this plugin to code run during the
		// remaining steps.
		instance = this;
		Tools.setInstance(this);
		Bukkit.getPluginManager().registerEvents(new PistonEvents(), this);
		Bukkit.getPluginManager().registerEvents(new HideStream(), this);
		Bukkit.getPluginManager().registerEvents(new JoinEvent(), this);
		
		// Each name must be declared in the plugin descriptor, since getCommand returns null for
		// an unknown command.
		getCommand("broadcast").setExecutor(new BroadcastCommand());
		getCommand("serverinfo").setExecutor(new ServerInfoComand());
		getCommand("tpall").setExecutor(new TpAllCommand());
		getCommand("burn").setExecutor(new BurnCommand());
		
	}


}
