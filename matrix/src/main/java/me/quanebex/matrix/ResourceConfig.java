/*
 * Keeps one YAML file from the plugin data folder in memory. The constructor and reload first copy
 * the bundled resource of the same name if the file is absent, then parse it, and save writes the
 * config back.
 */
package me.quanebex.matrix;

import java.io.File;
import java.io.IOException;

import lombok.Getter;
import lombok.Setter;
import org.bukkit.configuration.file.YamlConfiguration;

@Getter
@Setter
public class ResourceConfig {
	private File file;
	private String resourceName;
	private YamlConfiguration config;
	
	/**
	 * Changes only the name used to copy the bundled resource; file is not recomputed, so reload
	 * keeps reading the path set in the constructor.
	 */
	public void setResourceName(String name) {
		this.resourceName = name;
	}
	
	public void reload() {
		if(!file.exists()) {
			Matrix.getInstance().saveResource(resourceName, false);
		}

        config = YamlLoader.load(file);
	}
	
	public ResourceConfig(String resourceName) {
		this.resourceName = resourceName;
		
		file = new File(Matrix.getInstance().getDataFolder(), resourceName);
		
		if(!file.exists()) {
			Matrix.getInstance().saveResource(resourceName, false);
		}
        config = YamlLoader.load(file);
	}
	
	public boolean canEqual(Object other) {
		return other instanceof ResourceConfig;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof ResourceConfig)) return false;
		ResourceConfig other = (ResourceConfig) o;
		// Asking the other object through canEqual keeps equality symmetric with subclasses.
		if (!other.canEqual(this)) return false;
		Object thisFile = getFile();
		Object otherFile = other.getFile();
		if (thisFile == null ? otherFile != null : !thisFile.equals(otherFile)) return false;
		Object thisConfig = getConfig();
		Object otherConfig = other.getConfig();
		if (thisConfig == null ? otherConfig != null : !thisConfig.equals(otherConfig)) return false;
		Object thisName = getResourceName();
		Object otherName = other.getResourceName();
		return thisName == null ? otherName == null : thisName.equals(otherName);
	}
	
	@Override
	public int hashCode() {
		int result = 1;
		Object thisFile = getFile();
		// Hashes the same three fields equals compares, with 43 for null, so equal objects share a
		// hash.
		result = result * 59 + (thisFile == null ? 43 : thisFile.hashCode());
		Object thisConfig = getConfig();
		result = result * 59 + (thisConfig == null ? 43 : thisConfig.hashCode());
		Object thisName = getResourceName();
		result = result * 59 + (thisName == null ? 43 : thisName.hashCode());
		return result;
	}
	
	public void save() {
		try {
			config.save(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
