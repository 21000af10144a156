package me.quanebex.matrix;

import java.util.Iterator;
import java.util.Map;

import org.bukkit.scheduler.BukkitRunnable;

/**
 * Periodic task that decays every player's violation counters and recomputes their action level.
 */
public class ViolationDecayTask extends BukkitRunnable {

    private PlayerRegistry registry;

    public ViolationDecayTask(PlayerRegistry registry){
        this.registry = registry;
    }

    @Override
    public void run() {
        // 遍历每个玩家
        for(PlayerData playerData : registry.getPlayers().values()) {
            ViolationManager violationManager = playerData.getViolationManager();
            // 遍历每种hack
            Iterator<Map.Entry<ArrayHolder , ViolationCounter>> vlDecayIterator = violationManager.getCounters().entrySet().iterator();
            while(vlDecayIterator.hasNext()){
                Map.Entry<ArrayHolder , ViolationCounter> entry = vlDecayIterator.next();
                ViolationCounter violationCounter = entry.getValue();
                // Decay runs before the count is read, so the action level reflects the decayed
                // value.
                violationCounter.decay(entry.getKey().getDecay());
                int vl = violationCounter.getViolations();
                // 遍历每个action
                boolean hasEntry = false;
                Iterator<? extends Map.Entry<Integer , ?>> actionIterator = entry.getKey().getActions().entrySet().iterator();
                // Every threshold at or below vl is applied in map iteration order, so the last
                // matching key sets the level.
                while(actionIterator.hasNext()){
                    Map.Entry<Integer , ?> actionEntry = actionIterator.next();
                    if(vl >= actionEntry.getKey()){
                        hasEntry = true;
                        violationCounter.setActionLevel(actionEntry.getKey());
                    }
                }
                // When no threshold is reached, the level resets to 0.
                if(!hasEntry)
                    violationCounter.setActionLevel(0);
            }
        }
    }
}
