/*
 * Bukkit task that, on each run, decays every counter of every player profile by its check type's
 * decay rate and then recomputes the counter's level from that check type's thresholds. The count
 * is read after the decrement, so the level follows the decayed value.
 */
package me.quanebex.matrix;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.bukkit.scheduler.BukkitRunnable;

public class SessionTicker extends BukkitRunnable {

    private PlayerDataManager manager;

    public SessionTicker(PlayerDataManager manager){
        this.manager = manager;
    }

    @Override
    public void run() {
        Iterator<PlayerSession> sessionIterator = manager.getPlayers().values().iterator();
        while (sessionIterator.hasNext()){
            PlayerSession session = sessionIterator.next();
            Set<Map.Entry<CheckType, PlayerCounter>> counterSet = session.getProfile().getCounters().entrySet();
            for (Map.Entry<CheckType, PlayerCounter> entry : counterSet){
                entry.getValue().decrement(entry.getKey().getDecayRate());
                PlayerCounter value = entry.getValue();
                int cnt = value.getCount();
                boolean flag = false;
                // Every threshold reached by the count sets the level; none reached resets it
                for (Map.Entry<Integer, ?> subEntry : entry.getKey().getLevels().entrySet()){
                    // Thresholds are visited in the map's iteration order and the last one reached
                    // wins; with thresholds 5 and 10 visited in that order, a count of 12 ends at
                    // level 10 and a count of 7 at level 5.
                    if (cnt >= subEntry.getKey()){
                        value.setLevel(subEntry.getKey());
                        flag = true;
                    }
                }
                // A count below every threshold, or a check type with no levels, leaves the
                // counter at level 0.
                if (!flag){
                    value.setLevel(0);
                }
            }
        }
    }
}
