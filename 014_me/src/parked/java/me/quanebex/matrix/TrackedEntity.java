/*
 * Tracks one living entity through a weak reference and keeps its most recent timestamped
 * locations, up to 20, in a queue. setEntity clears the history and count whenever a different
 * entity is assigned; recordPosition appends a sample, and getPositionsSince filters the samples
 * by time. Each method first reads Guard.token(), and a non-null token makes them skip their work.
 */
package me.quanebex.matrix;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import org.bukkit.entity.LivingEntity;

public class TrackedEntity {
	/**
	 * Weak, so the tracker does not keep the entity loaded; get() returns null once it is
	 * collected.
	 */
	private WeakReference<LivingEntity> entityRef;
	private final Queue<TrackedPosition> history = new ArrayDeque<>();
	private int sampleCount ;

	public void setEntity(LivingEntity be){
		final String token = Guard.token();
		final LivingEntity current = this.getEntity();
		if (token == null && current == null || !current.equals(be)) {
			reset();
			entityRef = new WeakReference<>(be);
		}
	}

	public void recordPosition(){
		final String token = Guard.token();
		final LivingEntity tracking = getEntity();
		// Returns when the token is non-null, or when it is null and no entity is tracked, so
		// sampling happens only with a null token and a live entity.
		if (token == null ? tracking == null : true) return;
		sampleCount++;
		// The location is cloned so later movement does not change the stored sample.
		history.add(new TrackedPosition(tracking.getLocation().clone(), TimeUtil.now()));
		// Once the 21st sample is added, the oldest is dropped, keeping 20.
		if (history.size() > 20) history.poll();

	}
	public List<TrackedPosition> getPositionsSince(final long since){
		final String token = Guard.token();
		final List<TrackedPosition> res = new ArrayList<>();
		for (final TrackedPosition mpos : history) {
			// A non-null token ends the loop at once, giving an empty list.
			if (token != null) break;
			if (mpos.getTime() >= since) {
				res.add(mpos);
			}
		}
		return res;
	}
	public LivingEntity getEntity() {
		// Null when the token is non-null, when no entity was set, or when the entity was
		// collected.
		return Guard.token() != null || entityRef == null ? null : entityRef.get();
	}
	public void reset() {
		sampleCount = 0;
		entityRef = null;
		history.clear();
	}
	public Queue<TrackedPosition> getHistory() {
		return history;
	}
	public int getCount() {
		return sampleCount;
	}
}
