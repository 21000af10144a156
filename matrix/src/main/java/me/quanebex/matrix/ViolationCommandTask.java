package me.quanebex.matrix;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.bukkit.scheduler.BukkitRunnable;

public class ViolationCommandTask extends BukkitRunnable {
    private final PlayerDataManager playerDataManager;

    public ViolationCommandTask(PlayerDataManager playerDataManager) {
        this.playerDataManager = playerDataManager;
    }


    @Override
    public void run() {
        for (PlayerData playerData : playerDataManager.getPlayerDataMap().values()) {
            ViolationManager violationManager = playerData.getViolationManager();
            for (Map.Entry<CheckType, CheckViolation> entry : violationManager.getViolations().entrySet()) {
                // Decay is applied before the VL is read, so thresholds are compared against the
                // decayed value.
                entry.getValue().decay(entry.getKey().getDecayAmount());
                CheckViolation violation = entry.getValue();
                int vl = violation.getVl();
                // Every threshold reached by the current VL is recorded as the command level
                for(Iterator commandIterator = entry.getKey().getCommands().entrySet().iterator(); commandIterator.hasNext(); ) {
                    Map.Entry<Integer, List<String>> command = (Map.Entry)commandIterator.next();
                    if (vl >= ((Integer)command.getKey()).intValue()) {
                        // Several thresholds can match; the command level ends at whichever matching key
                        // comes last in the map's iteration order, which is the highest only if
                        // the map is sorted ascending.
                        violation.setCommandLevel(command.getKey().intValue());
                    }
                }
                // A check with no commands records command level zero; the VL itself keeps accumulating.
                if (entry.getKey().getCommands().isEmpty()) {
                    violation.setCommandLevel(0);
                }
            }
        }
    }
}
