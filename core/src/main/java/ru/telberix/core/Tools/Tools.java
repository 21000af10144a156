package ru.telberix.core.Tools;

import ru.telberix.core.Main;

/**
 * Keeps the plugin for the helpers and puts the default config into its data folder.
 */
public class Tools {

	private static Main instance;

	public static void setInstance(Main main) {
		instance = main;
		main.saveDefaultConfig();
	}

	public static Main getInstance() {
		return instance;
	}
}
