package me.quanebex.matrix;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Per-player state. Equality and hashing use uuid, name, tracker and profile, so two sessions for
 * one player with different trackers are unequal.
 */
public class PlayerSession {
    private Player player;
    public long joinTime;
    private String playerName;
    private UUID uuid;
    private Identity identity;
    private boolean ready;
    private Profile profile;
    private UUID targetUuid;
    private boolean active = false;
    /**
     * ArrayDeque rejects null elements and is not thread-safe. The field is public and also
     * returned as-is by getPendingMessages.
     */
    public Queue<String> pendingMessages = new ArrayDeque<>();
    private PlayerListener tracker;
    private int slot;
    private boolean locked;
    private Snapshot state;
    public Settings settings;

    public UUID getUuid() {
        return uuid;
    }

    public PlayerListener getTracker() {
        return tracker;
    }

    public boolean isLocked() {
        // When GlobalFlags.locksDisabled is set, this always reports unlocked, whatever the stored
        // flag holds.
        return !GlobalFlags.locksDisabled ? locked : false;
    }

    public void resetState() {
        state = new Snapshot();
    }

    public int getSlot() {
        return slot;
    }

    public String getName() {
        return playerName;
    }

    public PlayerSession(UUID uuid, String playerName) {
        state = new Snapshot();
        settings = new Settings();
        ready = false;
        this.uuid = uuid;
        this.playerName = playerName;
        // Exact-name lookup gives null if the player is not online at construction time.
        player = Bukkit.getPlayerExact(playerName);
        // The tracker receives this session before profile and identity are assigned, so it must
        // not read them in its constructor.
        tracker = new PlayerListener(this);
        profile = new Profile(uuid);
        identity = new Identity(uuid.toString(), playerName);
    }

    public Snapshot getState() {
        return state;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields equals compares, keeping both consistent. A null field
        // contributes 0.
        int result = uuid == null ? 0 : uuid.hashCode();
        result = result * 31 + (playerName == null ? 0 : playerName.hashCode());
        result = result * 31 + (tracker == null ? 0 : tracker.hashCode());
        result = result * 31 + (profile == null ? 0 : profile.hashCode());
        return result;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public Identity getConnectionInfo() {
        return identity;
    }

    public Profile getProfile() {
        return profile;
    }

    public UUID getTargetUuid() {
        return targetUuid;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        PlayerSession other = (PlayerSession) obj;
        if (uuid == null) {
            if (other.uuid != null) {
                return false;
            }
        } else if (!uuid.equals(other.uuid)) {
            return false;
        }
        if (playerName == null) {
            if (other.playerName != null) {
                return false;
            }
        } else if (!playerName.equals(other.playerName)) {
            return false;
        }
        if (tracker == null) {
            if (other.tracker != null) {
                return false;
            }
        } else if (!tracker.equals(other.tracker)) {
            return false;
        }
        if (profile == null) {
            if (other.profile != null) {
                return false;
            }
        } else if (!profile.equals(other.profile)) {
            return false;
        }
        return true;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public Player getPlayer() {
        // Falls back to a UUID lookup when the name lookup found nobody. This still returns null
        // if the player is offline.
        return player == null ? Bukkit.getPlayer(uuid) : player;
    }

    public boolean isReady() {
        return ready;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isActive() {
        return active;
    }

    public void setTargetUuid(UUID targetUuid) {
        this.targetUuid = targetUuid;
    }

    public Queue<String> getPendingMessages() {
        return pendingMessages;
    }
}
