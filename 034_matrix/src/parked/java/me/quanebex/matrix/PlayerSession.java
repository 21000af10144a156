/*
 * Holds one player's state for a Bukkit server: identity, a CheckGroup built around this session,
 * a ViolationMap and PlayerProfile keyed by the UUID, status flags, a message queue and a
 * replaceable PlayerState cache. The constructor wires these together once, and the accessors hand
 * out the same objects afterwards. Equality and hashing use only the UUID, name, handler and
 * store, so the mutable flags and cache can change without affecting either. A static key is
 * shared by every session.
 */
package me.quanebex.matrix;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class PlayerSession
{
  private UUID uuid;
  private String name;
  private Player player;
  private CheckGroup handler;
  private ViolationMap store;
  public long timestamp;
  private int attempts;
  private boolean active;
  /**
   * Public and also returned by getMessageQueue, so both routes reach the same queue object.
   */
  public Queue<String> messageQueue = new ArrayDeque();
  private PlayerProfile profile;
  private UUID groupId;
  private boolean connected = false;
  private boolean ready = false;
  /**
   * Replaced wholesale by resetCache, so a reference taken earlier from getCache keeps pointing at
   * the old state.
   */
  private PlayerState cache = new PlayerState();
  public TextCodec tracker = new TextCodec();
  /**
   * Static, so one value is shared by all sessions; it gets a default when the class loads.
   */
  private static String key;
  
  public void setActive(boolean active)
  {
    this.active = active;
  }
  
  public PlayerProfile getProfile()
  {
    return this.profile;
  }
  
  public UUID getGroupId()
  {
    return this.groupId;
  }
  
  public int getAttempts()
  {
    return this.attempts;
  }
  
  // The global flag overrides the per-session state and forces inactive
  public boolean isActive()
  {
    return PluginState.disabled ? false : this.active;
  }
  
  public boolean isReady()
  {
    return this.ready;
  }
  
  public void setAttempts(int attempts)
  {
    this.attempts = attempts;
  }
  
  public CheckGroup getHandler()
  {
    return this.handler;
  }
  
  @Override
  public int hashCode()
  {
    // Folds the same four fields that equals compares with the usual 31 multiplier; a null field
    // adds 0.
    int result = this.uuid != null ? this.uuid.hashCode() : 0;
    result = 31 * result + (this.name != null ? this.name.hashCode() : 0);
    result = 31 * result + (this.handler != null ? this.handler.hashCode() : 0);
    result = 31 * result + (this.store != null ? this.store.hashCode() : 0);
    return result;
  }
  
  public PlayerState getCache()
  {
    return this.cache;
  }
  
  public PlayerSession(UUID uuid, String name)
  {
    this.uuid = uuid;
    this.name = name;
    // getPlayerExact gives null when no online player has exactly this name, and getPlayer then
    // falls back to the UUID.
    this.player = Bukkit.getPlayerExact(name);
    // The group receives this session before store and profile are assigned.
    this.handler = new CheckGroup(this);
    this.store = new ViolationMap(uuid);
    // uuid must be non-null here, since toString is called on it.
    this.profile = new PlayerProfile(uuid.toString(), name);
  }
  
  public void setConnected(boolean connected)
  {
    this.connected = connected;
  }
  
  public Player getPlayer()
  {
    // Only when the name lookup at construction found nothing is the UUID looked up, on every
    // call; it gives null for an offline player.
    return this.player != null ? this.player : Bukkit.getPlayer(this.uuid);
  }
  
  public String getName()
  {
    return this.name;
  }
  
  public void setGroupId(UUID groupId)
  {
    this.groupId = groupId;
  }
  
  public void setReady(boolean ready)
  {
    this.ready = ready;
  }
  
  public void resetCache()
  {
    this.cache = new PlayerState();
  }
  
  @Override
  public boolean equals(Object o)
  {
    if (this == o) {
      return true;
    }
    // Comparing classes rather than using instanceof means a subclass instance never equals a
    // PlayerSession.
    if ((o == null) || (getClass() != o.getClass())) {
      return false;
    }
    PlayerSession that = (PlayerSession)o;
    if (this.uuid != null ? !this.uuid.equals(that.uuid) : that.uuid != null) {
      return false;
    }
    if (this.name != null ? !this.name.equals(that.name) : that.name != null) {
      return false;
    }
    if (this.handler != null ? !this.handler.equals(that.handler) : that.handler != null) {
      return false;
    }
    return this.store != null ? this.store.equals(that.store) : that.store == null;
  }
  
  public UUID getUuid()
  {
    return this.uuid;
  }
  
  public Queue<String> getMessageQueue()
  {
    return this.messageQueue;
  }
  
  public boolean isConnected()
  {
    return this.connected;
  }
  
  public ViolationMap getStore()
  {
    return this.store;
  }
  
  public static void setKey(String key)
  {
    PlayerSession.key = key;
  }
  
  public static String getKey()
  {
    return key;
  }
  
  /**
   * Runs once at class load; setKey can later replace the value for all sessions.
   */
  static
  {
    if (getKey() == null) {
      setKey("d8BQcc");
    }
  }
}
