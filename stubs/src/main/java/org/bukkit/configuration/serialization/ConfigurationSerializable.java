// Stand-in for the Bukkit API (org.bukkit.configuration.serialization.ConfigurationSerializable).
package org.bukkit.configuration.serialization;

import java.util.Map;

public interface ConfigurationSerializable {
    Map<String, Object> serialize();
}
