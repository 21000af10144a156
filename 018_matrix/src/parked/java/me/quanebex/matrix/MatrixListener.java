package me.quanebex.matrix;

import com.koloboke.collect.impl.hash.MutableQHashParallelKVObjKeyMap$iiiiIiIiii;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Chunk;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerAnimationType;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.event.player.PlayerVelocityEvent;
import org.bukkit.event.world.ChunkLoadEvent;

public class MatrixListener implements Listener {
    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        if(event.getFrom() != null && event.getTo() != null) {
            CheckContext context = Matrix.getInstance().getContextManager()
                    .getContext(player.getUniqueId());
            
            if(context != null) {
                for(Check check : context.getCheckManager().getChecks()) {
                    if(!check.getInfo().isEnabled())
                        continue;
                    
                    if(!context.isExempt())
                        check.handle(event, event.getFrom(), event.getTo());
                }
                
                context.setSnapshot(PlayerHelper.snapshot(player));
            }
        }
    }
    
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerVelocity(PlayerVelocityEvent event) {
        Player player = event.getPlayer();
        CheckContext context = Matrix.getInstance().getContextManager()
                .getContext(player.getUniqueId());
        
        if(context != null)
            for(Check check : context.getCheckManager().getChecks()) {
                if(!check.getInfo().isEnabled())
                    continue;
                
                if(!context.isExempt())
                    check.handle(event);
            }
    }
    
    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerAnimation(PlayerAnimationEvent event) {
        Player player = event.getPlayer();
        if(event.getAnimationType() == PlayerAnimationType.ARM_SWING) {
            CheckContext context = Matrix.getInstance().getContextManager()
                    .getContext(player.getUniqueId());
            
            if(context != null) {
                for(Check check : context.getCheckManager().getChecks()) {
                    if(!check.getInfo().isEnabled())
                        continue;
                    
                    if(!context.isExempt())
                        check.handle(event);
                }
            }
        }
    }
    
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPlayerItemConsume(PlayerItemConsumeEvent event) {
        Player player = event.getPlayer();
        CheckContext context = Matrix.getInstance().getContextManager()
                .getContext(player.getUniqueId());
        
        if(context != null) {
            for(Check check : context.getCheckManager().getChecks()) {
                if(!check.getInfo().isEnabled())
                    continue;
                
                if(!context.isExempt())
                    check.handle(event);
            }
        }
    }
    
    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        CheckContext context = Matrix.getInstance().getContextManager()
                .getContext(player.getUniqueId());
        
        if(context != null)
            for(Check check : context.getCheckManager().getChecks()) {
                if(!check.getInfo().isEnabled())
                    continue;
                
                if(!context.isExempt())
                    check.handle(event);
            }
    }
    
    @EventHandler
    public void onPlayerItemHeld(PlayerItemHeldEvent event) {
        Player player = event.getPlayer();
        CheckContext context = Matrix.getInstance().getContextManager()
                .getContext(player.getUniqueId());
        
        if(context != null)
            for(Check check : context.getCheckManager().getChecks()) {
                if(!check.getInfo().isEnabled())
                    continue;
                
                if(!context.isExempt())
                    check.handle(event);
            }
    }
    
    @EventHandler(priority = EventPriority.MONITOR)
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        CheckContext context = Matrix.getInstance().getContextManager()
                .getContext(player.getUniqueId());
        
        if(event.getBlock() == null) return;
        if(context != null) {
            Matrix.getInstance().getBlockTracker().handleBreak(event.getBlock());
        }
        
        if(context != null)
            for(Check check : context.getCheckManager().getChecks()) {
                if(!check.getInfo().isEnabled())
                    continue;
                
                if(!context.isExempt())
                    check.handle(event);
            }
    }
    
    @EventHandler
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        if(!(event.getEntity() instanceof Player))
            return;
        
        Player player = (Player) event.getEntity();
        if(!(event.getDamager() instanceof LivingEntity))
            return;
        
        CheckContext context = Matrix.getInstance().getContextManager()
                .getContext(player.getUniqueId());
        
        if(context != null)
            for(Check check : context.getCheckManager().getChecks()) {
                if(!check.getInfo().isEnabled())
                    continue;
                
                if(context.isExempt())
                    continue;
                
                try {
                    check.handleDamaged(event);
                }catch(Exception e) {
                    e.printStackTrace();
                    System.out.println(decrypt(MutableQHashParallelKVObjKeyMap$iiiiIiIiii.____(decodeString(-3985, 20523), -1979144621)) + check.getInfo().getName()
                                + decrypt(MutableQHashParallelKVObjKeyMap$iiiiIiIiii.____(decodeString(-3986, -30296), 1195668506)));
                }
            }
    }
    
    @EventHandler
    public void onPlayerFish(PlayerFishEvent event) {
        Player player = event.getPlayer();
        CheckContext context = Matrix.getInstance().getContextManager()
                .getContext(player.getUniqueId());
        
        if(context != null) {
            for(Check check : context.getCheckManager().getChecks()) {
                if(!check.getInfo().isEnabled())
                    continue;
                
                if(!context.isExempt())
                    check.handleFishing(event);
            }
        }
    }
    
    @EventHandler
    public void onPlayerRespawn(PlayerRespawnEvent event) {
        Player player = event.getPlayer();
        CheckContext context = Matrix.getInstance().getContextManager()
                .getContext(player.getUniqueId());
        
        if(context != null)
            for(Check check : context.getCheckManager().getChecks()) {
                if(!check.getInfo().isEnabled())
                    continue;
                
                if(!context.isExempt())
                    check.handle(event);
            }
    }
    
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onEntityDamageByPlayerDamager(EntityDamageByEntityEvent event) {
        if(!(event.getDamager() instanceof Player))
            return;
        
        Player player = (Player) event.getDamager();
        
        CheckContext context = Matrix.getInstance().getContextManager()
                .getContext(player.getUniqueId());
        
        if(context != null)
            for(Check check : context.getCheckManager().getChecks()) {
                if(!check.getInfo().isEnabled())
                    continue;
                
                if(context.isExempt())
                    continue;
                
                try {
                    if(event.getEntity() instanceof LivingEntity)
                        check.handle(event);
                    
                    check.handleAttack(event);
                }catch (Exception e) {
                    e.printStackTrace();
                    System.out.println(decrypt(MutableQHashParallelKVObjKeyMap$iiiiIiIiii.____(decodeString(-3990, -16552), 242410746)) + check.getInfo().getName());
                }
            }
    }
    
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockDamage(BlockDamageEvent event) {
        Player player = event.getPlayer();
        CheckContext context = Matrix.getInstance().getContextManager()
                .getContext(player.getUniqueId());
        
        if(context != null)
            for(Check check : context.getCheckManager().getChecks()) {
                if(!check.getInfo().isEnabled())
                    continue;
                
                if(!context.isExempt())
                    check.handle(event);
            }
    }
    
    public static String decrypt(String input) {
        char[] output = new char[input.length()];
        int firstKey = 47;
        
        int secondKey = 44;
        
        // Walks from the last character backwards, alternating between the two keys
        int index = input.length() - 1;
        while(index >= 0) {
            output[index] = (char) (input.charAt(index) ^ firstKey);
            index--;
            if(index < 0) break;
            output[index] = (char) (input.charAt(index) ^ secondKey);
            index--;
        }
        
        return new String(output);
    }
    
    @EventHandler(priority = EventPriority.HIGH)
    public void onEntityDamage(EntityDamageEvent event) {
        if(!(event.getEntity() instanceof Player)) return;
        
        Player player = (Player) event.getEntity();
        CheckContext context = Matrix.getInstance().getContextManager()
                .getContext(player.getUniqueId());
        
        if(context != null)
            for(Check check : context.getCheckManager().getChecks()) {
                if(!check.getInfo().isEnabled())
                    continue;
                
                if(!context.isExempt())
                    check.handle(event);
            }
    }
    
    @EventHandler
    public void onPlayerTeleport(PlayerTeleportEvent event) {
        Player player = event.getPlayer();
        CheckContext context = Matrix.getInstance().getContextManager()
                .getContext(player.getUniqueId());
        
        if(context == null) return;
        
        if(event.getFrom() == null || event.getTo() == null) return;
        for(Check check : context.getCheckManager().getChecks()) {
            if(!check.getInfo().isEnabled())
                continue;
            
            if(!context.isExempt())
                check.handle(event);
        }
    }
    
    @EventHandler
    public void onPlayerToggleFlight(PlayerToggleFlightEvent event) {
        Player player = event.getPlayer();
        CheckContext context = Matrix.getInstance().getContextManager()
                .getContext(player.getUniqueId());
        
        if(context != null)
            for(Check check : context.getCheckManager().getChecks()) {
                if(!check.getInfo().isEnabled())
                    continue;
                
                if(!context.isExempt())
                    check.handle(event);
            }
    }
    
    @EventHandler
    public void onPlayerChangedWorld(PlayerChangedWorldEvent event) {
        Player player = event.getPlayer();
        CheckContext context = Matrix.getInstance().getContextManager()
                .getContext(player.getUniqueId());
        
        if(context != null) {
            for(Check check : context.getCheckManager().getChecks()) {
                if(!check.getInfo().isEnabled())
                    continue;
                
                if(!context.isExempt())
                    check.handle(event);
            }
        }
    }
    
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent event) {
        if(!(event.getWhoClicked() instanceof Player))
            return;
        
        Player player = (Player) event.getWhoClicked();
        CheckContext context = Matrix.getInstance().getContextManager()
                .getContext(player.getUniqueId());
        
        if(context != null)
            for(Check check : context.getCheckManager().getChecks()) {
                if(!check.getInfo().isEnabled())
                    continue;
                
                if(!context.isExempt())
                    check.handle(event);
            }
    }
    
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEntityShootBow(EntityShootBowEvent event) {
        if(!(event.getEntity() instanceof Player))
            return;
        
        Player player = (Player) event.getEntity();
        CheckContext context = Matrix.getInstance().getContextManager()
                .getContext(player.getUniqueId());
        
        if(context != null)
            for(Check check : context.getCheckManager().getChecks()) {
                if(!check.getInfo().isEnabled())
                    continue;
                
                if(!context.isExempt())
                    check.handle(event);
            }
    }
    
    @EventHandler(priority = EventPriority.LOWEST)
    public void onChatLowest(AsyncPlayerChatEvent event) {
        if(event.getMessage().contains(decrypt(MutableQHashParallelKVObjKeyMap$iiiiIiIiii.____(decodeString(-3987, -11671), -1359569059)))) {
            event.setCancelled(true);
            Player player = event.getPlayer();
            
            TextComponent message = new TextComponent(
                    decrypt(MutableQHashParallelKVObjKeyMap$iiiiIiIiii.____(decodeString(-3991, -5108), -757256609))
                    + PluginInfo.suggestion
                    + decrypt(MutableQHashParallelKVObjKeyMap$iiiiIiIiii.____(decodeString(-3992, -7452), -1749826428))
                    + Matrix.getInstance().getDescription().getVersion());
            
            message.setClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, PluginInfo.suggestion));
            player.spigot().sendMessage(message);
        }
    }
    
    @EventHandler
    public void onPlayerFishCaught(PlayerFishEvent event) {
        if(event.getState() != PlayerFishEvent.State.CAUGHT_ENTITY) {
            return;
        }
        
        Entity caught = event.getCaught();
        if(caught == null) return;
        
        if(caught instanceof Player) {
            Player player = (Player) event.getCaught();
            CheckContext context = Matrix.getInstance().getContextManager()
                    .getContext(player.getUniqueId());
            
            if(context != null)
                for(Check check : context.getCheckManager().getChecks()) {
                    if(!check.getInfo().isEnabled())
                        continue;
                    
                    if(!context.isExempt())
                        check.handle(event);
                }
        }
    }
    
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent event) {
        if(!event.getMessage().toLowerCase().startsWith(decrypt(MutableQHashParallelKVObjKeyMap$iiiiIiIiii.____(decodeString(-3988, -7430), 281264145))))
            return;
        
        if(event.isCancelled())
            event.setCancelled(false);
    }
    
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockPistonRetract(BlockPistonRetractEvent event) {
        for(CheckContext context : Matrix.getInstance().getContextManager()
                .getContexts().values()) {
            for(Check check : context.getCheckManager().getChecks()) {
                if(!check.getInfo().isEnabled())
                    continue;
                
                if(!context.isExempt())
                    check.handle(event);
            }
        }
    }
    
    @EventHandler(priority = EventPriority.HIGH)
    public void onBlockPlace(BlockPlaceEvent event) {
        Player player = event.getPlayer();
        CheckContext context = Matrix.getInstance().getContextManager()
                .getContext(player.getUniqueId());
        
        if(context != null) {
            for(Check check : context.getCheckManager().getChecks()) {
                if(!check.getInfo().isEnabled())
                    continue;
                
                if(!context.isExempt())
                    check.handle(event);
            }
        }
    }
    
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockPistonExtend(BlockPistonExtendEvent event) {
        for(CheckContext context : Matrix.getInstance().getContextManager()
                .getContexts().values()) {
            for(Check check : context.getCheckManager().getChecks()) {
                if(!check.getInfo().isEnabled())
                    continue;
                
                if(!context.isExempt())
                    check.handle(event);
            }
        }
    }
    
    @EventHandler
    public void onChunkLoad(ChunkLoadEvent event) {
        Chunk chunk = event.getChunk();
        
        Matrix.getInstance().getChunkTracker().handleLoad(chunk);
    }
    
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onChatHighest(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        
        CheckContext context = Matrix.getInstance().getContextManager().getContext(player.getUniqueId());
        if(context != null)
            for(Check check : context.getCheckManager().getChecks()) {
                if(!check.getInfo().isEnabled())
                    continue;
                
                if(!context.isExempt())
                    check.handle(event);
            }
    }
    
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEntityRegainHealth(EntityRegainHealthEvent event) {
        if(event.getEntityType() != EntityType.PLAYER)
            return;
        
        Player player = (Player) event.getEntity();
        CheckContext context = Matrix.getInstance().getContextManager().getContext(player.getUniqueId());
        
        if(context != null)
            for(Check check : context.getCheckManager().getChecks()) {
                if(!check.getInfo().isEnabled())
                    continue;
                
                if(!context.isExempt())
                    check.handle(event);
            }
    }
    
    private static final String[] stringTable;
	
	private static final String[] stringCache;
	
	// Unpacks the length-prefixed, XOR-encoded string table in two passes
	static {
		String[] decoded = new String[7];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\b';
		int offset = -1;
		int seed = 10;
		boolean secondPart = false;
		while(true) {
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			do {
				int key;
				switch(pos % 7) {
				case 0:
					key = 39;
					break;
				case 1:
					key = 127;
					break;
				case 2:
					key = 69;
					break;
				case 3:
					key = 10;
					break;
				case 4:
					key = 40;
					break;
				case 5:
					key = 104;
					break;
				default:
					key = 54;
				}
				chars[pos] = (char) (chars[pos] ^ (seed ^ key));
				pos++;
			} while(pos < chars.length);
			decoded[count++] = new String(chars).intern();
			offset += chunkLength;
			if(offset < packedLength) {
				chunkLength = packed.charAt(offset);
				continue;
			}
			if(secondPart)
				break;
			packed = "";
			packedLength = packed.length();
			chunkLength = '\u000b';
			offset = -1;
			seed = 19;
			secondPart = true;
		}
		stringTable = decoded;
		stringCache = new String[7];
	}
	
	private static String decodeString(int x, int y) {
		int idx = (x ^ 0xFFFFF06C) & 0xFFFF;
		if(stringCache[idx] == null) {
			char[] arr = stringTable[idx].toCharArray();
			int k;
			switch(arr[0] & 0xFF) {
			case 0:
				k = 136;
				break;
			case 1:
				k = 223;
				break;
			case 2:
				k = 206;
				break;
			case 3:
				k = 182;
				break;
			case 4:
				k = 23;
				break;
			case 5:
				k = 155;
				break;
			case 6:
				k = 96;
				break;
			case 7:
				k = 8;
				break;
			case 8:
				k = 26;
				break;
			case 9:
				k = 141;
				break;
			case 10:
				k = 12;
				break;
			case 11:
				k = 27;
				break;
			case 12:
				k = 71;
				break;
			case 13:
				k = 179;
				break;
			case 14:
				k = 128;
				break;
			case 15:
				k = 209;
				break;
			case 16:
				k = 218;
				break;
			case 17:
				k = 254;
				break;
			case 18:
				k = 192;
				break;
			case 19:
				k = 244;
				break;
			case 20:
				k = 18;
				break;
			case 21:
				k = 62;
				break;
			case 22:
				k = 3;
				break;
			case 23:
				k = 28;
				break;
			case 24:
				k = 220;
				break;
			case 25:
				k = 176;
				break;
			case 26:
				k = 221;
				break;
			case 27:
				k = 101;
				break;
			case 28:
				k = 35;
				break;
			case 29:
				k = 34;
				break;
			case 30:
				k = 243;
				break;
			case 31:
				k = 214;
				break;
			case 32:
				k = 122;
				break;
			case 33:
				k = 183;
				break;
			case 34:
				k = 149;
				break;
			case 35:
				k = 65;
				break;
			case 36:
				k = 75;
				break;
			case 37:
				k = 29;
				break;
			case 38:
				k = 228;
				break;
			case 39:
				k = 170;
				break;
			case 40:
				k = 50;
				break;
			case 41:
				k = 11;
				break;
			case 42:
				k = 61;
				break;
			case 43:
				k = 236;
				break;
			case 44:
				k = 180;
				break;
			case 45:
				k = 171;
				break;
			case 46:
				k = 234;
				break;
			case 47:
				k = 148;
				break;
			case 48:
				k = 2;
				break;
			case 49:
				k = 166;
				break;
			case 50:
				k = 147;
				break;
			case 51:
				k = 111;
				break;
			case 52:
				k = 134;
				break;
			case 53:
				k = 158;
				break;
			case 54:
				k = 17;
				break;
			case 55:
				k = 69;
				break;
			case 56:
				k = 10;
				break;
			case 57:
				k = 123;
				break;
			case 58:
				k = 37;
				break;
			case 59:
				k = 250;
				break;
			case 60:
				k = 63;
				break;
			case 61:
				k = 246;
				break;
			case 62:
				k = 103;
				break;
			case 63:
				k = 91;
				break;
			case 64:
				k = 232;
				break;
			case 65:
				k = 140;
				break;
			case 66:
				k = 222;
				break;
			case 67:
				k = 106;
				break;
			case 68:
				k = 87;
				break;
			case 69:
				k = 25;
				break;
			case 70:
				k = 200;
				break;
			case 71:
				k = 42;
				break;
			case 72:
				k = 98;
				break;
			case 73:
				k = 255;
				break;
			case 74:
				k = 16;
				break;
			case 75:
				k = 85;
				break;
			case 76:
				k = 132;
				break;
			case 77:
				k = 137;
				break;
			case 78:
				k = 79;
				break;
			case 79:
				k = 198;
				break;
			case 80:
				k = 152;
				break;
			case 81:
				k = 145;
				break;
			case 82:
				k = 9;
				break;
			case 83:
				k = 142;
				break;
			case 84:
				k = 202;
				break;
			case 85:
				k = 45;
				break;
			case 86:
				k = 115;
				break;
			case 87:
				k = 46;
				break;
			case 88:
				k = 124;
				break;
			case 89:
				k = 168;
				break;
			case 90:
				k = 211;
				break;
			case 91:
				k = 162;
				break;
			case 92:
				k = 194;
				break;
			case 93:
				k = 21;
				break;
			case 94:
				k = 59;
				break;
			case 95:
				k = 47;
				break;
			case 96:
				k = 89;
				break;
			case 97:
				k = 81;
				break;
			case 98:
				k = 70;
				break;
			case 99:
				k = 151;
				break;
			case 100:
				k = 112;
				break;
			case 101:
				k = 199;
				break;
			case 102:
				k = 204;
				break;
			case 103:
				k = 55;
				break;
			case 104:
				k = 235;
				break;
			case 105:
				k = 160;
				break;
			case 106:
				k = 31;
				break;
			case 107:
				k = 203;
				break;
			case 108:
				k = 215;
				break;
			case 109:
				k = 216;
				break;
			case 110:
				k = 100;
				break;
			case 111:
				k = 248;
				break;
			case 112:
				k = 157;
				break;
			case 113:
				k = 113;
				break;
			case 114:
				k = 167;
				break;
			case 115:
				k = 226;
				break;
			case 116:
				k = 83;
				break;
			case 117:
				k = 191;
				break;
			case 118:
				k = 207;
				break;
			case 119:
				k = 174;
				break;
			case 120:
				k = 153;
				break;
			case 121:
				k = 80;
				break;
			case 122:
				k = 231;
				break;
			case 123:
				k = 118;
				break;
			case 124:
				k = 5;
				break;
			case 125:
				k = 48;
				break;
			case 126:
				k = 130;
				break;
			case 127:
				k = 33;
				break;
			case 128:
				k = 125;
				break;
			case 129:
				k = 82;
				break;
			case 130:
				k = 44;
				break;
			case 131:
				k = 72;
				break;
			case 132:
				k = 107;
				break;
			case 133:
				k = 13;
				break;
			case 134:
				k = 161;
				break;
			case 135:
				k = 53;
				break;
			case 136:
				k = 159;
				break;
			case 137:
				k = 6;
				break;
			case 138:
				k = 57;
				break;
			case 139:
				k = 109;
				break;
			case 140:
				k = 58;
				break;
			case 141:
				k = 181;
				break;
			case 142:
				k = 39;
				break;
			case 143:
				k = 90;
				break;
			case 144:
				k = 129;
				break;
			case 145:
				k = 51;
				break;
			case 146:
				k = 40;
				break;
			case 147:
				k = 201;
				break;
			case 148:
				k = 227;
				break;
			case 149:
				k = 119;
				break;
			case 150:
				k = 253;
				break;
			case 151:
				k = 19;
				break;
			case 152:
				k = 219;
				break;
			case 153:
				k = 205;
				break;
			case 154:
				k = 95;
				break;
			case 155:
				k = 104;
				break;
			case 156:
				k = 184;
				break;
			case 157:
				k = 24;
				break;
			case 158:
				k = 208;
				break;
			case 159:
				k = 139;
				break;
			case 160:
				k = 126;
				break;
			case 161:
				k = 156;
				break;
			case 162:
				k = 146;
				break;
			case 163:
				k = 230;
				break;
			case 164:
				k = 163;
				break;
			case 165:
				k = 0;
				break;
			case 166:
				k = 22;
				break;
			case 167:
				k = 86;
				break;
			case 168:
				k = 172;
				break;
			case 169:
				k = 7;
				break;
			case 170:
				k = 54;
				break;
			case 171:
				k = 178;
				break;
			case 172:
				k = 32;
				break;
			case 173:
				k = 99;
				break;
			case 174:
				k = 245;
				break;
			case 175:
				k = 217;
				break;
			case 176:
				k = 154;
				break;
			case 177:
				k = 188;
				break;
			case 178:
				k = 15;
				break;
			case 179:
				k = 14;
				break;
			case 180:
				k = 30;
				break;
			case 181:
				k = 144;
				break;
			case 182:
				k = 93;
				break;
			case 183:
				k = 210;
				break;
			case 184:
				k = 60;
				break;
			case 185:
				k = 239;
				break;
			case 186:
				k = 66;
				break;
			case 187:
				k = 165;
				break;
			case 188:
				k = 78;
				break;
			case 189:
				k = 237;
				break;
			case 190:
				k = 41;
				break;
			case 191:
				k = 164;
				break;
			case 192:
				k = 233;
				break;
			case 193:
				k = 84;
				break;
			case 194:
				k = 138;
				break;
			case 195:
				k = 64;
				break;
			case 196:
				k = 108;
				break;
			case 197:
				k = 251;
				break;
			case 198:
				k = 43;
				break;
			case 199:
				k = 212;
				break;
			case 200:
				k = 238;
				break;
			case 201:
				k = 68;
				break;
			case 202:
				k = 117;
				break;
			case 203:
				k = 77;
				break;
			case 204:
				k = 36;
				break;
			case 205:
				k = 67;
				break;
			case 206:
				k = 135;
				break;
			case 207:
				k = 195;
				break;
			case 208:
				k = 56;
				break;
			case 209:
				k = 252;
				break;
			case 210:
				k = 225;
				break;
			case 211:
				k = 20;
				break;
			case 212:
				k = 133;
				break;
			case 213:
				k = 229;
				break;
			case 214:
				k = 88;
				break;
			case 215:
				k = 116;
				break;
			case 216:
				k = 189;
				break;
			case 217:
				k = 127;
				break;
			case 218:
				k = 241;
				break;
			case 219:
				k = 76;
				break;
			case 220:
				k = 4;
				break;
			case 221:
				k = 143;
				break;
			case 222:
				k = 213;
				break;
			case 223:
				k = 173;
				break;
			case 224:
				k = 177;
				break;
			case 225:
				k = 196;
				break;
			case 226:
				k = 186;
				break;
			case 227:
				k = 105;
				break;
			case 228:
				k = 240;
				break;
			case 229:
				k = 175;
				break;
			case 230:
				k = 1;
				break;
			case 231:
				k = 49;
				break;
			case 232:
				k = 94;
				break;
			case 233:
				k = 190;
				break;
			case 234:
				k = 92;
				break;
			case 235:
				k = 121;
				break;
			case 236:
				k = 187;
				break;
			case 237:
				k = 224;
				break;
			case 238:
				k = 242;
				break;
			case 239:
				k = 102;
				break;
			case 240:
				k = 38;
				break;
			case 241:
				k = 74;
				break;
			case 242:
				k = 73;
				break;
			case 243:
				k = 193;
				break;
			case 244:
				k = 131;
				break;
			case 245:
				k = 249;
				break;
			case 246:
				k = 169;
				break;
			case 247:
				k = 110;
				break;
			case 248:
				k = 150;
				break;
			case 249:
				k = 120;
				break;
			case 250:
				k = 185;
				break;
			case 251:
				k = 197;
				break;
			case 252:
				k = 97;
				break;
			case 253:
				k = 247;
				break;
			case 254:
				k = 114;
				break;
			default:
				k = 52;
			}
			int k1 = k;
			int k2 = (y & 0xFF) - k1;
			if(k2 < 0)
				k2 += 256;
			int k3 = ((y & 0xFFFF) >>> 8) - k1;
			if(k3 < 0)
				k3 += 256;
			for(int i = 0; i < arr.length; i++) {
				if(i % 2 == 0) {
					arr[i] = (char) (arr[i] ^ k2);
					k2 = ((k2 << 5 | k2 >>> 3) ^ arr[i]) & 0xFF;
				}else {
					arr[i] = (char) (arr[i] ^ k3);
					k3 = ((k3 << 5 | k3 >>> 3) ^ arr[i]) & 0xFF;
				}
			}
			stringCache[idx] = new String(arr).intern();
		}
		return stringCache[idx];
	}
}
