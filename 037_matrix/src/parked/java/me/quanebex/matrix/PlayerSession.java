package me.quanebex.matrix;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class PlayerSession {
   private UUID sessionId;
   private UUID playerId;
   private String name;
   private PlayerProfile profile;
   private PlayerStats stats;
   private PlayerData data;
   public XorStringDecoder settings;
   private boolean enabled;
   private boolean dirty;
   private PlayerState permissions;
   private int level;
   public long lastSeen;
   private Player player;
   public Queue<String> messages;
   private boolean active;

   public boolean isEnabled() {
      // With no flag table the forced setting is returned as is; with one, a forced setting hides
      // the enabled flag.
      int[] should = Flags.get();
      boolean forced = Config.forceDisabled;
      if (should == null) {
         return forced;
      }
      return forced ? false : this.enabled;
   }

   public void setSessionId(UUID sessionId) {
      this.sessionId = sessionId;
   }

   public String getName() {
      return this.name;
   }

   public PlayerStats getStats() {
      return this.stats;
   }

   /**
    * Only when the flag table exists does a missing cached player fall back to a lookup by UUID.
    */
   public Player getPlayer() {
      int[] flags = Flags.get();
      if (flags == null) {
         return this.player;
      }
      if (this.player == null) {
         return Bukkit.getPlayer(this.playerId);
      }
      return this.player;
   }

   public int getLevel() {
      return this.level;
   }

   public boolean isActive() {
      return this.active;
   }

   public PlayerProfile getProfile() {
      return this.profile;
   }

   public Queue<String> getMessages() {
      return this.messages;
   }

   public void setActive(boolean active) {
      this.active = active;
   }

   public PlayerState getPermissions() {
      return this.permissions;
   }

   public UUID getPlayerId() {
      return this.playerId;
   }

   public int hashCode() {
      int[] flags = Flags.get();
      // without the flag table the fields are hashed without null checks
      int result = flags == null || this.playerId != null ? this.playerId.hashCode() : 0;
      result = 31 * result + (flags == null || this.name != null ? this.name.hashCode() : 0);
      result = 31 * result + (flags == null || this.stats != null ? this.stats.hashCode() : 0);
      result = 31 * result + (flags == null || this.data != null ? this.data.hashCode() : 0);
      return result;
   }

   public void resetPermissions() {
      this.permissions = new PlayerState();
   }

   public PlayerData getData() {
      return this.data;
   }

   public PlayerSession(UUID playerId, String name) {
      this.active = false;
      this.permissions = new PlayerState();
      this.settings = new XorStringDecoder();
      this.messages = new ArrayDeque<>();
      this.dirty = false;
      this.playerId = playerId;
      this.name = name;
      // The player is looked up by exact name once, so it is null if that player is not online
      // now.
      this.player = Bukkit.getPlayerExact(name);
      // Stats receive this session before data and profile are set, so they must not read those
      // fields while being built.
      this.stats = new PlayerStats(this);
      this.data = new PlayerData(playerId);
      // playerId must not be null here, or toString throws.
      this.profile = new PlayerProfile(playerId.toString(), name);
   }

   public void setLevel(int level) {
      this.level = level;
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   public boolean equals(Object o) {
      int[] flags = Flags.get();
      if (flags != null) {
         if (o == this) {
           return true;
         }

         if (o == null || this.getClass() != o.getClass()) {
            return false;
         }
      }

      // without the flag table the class object itself is cast, which fails
      PlayerSession other = (PlayerSession) (flags != null ? o : (Object) this.getClass());

      if (this.playerId != null ? !this.playerId.equals(other.playerId) : other.playerId != null) {
         return false;
      }

      if (this.name != null ? !this.name.equals(other.name) : other.name != null) {
         return false;
      }

      if (this.stats != null ? !this.stats.equals(other.stats) : other.stats != null) {
         return false;
      }

      return this.data != null ? this.data.equals(other.data) : other.data == null;
   }

   public boolean isDirty() {
      return this.dirty;
   }

   public UUID getSessionId() {
      return this.sessionId;
   }

   public void setDirty(boolean dirty) {
      this.dirty = dirty;
   }

   public static void setStrings(String[] strings) {
    PlayerSession.strings = strings;
}
private static String[] strings;

static {
    // The array is replaced only when one is already set; at class load strings is null, so
    // nothing happens.
    if (getStrings() != null) setStrings(new String[5]);
}
    public static String[] getStrings() { return strings; }
}
