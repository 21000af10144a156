/*
 * Wraps one YAML file in the plugin's data folder. The constructor and load() both copy the
 * bundled resource of the same name when the file is missing, then read it through YamlLoader, and
 * save() writes the held configuration back. A static helper transforms strings character by
 * character with XOR.
 */
package me.quanebex.matrix;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.YamlConfiguration;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode
public class ConfigFile {
	
	/** Walks the string backwards, XOR-ing the characters alternately with two keys. */
	public static String xorDecode(String string) {
		char[] chars = new char[string.length()];
		int i = string.length() - 1;
		while (i >= 0) {
			// The last character always takes the first key, and the keys alternate from there, so
			// an odd-length string gets the first key at index zero too.
			chars[i] = (char) (string.charAt(i) ^ (5 << 3 ^ (2 ^ 5)));
			i--;
			if (i < 0)
				break;
			chars[i] = (char) (string.charAt(i) ^ ((2 ^ 5) << 3 ^ 1));
			i--;
		}
		return new String(chars);
	}

	private File file;
	private YamlConfiguration config;
	private String name;
	
	public ConfigFile(String name) {
		this.name = name;
		this.file = new File(Matrix.getInstance().getDataFolder(), name);
		if (!file.exists())
			Matrix.getInstance().saveResource(name, false);
		this.config = YamlLoader.load(file);
	}

	public void save() {
		try {
			config.save(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void load() {
		if (!file.exists())
			Matrix.getInstance().saveResource(name, false);
		config = YamlLoader.load(file);
	}
}
