package me.quanebex.matrix;

import com.koloboke.collect.impl.AbstractContainer;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Per-player state. equals and hashCode both use uuid, name, listener and data, so any change to
 * one must be made in the other too.
 */
public class PlayerSession {
   private SessionListener listener;
   private int score;
   private SessionSettings settings;
   private boolean ready;
   private UUID sessionId;
   private boolean active;
   private PlayerProfile profile;
   public Queue<String> messages;
   public SessionCounters counters;
   private String name;
   private Player player;
   private PlayerData data;
   private UUID uuid;
   public long lastSeen;
   private boolean muted;
   private static AbstractContainer[] pool;

   public void setSessionId(UUID sessionId) {
      this.sessionId = sessionId;
   }

   public UUID getSessionId() {
      return this.sessionId;
   }

   public SessionSettings getSettings() {
      return this.settings;
   }

   public boolean isMuted() {
      return this.muted;
   }

   public PlayerData getData() {
      return this.data;
   }

   public void setReady(boolean ready) {
      this.ready = ready;
   }

   public void setMuted(boolean muted) {
      this.muted = muted;
   }

   public Queue<String> getMessages() {
      return this.messages;
   }

   public PlayerProfile getProfile() {
      return this.profile;
   }

   public void setActive(boolean active) {
      this.active = active;
   }

   public int getScore() {
      return this.score;
   }

   static {
	   if(getPool()!=null) {
		   setPool(new AbstractContainer[5]);
		   }
    }

   public boolean isReady() {
      return this.ready;
   }

   public PlayerSession(UUID Uuid, String Name) {
      this.messages = new ArrayDeque();
      this.settings = new SessionSettings();
      this.ready = false;
      this.counters = new SessionCounters();
      this.muted = false;
      this.uuid = Uuid;
      this.name = Name;
      // Looked up once, by exact name among online players. It stays null if no online player had
      // this name when the session was built.
      this.player = Bukkit.getPlayerExact(this.name);
      // The listener receives this session before data and profile are assigned, so it must not
      // read them while it is being constructed.
      this.listener = new SessionListener(this);
      this.data = new PlayerData(Uuid);
      this.profile = new PlayerProfile(Uuid.toString(), Name);
   }

   public int hashCode() {
      short prime = 31;
      int result = 0;
      result = prime * result + (this.uuid == null ? 0 : this.uuid.hashCode());
      result = prime * result + (this.name == null ? 0 : this.name.hashCode());
      result = prime * result + (this.listener == null ? 0 : this.listener.hashCode());
      result = prime * result + (this.data == null ? 0 : this.data.hashCode());
      return result;
   }

   public boolean isActive() {
      // The global disable flag overrides the session flag without changing it, so clearing the
      // global flag brings back the stored value.
      return GlobalState.disabled ? false : this.active;
   }

   public void setScore(int score) {
      this.score = score;
   }

   public boolean equals(Object obj) {
      if(this == obj) {
         return true;
      } else if(obj == null) {
         return false;
      } else if(this.getClass() != obj.getClass()) {
         return false;
      } else {
         PlayerSession other = (PlayerSession)obj;
         if(this.uuid == null) {
            if(other.uuid != null) {
               return false;
            }
         } else if(!this.uuid.equals(other.uuid)) {
            return false;
         }

         if(this.name == null) {
            if(other.name != null) {
               return false;
            }
         } else if(!this.name.equals(other.name)) {
            return false;
         }

         if(this.listener == null) {
            if(other.listener != null) {
               return false;
            }
         } else if(!this.listener.equals(other.listener)) {
            return false;
         }

         return this.data == null?other.data == null:this.data.equals(other.data);
      }
   }

   public String getName() {
      return this.name;
   }

   public UUID getUuid() {
      return this.uuid;
   }

   public Player getPlayer() {
      // While the cached reference is null, every call does a fresh lookup by UUID, and the result
      // is never stored back.
      return this.player == null?Bukkit.getPlayer(this.uuid):this.player;
   }

   public void resetSettings() {
      // This creates a new object rather than clearing the old one, so callers holding the old
      // settings keep the old values.
      this.settings = new SessionSettings();
   }

   public SessionListener getListener() {
      return this.listener;
   }

public static void setPool(AbstractContainer[] pool) {
	PlayerSession.pool = pool;
}

public static AbstractContainer[] getPool() {
	return pool;
}   
}
