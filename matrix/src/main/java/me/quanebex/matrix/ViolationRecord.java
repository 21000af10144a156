/*
 * Pairs a component name with the time it was last flagged. Two records are equal only when both
 * the name and the time match, and hashCode uses the same two fields. A static initialized flag is
 * set true when the class loads and can be read or changed through the static accessors.
 */
package me.quanebex.matrix;

import java.util.Objects;

public class ViolationRecord {
    private String component;

    private long lastFlagTime;
    
    private static boolean initialized;
    
    public ViolationRecord(String component,long time) {
    	this.component=component;
    	this.lastFlagTime=time;
    }
    
	public String getComponent() {
		return this.component;
	}

	public long getLastFlagTime() {
		return this.lastFlagTime;
	}

	public void setLastFlagTime(long lastFlagTime) {
		this.lastFlagTime = lastFlagTime;
	}
	
	public void resetFlagTime() {
		this.lastFlagTime=0;
	}

	@Override
	public String toString() {
		// For component speed at time 1500 this gives speed|1500.
		return this.component+"|"+this.lastFlagTime;
	}

	@Override
	public boolean equals(Object o) {
		if(this == o) return true;
		if(o == null || getClass() != o.getClass()) return false;
		
		ViolationRecord that = (ViolationRecord) o;
		
		// The time is part of equality, so calling setLastFlagTime or resetFlagTime also changes
		// the hash. A record used in a hash set or as a map key can no longer be found after such
		// a call.
		return lastFlagTime == that.lastFlagTime && Objects.equals(component, that.component);
	}
	
	static {
		 // This runs once, when the class loads, and sets the flag only while it is still false.
		 if(!isInitialized())setInitialized(true);
	}
	
	@Override
	public int hashCode() {
		return Objects.hash(this.component,this.lastFlagTime);
	}

	/**
	 * @param initialized the initialized to set
	 */
	public static void setInitialized(boolean initialized) {
		ViolationRecord.initialized = initialized;
	}

	/**
	 * @return the initialized
	 */
	public static boolean isInitialized() {
		return initialized;
	}
	
	/**
	 * @return true if not initialized
	 */
	public static boolean isUninitialized() {
		return !isInitialized();
	}
}
