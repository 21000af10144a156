/*
 * Set of gamers with subclass hooks that run after each add or remove; membership follows the
 * set's equality on gamers.
 */
package ua.zennedor.api.game;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Set;

import org.bukkit.entity.Player;

public abstract class GameTeam<G extends GamePlayer> {

    private final Set<G> gamers = Sets.newHashSet();

    protected abstract void onAdd(G gamer);

    protected abstract void onRemove(G gamer);

    public final void addGamer(G gamer) {
        // onAdd runs even when the gamer was already a member, because the result of add is
        // ignored; removeGamer behaves the same way for non-members.
        gamers.add(gamer);
        onAdd(gamer);
    }

    public final void removeGamer(G gamer) {
        gamers.remove(gamer);
        onRemove(gamer);
    }

    public final boolean containsGamer(G gamer) {
        return gamers.contains(gamer);
    }

    public final boolean containsPlayer(Player player) {
        // Compares Player references with ==, not equals.
        for (G gamer : gamers)
            if (gamer.getPlayer() == player) return true;
        return false;
    }

    public final Collection<Player> getPlayers() {
        Collection<Player> players = Lists.newArrayList();
        for (G gamer : gamers) players.add(gamer.getPlayer());
        return players;
    }

    public final int getSize() {
        return gamers.size();
    }

    public final boolean isEmpty() {
        return gamers.isEmpty();
    }

    /**
     * Returns the live set, so changes made through it skip onAdd and onRemove.
     */
    public Set<G> getGamers() {
        return gamers;
    }
}
