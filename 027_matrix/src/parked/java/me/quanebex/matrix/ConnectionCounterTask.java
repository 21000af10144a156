package me.quanebex.matrix;

import java.util.Iterator;
import java.util.Map;

import org.bukkit.scheduler.BukkitRunnable;

public class ConnectionCounterTask extends BukkitRunnable {

	private ConnectionManager manager;
	
	public ConnectionCounterTask(ConnectionManager manager) {
		this.manager = manager;
	}
	
	@Override
	public void run() {
		for(PlayerSession session : manager.getSessions().values()) {
			Iterator<Map.Entry<StringPool, UserToken>> iterator = session.getTokenStore().getEntries().entrySet().iterator();
		    while (iterator.hasNext()) {
		        Map.Entry<StringPool, UserToken> entry = iterator.next();
		        entry.getValue().setCurrentValue(entry.getKey().getCurrentValue());
		        UserToken value = entry.getValue();
		        int max = value.getCurrentValue();
		        boolean isOverMax = false;
		        // every threshold reached by the current value is applied; the last one reached wins
		        Iterator<Map.Entry<Integer, Long>> thresholdIterator = entry.getKey().getThresholds().entrySet().iterator();
		        while (thresholdIterator.hasNext()) {
		            Map.Entry<Integer, Long> entry1 = thresholdIterator.next();
		            if (max >= entry1.getKey()) {
		                value.setLevel(entry1.getKey());
		                isOverMax = true;
		            }
		        }
		        if (!isOverMax) {
		            value.setLevel(0);
		        }
		    }
		}
	}
	
}
