/*
 * Measures the gaps between a player's non-movement packets that PacketFilter accepts, then after
 * 100 gaps stores their mean distance from 50 ms in the holder's clickAverage and starts a new
 * batch.
 */
package me.quanebex.matrix;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;

import java.util.ArrayList;
import java.util.List;

public class ClickIntervalCheck extends Guard {
	private long lastClickTime;
	private List<Long> intervals = new ArrayList<>(120);
	
	@Override
	public boolean onPacket(PacketType type, PacketContainer packet) {
		if(PacketFilter.accepts(type) && type != PacketType.Play.Client.FLYING) {
			recordClick();
		}
		return false;
	}
	
	public ClickIntervalCheck(CheckConfig config) {
		super(config);
		setCheck(Checks.CLICK_INTERVAL);
	}
	
	private void recordClick() {
		final long interval = System.currentTimeMillis() - lastClickTime;
		// A gap over one second, including the first packet after construction when lastClickTime
		// is zero, only restarts the timer and is not recorded.
		if(interval > 1000) {
			lastClickTime = System.currentTimeMillis();
			return;
		}
		
		intervals.add(interval);
		
		if(intervals.size() >= 100) {
			updateAverage();
			
			// Clear old data
			intervals.clear();
		}
		
		lastClickTime = System.currentTimeMillis();
	}
	
	private void updateAverage() {
		double average = 0;
		for(long interval : intervals) {
			// Each gap counts by its distance from 50 ms: gaps of 40 and 65 give 10 and 15,
			// averaging 12.5.
			average += Math.abs(interval - 50);
		}
		
		average = average / intervals.size();
		
		// Update average value
		getHolder().clickAverage = average;
	}
	
}
