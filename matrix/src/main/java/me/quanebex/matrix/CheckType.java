package me.quanebex.matrix;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import me.quanebex.matrix.api.HackType;

import org.bukkit.World;

/**
 * The check families. Each holds the settings the checks file gives it (CheckConfigLoader): whether it runs, the
 * worlds it skips, how its violation level decays and the commands run at violation levels.
 */
public enum CheckType {
    MOVE,
    BLOCK,
    INTERACT,
    KILLAURA,
    VELOCITY,
    PHASE,
    BADPACKETS,
    ELYTRA,
    SCAFFOLD,
    HITBOX,
    VEHICLE,
    DELAY;

    private boolean enabled = true;
    private CheckConfigCallback configCallback;
    private String textValue;
    private int decayThreshold = 30;
    private int decayAmount = 1;
    private Set<String> listValues;
    private Map<Integer, List<String>> commands = Collections.emptyMap();

    /** The flow token the older menu and config classes test: set on a normal run, and nothing changes it. */
    public static String controlToken() {
        return "";
    }

    /** The type a checks-file section names, ignoring case; null for any other name. */
    public static CheckType fromName(String name) {
        for (CheckType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }

    public String getDisplayName() {
        return name();
    }

    public HackType getApiType() {
        return HackType.valueOf(name());
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Enabled, and the world is not one the checks file lists for this type. */
    public boolean isEnabledIn(World world) {
        return enabled && (listValues == null || world == null || !listValues.contains(world.getName()));
    }

    public CheckConfigCallback getConfigCallback() {
        return configCallback;
    }

    public void setConfigCallback(CheckConfigCallback configCallback) {
        this.configCallback = configCallback;
    }

    public void setTextValue(String textValue) {
        this.textValue = textValue;
    }

    public int getDecayThreshold() {
        return decayThreshold;
    }

    public void setDecayThreshold(int decayThreshold) {
        this.decayThreshold = decayThreshold;
    }

    public int getDecayAmount() {
        return decayAmount;
    }

    public void setDecayAmount(int decayAmount) {
        this.decayAmount = decayAmount;
    }

    public Set<String> getListValues() {
        return listValues;
    }

    public void setListValues(Set<String> listValues) {
        this.listValues = listValues;
    }

    /** The commands to run by violation level, lowest level first. */
    public Map<Integer, List<String>> getCommands() {
        return commands;
    }

    public void setCommands(Map<Integer, List<String>> commands) {
        this.commands = new TreeMap<>(commands);
    }
}
