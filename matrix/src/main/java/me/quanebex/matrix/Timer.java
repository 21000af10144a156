package me.quanebex.matrix;

import java.util.UUID;

public class Timer {
  
  private UUID uuid; 
  private Countdown handle;
  private Integer count;
  /**
   * The flag is not part of equals or hashCode, so two timers that differ only in flag are equal.
   */
  private int flag = 0;
  
  public Timer(UUID uuid, Countdown handler) {
    this.uuid = uuid;
    this.handle =  handler;
    count = 0;
  }

  public UUID getUuid() {
    return uuid;
  }

  public Countdown getHandle() {
    return handle;
  }
  
  public Integer getCount() {
    return count;
  }

  /**
   * XORs the text from its last character backwards, alternating between two keys.
   */
  public static String decodeText(String text) {
  
    char[] c = new char[text.length()];
    char key1 = (5 << 3) ^ (2 ^ 5);
    char key2 = ((3 ^ 5) << 3) ^ 1;
    // Works from the last character towards the first. The last character always uses key1, so for
    // a length of 1 only key1 is applied.
    int i = c.length - 1;
    while (i >= 0) {
      c[i] = (char) (text.charAt(i) ^ key1);
      i--;
      if (i < 0) {
        break;
      }
      c[i] = (char) (text.charAt(i) ^ key2);
      i--;
    }
    
    return new String(c);
  }

  public void setCount(int count) {
    this.count = count;    
  }

  public void addCount(int amount) {
    // The result is clamped at zero. For example, a count of 3 with addCount(-5) gives 0. An int
    // overflow that wraps to a negative value is also reset to 0.
    this.count += amount;
    if(this.count < 0) {
      this.count = 0;
    }
  }

  /**
   * For example, a count of 5 with removeCount(8) gives 0, not -3.
   */
  public void removeCount(int amount) {
    this.count -= amount;    
    if(this.count < 0) {
      this.count = 0;
    }
  }

  public int getFlag() {
    return flag;
  }

  public void setFlag(int flag) {
    this.flag = flag;
  }

  /**
   * The count is part of the hash. Changing it while the timer is held in a hash-based collection
   * leaves the timer unreachable under its new hash.
   */
  @Override
  public int hashCode() {
    int result = uuid == null ? 0 : uuid.hashCode();
    result = 31 * result + (handle == null ? 0 : handle.hashCode());
    result = 31 * result + (count == null ? 0 : count.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other)
      return true;
    if (other == null)
      return false;
    if (getClass() != other.getClass())
      return false;
    Timer otherTimer = (Timer) other;
    if (uuid == null) {
      if (otherTimer.uuid != null)
        return false;
    } 
    else if (!uuid.equals(otherTimer.uuid))
      return false;
    // The handle is compared by reference, not with equals().
    if (handle != otherTimer.handle)
      return false;
    if (count == null) {
      if (otherTimer.count != null)
        return false;
    } 
    else if (!count.equals(otherTimer.count))
      return false;
    return true;
  }

}
