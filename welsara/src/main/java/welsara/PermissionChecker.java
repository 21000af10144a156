/*
 * Adapts a BungeeCord proxy to the rest of the plugin. It checks permissions against the proxy's
 * configured groups, reads player and plugin details from proxy events, and cancels, rewrites or
 * kicks on those events. The static initializer must fill `strings` and the two feature flags
 * before any method runs, because almost every method reads messages from that array by index.
 * Most methods reach the proxy through `ProxyLocator` with the plugin held by `Plugins.instance`,
 * while `getPlugin` and `isAvailable` use the `ProxyServer` singleton directly.
 */
package welsara;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;

import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.event.LoginEvent;
import net.md_5.bungee.api.event.ServerConnectEvent;
import net.md_5.bungee.api.plugin.Cancellable;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginDescription;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.chat.ComponentSerializer;

import org.jetbrains.annotations.NotNull;

@ClassInfo(kind = 1)
final class PermissionChecker
{
    /**
     * Messages indexed by their use below, such as null-check messages, chat prefixes and default
     * texts; this is set once by `initStrings` in the static initializer.
     */
    private static String[] strings;
	/**
	 * Outcomes of the two reflection probes in the static initializer;
	 * `supportsComponentCancelReason` decides how a `LoginEvent` gets its cancel reason.
	 */
	private static boolean supportsComponentCancelReason, declaredMethodFound;
	
	/**
	 * The only instance, since the constructor is private; it is created in the static initializer
	 * after `strings` is filled.
	 */
	protected static final PermissionChecker instance;

	public final boolean getDeclaredMethodFound(){
	return declaredMethodFound;
}
	
	/**
	 * Returns true if a group of the player, or failing that a group of the server name, matches
	 * `permission` by name through `StringUtils.equals(..., true)`. The server-name lookup runs
	 * only when no player group matched. An `IllegalStateException`, such as one from a null group
	 * collection, is logged through `ConfigService`, and the method then returns whatever `result`
	 * held.
	 */
	public final boolean hasPermission(@NotNull final String playerUUID, @NotNull final String serverName, @NotNull final String permission){
		  boolean result = false;
		  try
		  {
	            final ConfigurationAdapter abstractPermissions = ProxyLocator.getProxy(Plugins.instance.getPlugin()).getConfigurationAdapter();
	            final Collection permissions = abstractPermissions.getGroups(playerUUID);
	            Checks.checkNotNull( permissions, strings[1]);
	            Iterable groups = permissions;
	             for(Object element : groups){
	            	 String obj = (String) element;
	            	if(StringUtils.equals(obj, permission, true)){
	            		result = true;
	            		break;
	            	}
	             }
	            if(!result){
	            	final Collection permissions2 = abstractPermissions.getGroups(serverName);
	            	Checks.checkNotNull( permissions2, strings[2]);
	            	Iterable<?> groups2 = permissions2;
	    	         for(Object element : groups2){
	    	        	 String obj = (String) element;
	            		if(StringUtils.equals(obj, permission, true)){
	            			result = true;
	            			break;
	            		}
	            	}
	            }
	   
	        }catch(IllegalStateException exc){
	        	ConfigService.logError$default((ConfigService)Plugins.instance.getPlugin().getService(ConfigService.class), exc, 0, 2, null);
	        }
	        return result;
	}

	/**
	 * Unlike `hasPermission`, looks inside each group: true when `getPermissions(group)` contains
	 * `permission` exactly. Example: the player is in groups "a" and "b", and only "b" lists the
	 * node, so the loop stops at "b" and the server-name groups are never read. A
	 * `ClassCastException`, from a non-string group name, logs an extra warning. Both it and
	 * `IllegalStateException` are logged and yield false, and any other exception is rethrown
	 * unchanged.
	 */
	public final boolean hasPermissionExact(@NotNull final String playerUUID, @NotNull final String serverName, @NotNull final String permission) {
	      try{
	    	  		boolean result = false;
	    	  		final ConfigurationAdapter abstractPermissions = ProxyLocator.getProxy(Plugins.instance.getPlugin()).getConfigurationAdapter();
			        final Collection permissions = abstractPermissions.getGroups(playerUUID);
			         Checks.checkNotNull((Object)permissions, strings[16]);
			         Iterable<?> groups = permissions;
			         // true as soon as any group grants the permission
					 for (Object element : groups) {
						 String obj = (String) element;
			            if(abstractPermissions.getPermissions(obj).contains(permission)) {
			               result = true;
			               break;
			            }
			         }
					 if(!result){
			            final Collection permissions2 = abstractPermissions.getGroups(serverName);
			            Checks.checkNotNull( permissions2, strings[17]);
					 		Iterable<?> groups2 = permissions2;
	        	     
					 		for (Object element : groups2) {
					 			   String obj = (String) element;
					 			 if(abstractPermissions.getPermissions(obj).contains(permission)) {
					 				 result = true;
					 				 break;
					 			 }
					 		}
			         }
			         return result;
		      } catch (Exception e) {
		         if (e instanceof ClassCastException)
		         {
		            Plugins.instance.getPlugin().getLogger().warning(strings[18]);
		         }
		         if (e instanceof IllegalStateException || e instanceof ClassCastException)
		         {
		            ConfigService.logError$default((ConfigService)Plugins.instance.getPlugin().getService(ConfigService.class), e, 0, 2, null);
		            return false;
		         }
		         throw sneakyThrow(e);
		   }

	}
	
	/**
	 * Returns the thread factory of the executor the proxy scheduler keeps for this plugin. The
	 * cast assumes that executor is a `ThreadPoolExecutor`, and a null executor raises
	 * `NullPointerException`.
	 */
	public final ThreadFactory getThreadFactory(@NotNull final Platform plugin){
		 final BungeePlugin sBungeePlugin = this.asBungeePlugin(plugin);
		 final ProxyServer proxyServer = sBungeePlugin.getProxy();
        Checks.checkNotNull(proxyServer, strings[3]);
        // `unsafe()` exposes the scheduler's per-plugin `ExecutorService`, which is the only way
        // to reach its `ThreadFactory` here.
        ExecutorService scheduler = proxyServer.getScheduler().unsafe().getExecutorService(sBungeePlugin);
        if (scheduler != null) {
            ThreadFactory threadFactory = ((ThreadPoolExecutor)scheduler).getThreadFactory();
                Checks.checkNotNull(threadFactory, strings[5]);
                return threadFactory;
        } else {
            throw new NullPointerException(strings[4]);
        }
	}
	
	/**
	 * Returns the names of loaded plugins whose hard or soft dependencies include `pluginName`.
	 * Example: A depends on "X", B soft-depends on "X" and C on neither, so the result is ["A",
	 * "B"] in the order `getPlugins()` yields them. A matched plugin without a name fails
	 * `assertNotNull`.
	 */
	public final List getDependentPluginNames(@NotNull final String pluginName){
		final PluginManager pluginManager = ProxyLocator.getProxy(Plugins.instance.getPlugin()).getPluginManager();
		 Checks.checkNotNull(pluginManager, strings[8]);
		
		 final Collection plugins = pluginManager.getPlugins();
		  Checks.checkNotNull( plugins, strings[9]);
		  
		  Iterable<?> allPlugins = plugins;
		  Collection dependents = new ArrayList();
		  Iterator<?> iterator = allPlugins.iterator();
		  
		  // keep plugins that depend or soft-depend on the given plugin
		  while(iterator.hasNext()){
			  Object element = iterator.next();
			  Plugin it = (Plugin)element;
	        boolean dependsOn;
	        // Each link of the chain is null-checked, so a plugin with no description or no
	        // dependency set simply does not match.
	        if ((it != null && it.getDescription() != null && it.getDescription().getDepends() != null && it.getDescription().getDepends().contains(pluginName))) {
	           dependsOn = true;
	        } else {
	           if (it != null && it.getDescription() != null && it.getDescription().getSoftDepends() != null && it.getDescription().getSoftDepends().contains(pluginName))
	           {
	              dependsOn = true;
	           } else {
	              dependsOn = false;
	           }
	        }
	        if (dependsOn) {
	           dependents.add(element);
	        }
	     }
	     Iterable<?> filtered = (Iterable)((List)dependents);
	     
	     // The capacity comes from `CollectionUtils.collectionSizeOrDefault`, with 10 as the
	     // fallback.
	     Collection names = new ArrayList(CollectionUtils.collectionSizeOrDefault(filtered, 10));
	      
	     for(Object item : filtered) {
	    		 Plugin p = (Plugin)item;
				PluginDescription description = p != null ? p.getDescription() : null;
				String name = description != null ? description.getName() : null;
				Checks.assertNotNull(name);
	    		 names.add(name);
	   }

	     return (List)names;
	}
	
	/**
	 * Accepts only a `ServerConnectEvent` and builds `PlayerInfo` from the player's name, UUID
	 * text and IP address text. For any other object `ErrorFactory.fail()` is called, and if it
	 * returns, `throw null` raises a `NullPointerException`.
	 */
	public final PlayerInfo getPlayerInfo(@NotNull final Object playerObject){
		if(playerObject instanceof ServerConnectEvent){
			final ProxiedPlayer p  = ((ServerConnectEvent)playerObject).getPlayer();
			
			final String name = p.getName();
			Checks.checkNotNull(name, strings[20]);
			final String uuidString = p.getUniqueId().toString();
			Checks.checkNotNull(uuidString, strings[21]);
			final InetSocketAddress address = p.getAddress();
			Checks.checkNotNull(address, strings[22]);
			final InetAddress addrs = address.getAddress();
			Checks.checkNotNull(addrs, strings[23]);
			return new PlayerInfo(name, uuidString, addrs.getHostAddress());
		}else{
			ErrorFactory.fail();
			throw null;
		}
	}
	
	/**
	 * `message` must be JSON chat text, since `ComponentSerializer.parse` reads it as serialized
	 * components. The sender's wrapped object is cast to `ProxiedPlayer`, so any other sender type
	 * fails with `ClassCastException`.
	 */
	public final void disconnectWithMessage(@NotNull final PlatformSender sender, @NotNull final String message){
		final Object sender2 = sender.getSender();
		if(sender2 == null){
			throw new NullPointerException(strings[19]);
		}else{
			final BaseComponent[] baseComponentMessage = ComponentSerializer.parse(message);
			((ProxiedPlayer)sender2).disconnect(baseComponentMessage);
		}
	}
	
	public final int getOnlinePlayerCount(){
		return ProxyLocator.getProxy(Plugins.instance.getPlugin()).getPlayers().size();
	}
	
	/**
	 * Sends `message` as legacy colour-coded text to the player of a `ServerConnectEvent`, and
	 * like `getPlayerInfo` it fails for any other object.
	 */
	public final void sendMessage(@NotNull final Object obj, @NotNull final CharSequence message){
	      if(obj instanceof ServerConnectEvent){
	        final BaseComponent[] bComponent = TextComponent.fromLegacyText(message.toString());
	        ((ServerConnectEvent)obj).getPlayer().sendMessage(bComponent);
	      }else{
	    	  ErrorFactory.fail();
	    	  throw null;
	      }
	}
	
	/**
	 * Fills in defaults chosen by bits of `mask` before delegating: bit 2 replaces
	 * `cancelMessage`, bit 4 replaces `colorPrefix` and bit 8 forces `kick` to true. Example: mask
	 * 6 replaces both strings and keeps the caller's `kick`.
	 */
	public static void sendPrefixedMessage$default(PermissionChecker checker, Object eObject, CharSequence cancelMessage, String colorPrefix, boolean kick, int mask, Object marker) {
	       if ((mask & 2) != 0) {
	          cancelMessage = strings[30];
	       }
	       if ((mask & 4) != 0) {
	          colorPrefix = strings[31];
	       }
	       if ((mask & 8) != 0) {
	          kick = true;
	       }
	       checker.sendPrefixedMessage(eObject, cancelMessage, colorPrefix, kick);
	}
	
	 /**
	  * Always cancels a `Cancellable` event first, then acts by event type. A `ChatEvent` gets its
	  * text prefixed, with a command prefix when it starts with '/' and a chat prefix otherwise,
	  * followed by `colorPrefix`. A `LoginEvent` gets `cancelMessage` as its reason. A
	  * `ServerConnectEvent` with `kick` disconnects the player only while they have no current
	  * server, so a player switching servers just has the switch cancelled.
	  */
	 public final void sendPrefixedMessage(@NotNull final Object eObject, @NotNull final CharSequence cancelMessage, @NotNull final String colorPrefix, final boolean kick){
	      if (eObject instanceof Cancellable){
	         ((Cancellable)eObject).setCancelled(true);
	      }
	      if (eObject instanceof ChatEvent){
	         String chatMessage = ((ChatEvent)eObject).getMessage();
	         Checks.checkNotNull( chatMessage, strings[26]);
	         boolean isCommand = StringUtils.startsWith(chatMessage, '/', false, 2, (Object)null);
	         if (isCommand){
	            ((ChatEvent)eObject).setMessage(strings[27] + colorPrefix + ((ChatEvent)eObject).getMessage());
	         }else{
	            ((ChatEvent)eObject).setMessage(strings[28] + colorPrefix + ((ChatEvent)eObject).getMessage());
	         }
	      }else if (eObject instanceof LoginEvent){
	         // The component-array setter is used only when the probe in the static initializer
	         // found it; otherwise `LegacyLoginSupport` sets the reason.
	         if (supportsComponentCancelReason){
	            final BaseComponent[] cancelReason = TextComponent.fromLegacyText(cancelMessage.toString());
	            ((LoginEvent)eObject).setCancelReason(Arrays.copyOf(cancelReason, cancelReason.length));
	         }else{
	            LegacyLoginSupport.instance.setCancelReason(eObject, cancelMessage);
	         }
	      }else if (eObject instanceof ServerConnectEvent && kick){
	         final ProxiedPlayer player = ((ServerConnectEvent)eObject).getPlayer();
	         Checks.checkNotNull( player, strings[29]);
	         if (player.getServer() == null){
	            final BaseComponent[] kickReason = TextComponent.fromLegacyText(cancelMessage.toString());
	            ((ServerConnectEvent)eObject).getPlayer().disconnect(kickReason);
	         }
	      }
	}
	
	 private PermissionChecker() {
		}
	
/**
 * Looks up a plugin by name through the `ProxyServer` singleton and returns null when no plugin
 * has that name.
 */
public final Object getPlugin(@NotNull final String id){
	ProxyServer bungee = ProxyServer.getInstance();
	  Checks.checkNotNull( bungee, strings[7]);
	  return bungee.getPluginManager().getPlugin(id);
}
	
	
/**
 * True once the BungeeCord singleton has been set, which tells whether this adapter can run on the
 * current platform.
 */
public final boolean isAvailable(){
	return ProxyServer.getInstance() != null;
}

public final boolean isOnlineMode(){
	final ProxyConfig config = ProxyLocator.getProxy(Plugins.instance.getPlugin()).getConfig();
	Checks.checkNotNull( config, strings[6]);
	return config.isOnlineMode();
}
	
/**
 * Returns the name of the server a `ServerConnectEvent` targets, and fails for any other object,
 * as `getPlayerInfo` does.
 */
public final String getTargetServerName(@NotNull final Object eObject){
	if(eObject instanceof ServerConnectEvent){
		final ServerInfo sTarget = ((ServerConnectEvent)eObject).getTarget();
		Checks.checkNotNull(sTarget, strings[24]);
		final String name = sTarget.getName();
		Checks.checkNotNull( name, strings[25]);
	         return name;
	}else{
		ErrorFactory.fail();
		throw null;
	}
}
	
   public final BungeePlugin asBungeePlugin(@NotNull final Platform plugin)
   {
      if (plugin == null)
         throw new NullPointerException(strings[0]);
      return (BungeePlugin)plugin;
   }

   static 
   {
      try{
       // Must run first, because the constructor is followed by probes that read `strings[32]` to
       // `strings[35]`.
       initStrings();
	  instance = new PermissionChecker();

      // These defaults are overwritten below by the results of the probes.
      supportsComponentCancelReason = true;
      declaredMethodFound = true;
      // detect which API methods the running proxy provides
      boolean found;
      try{
        // Probes for a public no-argument method on the named class, and a missing class or method
        // leaves the flag false.
        Class.forName( strings[32]).getMethod(strings[33], new Class[0]);
         found = true;
      } catch (NoSuchMethodException | ClassNotFoundException e){
         found = false;
      }
      supportsComponentCancelReason = found;
      try{
         // Uses `getDeclaredMethod`, so only a method declared on that class itself counts, not an
         // inherited one.
         Class.forName(strings[34]).getDeclaredMethod(strings[35], new Class[0]);
         found = true;
      } catch (NoSuchMethodException | ClassNotFoundException e){
         found = false;
      }

      declaredMethodFound = found;
      } catch (Throwable thrown){
         // Rethrows any failure unchanged, and the JVM wraps a non-`Error` throwable from a static
         // initializer in `ExceptionInInitializerError`, after which the class cannot be used.
         throw sneakyThrow(thrown);
      }
   }


   
   private static final void initStrings(){
	   // Builds all 36 entries in one array and publishes it to `strings` only after every entry
	   // is set.
	   String[] array = new String[36];
	   array[0] = StringDecoder.decode("", 1201243745);
	   array[1] = StringDecoder.decode("", -450992156);
	   array[2] = StringDecoder.decode("", -373698049);
	   array[3] = StringDecoder.decode("", 277247336);
	   array[4] = StringDecoder.decode("", 2112214340);
	   array[5] = StringDecoder.decode("", 1636075024);
	   array[6] = StringDecoder.decode("", -1344000461);
	   array[7] = StringDecoder.decode("", 79810114);
	   array[8] = StringDecoder.decode("", -934667709);
	   array[9] = StringDecoder.decode("", 1362883119);
	   array[10] = StringDecoder.decode("", -1050048419);
	   array[11] = StringDecoder.decode("", -457641323);
	   array[12] = StringDecoder.decode("", 731693820);
	   array[13] = StringDecoder.decode("", -1818736281);
	   array[14] = StringDecoder.decode("", 1797500940);
	   array[15] = StringDecoder.decode("", -1169091561);
	   array[16] = StringDecoder.decode("", 970745690);
	   array[17] = StringDecoder.decode("", 1978449363);
	   array[18] = StringDecoder.decode("", -49587097);
	   array[19] = StringDecoder.decode("", 1730606008);
	   array[20] = StringDecoder.decode("", 1381074466);
	   array[21] = StringDecoder.decode("", 1911843245);
	   array[22] = StringDecoder.decode("", 471757898);
	   array[23] = StringDecoder.decode("", -1733670830);
	   array[24] = StringDecoder.decode("", -1825208174);
	   array[25] = StringDecoder.decode("", 1077362212);
	   array[26] = StringDecoder.decode("", -1232565178);
	   array[27] = StringDecoder.decode("", 1758664459);
	   array[28] = StringDecoder.decode("", 1678269359);
	   array[29] = StringDecoder.decode("", 1503027343);
	   array[30] = StringDecoder.decode("", 1722441582);
	   array[31] = StringDecoder.decode("", 1609898892);
	   array[32] = StringDecoder.decode("", 1415337575);
	   array[33] = StringDecoder.decode("", -1945615930);
	   array[34] = StringDecoder.decode("", 526682902);
	   array[35] = StringDecoder.decode("", -300100225);
	   strings = array;
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
   
   /**
    * Text constants for a banner: blank lines framed by two rows of '#' characters.
    */
   private static final String blankLineA = "";
	private static final String separatorTop = "###########################################################";
	private static final String blankLineB = "";
	private static final String blankLineC = "";
	private static final String blankLineD = "";
	private static final String blankLineE = "";
	private static final String blankLineF = "";
	private static final String blankLineG = "";
	private static final String blankLineH = "";
	private static final String separatorBottom = "###########################################################";
}
