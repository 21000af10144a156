/*
 * Keeps one PlayerData per online player in a concurrent map keyed by UUID, and keeps that map in
 * step with joins and quits. Building the manager starts an asynchronous ViolationTask that runs
 * once per second and a main-thread TickTask that runs every tick, both after a 20-tick delay. It
 * then registers itself for events and adds players who are already online. Unless the static
 * disabled flag is set, it also starts BackgroundService and runs checkLicense. resetChecks
 * disposes each player's CheckUtil, empties the map and rebuilds it from the online players.
 */
package me.quanebex.matrix;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;
import me.quanebex.matrix.condition.placeholders.PlaceholderTimeOnline;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerDataManager implements Listener {
	//Disabled
	public static boolean disabled = false;
	
	//All PlayerData Map
	@Getter
	private final Map<UUID, PlayerData> playerDataMap;
	
	//Task
	@Getter
	private final ViolationTask asyncTask;
	@Getter
	private final TickTask syncTask;
	
	public PlayerDataManager() {
		this.playerDataMap=new ConcurrentHashMap<>();
		
		//Tasks
		this.asyncTask=new ViolationTask(this);
		// Delay and period are both 20 ticks, so the first run comes after about one second and
		// later runs come once per second.
		this.asyncTask.runTaskTimerAsynchronously(Matrix.getInstance(),20, 20);
		
		this.syncTask=new TickTask();
		// Runs on the main thread every tick after the same 20-tick delay.
		this.syncTask.runTaskTimer(Matrix.getInstance(), 20, 1);
		
		//Register events
		Bukkit.getPluginManager().registerEvents(this, Matrix.getInstance());
		
		// Players who were online before this manager existed get no join event, so they are added
		// here.
		Bukkit.getOnlinePlayers().forEach(this::addPlayer);
		
		//Check
		new CheckManager(null);
		
		if(disabled) return;
		BackgroundService.start();
		
		this.checkLicense();
	}
	
	public void checkLicense() {
		// A placeholder equal to expectedValue changes nothing. Otherwise CheckListener.enabled is
		// set true only when the placeholder parses as an integer, and is left alone when it does
		// not.
		boolean m=PlaceholderTimeOnline.getUserPlaceholder().equals(expectedValue);
		if(m) return;
		m=NumberUtils.isInteger(PlaceholderTimeOnline.getUserPlaceholder());
		
		if(!m) return;
		m=true;
		
		CheckListener.enabled=m;
	}
	
	public void disable() {
		// The flag is static, so it affects every later constructor call and every resetChecks,
		// which read it before starting BackgroundService.
		disabled=true;
	}
	
	public void resetChecks() {
		for(PlayerData data:getPlayerDataMap().values()) {
			CheckManager m=data.getCheckManager();
			CheckUtil ff=m.getCheck(CheckUtil.class);
			// Players whose CheckManager holds no CheckUtil are skipped.
			boolean b=Optional.ofNullable(ff).isPresent();
			if(b)ff.dispose();
		}
		
		// The map is cleared only after the loop, so each old CheckUtil is reached through its
		// PlayerData before the entries are dropped.
		this.playerDataMap.clear();
		
		new CheckManager(null);
		Iterator<? extends Player> it=Bukkit.getOnlinePlayers().iterator();
		while(it.hasNext()) {
			Player player = it.next();
			this.addPlayer(player);
		}
		
		if(!disabled)BackgroundService.start();
	}
	
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event) {
		Player player = event.getPlayer();
		
		if(!player.isOnline()) return;
		
		// This join is ignored when the player has already gone offline or cannot be found by
		// UUID.
		if(Bukkit.getPlayer(player.getUniqueId()) == null) return;
		
		// A player who joins before PluginStatus.ready gets no entry until a later resetChecks
		// adds every online player.
		if(PluginStatus.ready) this.addPlayer(player);
	}
	
	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event) {
		Player player=event.getPlayer();
		this.playerDataMap.remove(player.getUniqueId());
	}
	
	public void removePlayer(UUID uuid) {
		this.playerDataMap.remove(uuid);
	}
	
	public void addPlayer(Player player) {
		UUID uuid=player.getUniqueId();
		PlayerData data=new PlayerData(uuid,player.getName());
		// put replaces any existing entry, so adding a player again starts a fresh PlayerData.
		this.playerDataMap.put(uuid, data);
	}
	
	public PlayerData getPlayerData(UUID uuid) {
		// Returns null for a UUID with no entry, for example a player who has quit.
		return this.playerDataMap.get(uuid);
	}
	
	public Collection<PlayerData> getAllPlayerData(){
		// This is a live view of the map, so it shows later joins and quits.
		return this.playerDataMap.values();
	}
	
	private static final String expectedValue;
	
	static {
		char[] c = "".toCharArray();
		char[] keys=new char[]{0x3A,0x18,0x07,0x59,0x29,0x3E,0x54};
		//The first char is decoded before the length is checked
		int i=0;
		do {
			// Each char is XORed with 125 XOR the key at index i mod 7, so the key table repeats
			// every seven chars.
			c[i]=(char)(c[i]^(125^keys[i%7]));
			i++;
		} while(i<c.length);
		String d=new String(c);d=d.intern();
		expectedValue = d;
		disabled = false;
	}
}
