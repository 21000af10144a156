package me.quanebex.matrix;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.quanebex.matrix.api.events.PlayerViolationCommandEvent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * A player's violation levels by check type. Reaching a level the checks file gives commands for runs them.
 */
public class ViolationManager {
    private final Map<CheckType, CheckViolation> violations = new ConcurrentHashMap<>();

    public Map<CheckType, CheckViolation> getViolations() {
        return violations;
    }

    public int getViolationLevel(CheckType checkType) {
        CheckViolation violation = checkType == null ? null : violations.get(checkType);
        return violation == null ? 0 : violation.getVl();
    }

    /** Adds one to the type's violation level and gives the new level. */
    public int increment(CheckType checkType) {
        CheckViolation violation = violations.computeIfAbsent(checkType, type -> new CheckViolation());
        violation.setVl(violation.getVl() + 1);
        return violation.getVl();
    }

    public void addViolation(PlayerData playerData, CheckType checkType, int amount, String component, String message) {
        CheckViolation violation = violations.computeIfAbsent(checkType, type -> new CheckViolation());
        int before = violation.getVl();
        violation.setVl(before + amount);
        Player player = playerData.getPlayer();
        if (player == null) {
            return;
        }
        for (Map.Entry<Integer, List<String>> entry : checkType.getCommands().entrySet()) {
            if (before >= entry.getKey() || violation.getVl() < entry.getKey() || entry.getValue() == null) {
                continue;
            }
            for (String command : entry.getValue()) {
                PlayerViolationCommandEvent event = new PlayerViolationCommandEvent(player, checkType.getApiType(), command.replace("%player%", player.getName()));
                Bukkit.getPluginManager().callEvent(event);
                if (!event.isCancelled()) {
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), event.getCommand());
                }
            }
        }
    }
}
