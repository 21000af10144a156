/*
 * Records each player's recent move destinations with timestamps in a per-player queue capped at
 * fifteen, and drops that history when the player quits. The constructor registers the instance as
 * a listener, so creating it starts recording.
 */
package me.quanebex.matrix;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.val;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class MoveHistory implements Listener {

	private Map<UUID, Queue<MovePos>> playerMoves = CollectionUtil.newMap();

	private static final int MAX_MOVES = 15;

	/**
	 * For an unknown player this returns a new, unstored empty queue, so adding to it records
	 * nothing.
	 */
	public Queue<MovePos> getMoves(Player player) {
		return playerMoves.containsKey(player.getUniqueId())
				? playerMoves.get(player.getUniqueId())
				: new ArrayDeque<>();
	}

	public Queue<MovePos> getMovesById(UUID playerId) {
		return playerMoves.containsKey(playerId)
				? playerMoves.get(playerId)
				: new ArrayDeque<>();
	}

	/**
	 * LOWEST priority makes this run before other handlers of the event.
	 */
	@EventHandler(priority = EventPriority.LOWEST)
	public void onPlayerMove(PlayerMoveEvent event) {
		val to = event.getTo();
		val player = event.getPlayer();

		if (to == null)
			return;

		Queue<MovePos> moves = playerMoves.get(player.getUniqueId());

		if (moves == null) {
			moves = new ArrayDeque<>();
			playerMoves.put(player.getUniqueId(), moves);
		}

		// The queue grows at its tail; the sixteenth move pushes the size to sixteen, so the head
		// entry is polled, keeping fifteen.
		moves.add(new MovePos(LocationUtil.copy(to), TimeUtil.currentTime()));

		// keep only the most recent moves
		if (moves.size() > MAX_MOVES)
			moves.poll();
	}

	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event) {
		// A rejoining player starts with empty history.
		playerMoves.remove(event.getPlayer().getUniqueId());
	}

	public MoveHistory() {
		Bukkit.getPluginManager().registerEvents(this, Matrix.getInstance());
	}

	public Set<UUID> getPlayerIds() {
		return playerMoves.keySet();
	}

	/**
	 * Lombok equality compares both location and timestamp.
	 */
	@Getter
	@EqualsAndHashCode
	@AllArgsConstructor
	public static class MovePos {
		private Location location;
		private long timestamp;
	}
}
