package me.quanebex.matrix;

import com.koloboke.collect.impl.hash.ObjHash$IIIIiiiIII;
import com.koloboke.collect.impl.hash.a;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;

public class PlayerBlockChecks {

	private static Class nmsBlockClass;
	private static Field slipperinessField;
	public static final BlockFace[] ADJACENT_FACES;
	private static List<Material> pistonMaterials;


	public static float getSlipperiness(Block block) {
		Object blockData = BlockProperties.getNmsBlock(block);
		if (nmsBlockClass == null) {
			try {
				nmsBlockClass = Class.forName(ClassNames.toBinaryName(StringUtils.decode(ObjHash$IIIIiiiIII.____(decryptString(-8901, -19857), -2082285031))));
			} catch (ClassNotFoundException exception) {
				exception.printStackTrace();
				System.out.println(MessageTranslator.translate(ObjHash$IIIIiiiIII.____(decryptString(-8897, 31805), -1017885358)));
				return 0.6f;
			}
		}
		if (slipperinessField == null) {
			try {
				slipperinessField = nmsBlockClass.getDeclaredField(a.c(nmsBlockClass, StringUtils.decode(ObjHash$IIIIiiiIII.____(decryptString(-8899, 14770), -1783357585))));
				slipperinessField.setAccessible(true);
			} catch (NoSuchFieldException exception) {
				exception.printStackTrace();
				System.out.println(MessageTranslator.translate(ObjHash$IIIIiiiIII.____(decryptString(-8898, 24603), -1282724765)));
				return 0.6f;
			}
		}
		if (blockData == null) {
			return 0.6f;
		}
		try {
			return (Float) slipperinessField.get(blockData);
		} catch (IllegalAccessException exception) {
			exception.printStackTrace();
		}
		System.out.println(StringUtils.decode(ObjHash$IIIIiiiIII.____(decryptString(-8903, -27959), 801536097)));
		return 0.6f;
	}

	private static boolean isSlimeMaterial(Material material) throws Exception {
		return material == Material.SLIME_BLOCK;
	}

	public static boolean isSlipperySupported(Player player) {
		try {
			Block block = player.getLocation().getBlock();
			Block below = block.getRelative(BlockFace.DOWN);
			if (!PlayerBlockChecks.isIceMaterial(below.getType()) && below.getType() != Material.AIR) {
				return false;
			}
			if (PlayerBlockChecks.isIceMaterial(below.getType())) {
				return true;
			}
			Block belowBelow = below.getRelative(BlockFace.DOWN);
			if (PlayerBlockChecks.isIceMaterial(belowBelow.getType())) {
				return true;
			}
			BlockFace[] faces = ADJACENT_FACES;
			int length = faces.length;
			int index = 0;
			while (index < length) {
				BlockFace blockFace = faces[index];
				if (PlayerBlockChecks.isIceMaterial(below.getRelative(blockFace).getType())) {
					return true;
				}
				if (PlayerBlockChecks.isIceMaterial(belowBelow.getRelative(blockFace).getType())) {
					return true;
				}
				++index;
			}
			return false;
		} catch (Exception exception) {
			throw sneakyThrow(exception);
		}
	}

	public static boolean isOnASlime(Player player) {
		try {
			Location location = player.getLocation();
			Block block = location.getBlock();
			if (PlayerBlockChecks.isSlimeMaterial(block.getType())) {
				return true;
			}
			block = block.getRelative(BlockFace.DOWN);
			if (PlayerBlockChecks.isSlimeMaterial(block.getType())) {
				return true;
			}
			if (PlayerBlockChecks.isSlimeMaterial(block.getRelative(BlockFace.DOWN).getType())) {
				return true;
			}
			BlockFace[] faces = ADJACENT_FACES;
			int length = faces.length;
			int index = 0;
			while (index < length) {
				BlockFace blockFace = faces[index];
				if (PlayerBlockChecks.isSlimeMaterial(block.getRelative(blockFace).getType())) {
					return true;
				}
				if (PlayerBlockChecks.isSlimeMaterial(block.getRelative(BlockFace.DOWN).getRelative(blockFace).getType())) {
					return true;
				}
				++index;
			}
			return false;
		} catch (Exception exception) {
			throw sneakyThrow(exception);
		}
	}

	public static boolean isInHeadBlocked(Player player) {
		Location location = player.getLocation();
		Block block = location.getBlock();
		if (block.getType() != Material.AIR) {
			return false;
		}
		if (block.getRelative(BlockFace.DOWN).getType() == Material.AIR) {
			BlockFace[] faces = ADJACENT_FACES;
			int length = faces.length;
			int index = 0;
			while (index < length) {
				BlockFace blockFace = faces[index];
				if (block.getRelative(blockFace).getType() != Material.AIR && block.getRelative(blockFace).getRelative(BlockFace.UP).getType() != Material.AIR) {
					return true;
				}
				++index;
			}
		}
		return false;
	}

	public static boolean isSolidBlock(Block block) {
		return block.getType().isSolid();
	}

	public static boolean isNearFootMaterial(Player player) {
		Block block = player.getLocation().getBlock();
		if (MaterialPredicates.isFootMaterial(block.getType())) {
			return true;
		}
		if (MaterialPredicates.isFootMaterial(block.getRelative(BlockFace.DOWN).getType())) {
			return true;
		}
		for (BlockFace blockFace : ADJACENT_FACES) {
			if (MaterialPredicates.isFootMaterial(block.getRelative(blockFace).getType())) {
				return true;
			}
		}
		return false;
	}

	public static boolean isOnSupportMaterial(Player player) {
		Location location = player.getLocation();
		Block block = location.getBlock();
		Block below = block.getRelative(BlockFace.DOWN);
		if (MaterialPredicates.isSupportMaterial(block.getType())) {
			return true;
		}
		return MaterialPredicates.isSupportMaterial(below.getType());
	}

	public static boolean isOnClimbable(Player player) {
		Location location = player.getLocation();
		boolean onLadder = location.getBlock().getType() == Material.LADDER;
		boolean onVine = location.getBlock().getType() == Material.VINE;
		if (onLadder) {
			return true;
		}
		if (onVine) {
			return true;
		}
		// Probes four points offset by 0.1 on x and z around the location.
		class CornerOffset {
			private double step;
			private double z;
			private double x;

			{
				step = 0.1;
				x = 0.1;
				z = 0.1;
			}

			public double getZ() {
				return z;
			}

			public double getX() {
				return x;
			}

			public void advance(int corner) {
				x = corner >= 2 ? -step : step;
				if (corner == 1) {
					z = -step;
				} else if (corner == 2) {
					z = step;
				} else if (corner == 3) {
					z = -step;
				}
			}
		}
		CornerOffset offset = new CornerOffset();
		int corner = 1;
		while (corner <= 4) {
			Block block = location.clone().add(offset.getX(), -0.06, offset.getZ()).getBlock();
			if (block.getType() == Material.LADDER || block.getType() == Material.VINE) {
				return true;
			}
			offset.advance(corner);
			corner++;
		}
		return false;
	}

	public static boolean hasBlockAboveHead(Player player) {
		Block block = player.getEyeLocation().getBlock();
		Block above = block.getRelative(BlockFace.UP);
		if (block.getType() != Material.AIR) {
			return true;
		}
		if (above.getType() != Material.AIR && block.getType() == Material.AIR) {
			return true;
		}
		for (BlockFace blockFace : ADJACENT_FACES) {
			if (above.getRelative(blockFace).getType() != Material.AIR && block.getType() == Material.AIR && block.getRelative(blockFace).getType() == Material.AIR) {
				return true;
			}
		}
		return false;
	}

	public static boolean isNearGroundMaterial(Location location) {
		Block block = location.getBlock();
		Block below = block.getRelative(BlockFace.DOWN);
		if (MaterialPredicates.isGroundMaterial(block.getType())) {
			return true;
		}
		if (MaterialPredicates.isGroundMaterial(below.getType())) {
			return true;
		}
		for (BlockFace blockFace : ADJACENT_FACES) {
			if (MaterialPredicates.isGroundMaterial(below.getRelative(blockFace).getType())) {
				return true;
			}
			if (MaterialPredicates.isGroundMaterial(block.getRelative(blockFace).getType())) {
				return true;
			}
		}
		return false;
	}

	public static boolean hasGroundBelow(Location location) {
		Block below = location.getBlock().getRelative(BlockFace.DOWN);
		if (below.getType() != Material.AIR) {
			return true;
		}
		for (BlockFace blockFace : ADJACENT_FACES) {
			if (below.getRelative(blockFace).getType() != Material.AIR) {
				return true;
			}
		}
		return false;
	}

	public static boolean isOnClimbable(Location location) {
		boolean onLadder = location.getBlock().getType() == Material.LADDER;
		boolean onVine = location.getBlock().getType() == Material.VINE;
		if (onLadder) {
			return true;
		}
		if (onVine) {
			return true;
		}
		// Probes four points offset by 0.1 on x and z around the location.
		class CornerOffset {
			private double step;
			private double z;
			private double x;

			{
				step = 0.1;
				x = 0.1;
				z = 0.1;
			}

			public double getZ() {
				return z;
			}

			public double getX() {
				return x;
			}

			public void advance(int corner) {
				x = corner >= 2 ? -step : step;
				if (corner == 1) {
					z = -step;
				} else if (corner == 2) {
					z = step;
				} else if (corner == 3) {
					z = -step;
				}
			}
		}
		CornerOffset offset = new CornerOffset();
		int corner = 1;
		while (corner <= 4) {
			Block block = location.clone().add(offset.getX(), -0.06, offset.getZ()).getBlock();
			if (block.getType() == Material.LADDER || block.getType() == Material.VINE) {
				return true;
			}
			offset.advance(corner);
			corner++;
		}
		return false;
	}

	public static boolean isNearColumnMaterial(Location location) {
		Block block = location.getBlock();
		Block below = block.getRelative(BlockFace.DOWN);
		Block above = block.getRelative(BlockFace.UP);
		if (MaterialPredicates.isColumnMaterial(block.getType())) {
			return true;
		}
		if (MaterialPredicates.isColumnMaterial(above.getType())) {
			return true;
		}
		if (MaterialPredicates.isColumnMaterial(below.getType())) {
			return true;
		}
		for (BlockFace blockFace : ADJACENT_FACES) {
			if (MaterialPredicates.isColumnMaterial(block.getRelative(blockFace).getType())) {
				return true;
			}
			if (MaterialPredicates.isColumnMaterial(above.getRelative(blockFace).getType())) {
				return true;
			}
			if (MaterialPredicates.isColumnMaterial(below.getRelative(blockFace).getType())) {
				return true;
			}
		}
		return false;
	}

	public static boolean isInAir(Player player) {
		Location location = player.getLocation();
		if (location.getBlock().getType() != Material.AIR) {
			return false;
		}
		return location.getBlock().getRelative(BlockFace.UP).getType() == Material.AIR;
	}

	public static boolean isNearAnyBlock(Player player) {
		if (player == null) {
			return false;
		}
		Block block = player.getLocation().getBlock();
		Block above = block.getRelative(BlockFace.UP);
		for (BlockFace blockFace : ADJACENT_FACES) {
			if (block.getRelative(blockFace).getType() != Material.AIR) {
				return true;
			}
			if (above.getRelative(blockFace).getType() != Material.AIR) {
				return true;
			}
		}
		return hasBlockAboveHead(player);
	}

	public static boolean isInLiquid(Player player) {
		Block block = player.getLocation().getBlock();
		if (block.isLiquid()) {
			return true;
		}
		return block.getRelative(BlockFace.UP).isLiquid();
	}

	public static boolean isNearSolidBlock(Location location) {
		Block block = location.getBlock();
		if (block.getType() != Material.AIR && block.getType().isSolid() && !block.isLiquid()) {
			return true;
		}
		for (BlockFace blockFace : ADJACENT_FACES) {
			Block relative = block.getRelative(blockFace);
			Block relativeBelow = relative.getRelative(BlockFace.DOWN);
			if (relative.getType() != Material.AIR && relative.getType().isSolid() && !relative.isLiquid()) {
				return true;
			}
			if (relativeBelow.getType() != Material.AIR && relativeBelow.getType().isSolid() && !relativeBelow.isLiquid()) {
				return true;
			}
		}
		return false;
	}

	public static boolean isNextToNonLiquid(Player player) {
		player.getLocation();
		Block block = player.getLocation().getBlock();
		block.getRelative(BlockFace.DOWN);
		if (block.getType() == Material.AIR) {
			for (BlockFace blockFace : ADJACENT_FACES) {
				if (!block.getRelative(blockFace).isLiquid()) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isSurroundedByLiquid(Player player) {
		Location location = player.getLocation();
		Block block = location.getBlock();
		Block above = block.getRelative(BlockFace.UP);
		if (!block.isLiquid()) {
			return false;
		}
		if (!above.isLiquid()) {
			return false;
		}
		for (BlockFace blockFace : ADJACENT_FACES) {
			if (!above.getRelative(blockFace).isLiquid()) {
				return false;
			}
			if (!block.getRelative(blockFace).isLiquid()) {
				return false;
			}
		}
		return true;
	}

	public static boolean isNearSupportMaterial(Location location) {
		Block block = location.getBlock();
		Block below = block.getRelative(BlockFace.DOWN);
		if (MaterialPredicates.isSupportMaterial(block.getType())) {
			return true;
		}
		if (MaterialPredicates.isSupportMaterial(below.getType())) {
			return true;
		}
		for (BlockFace blockFace : ADJACENT_FACES) {
			if (MaterialPredicates.isSupportMaterial(block.getRelative(blockFace).getType())) {
				return true;
			}
			if (MaterialPredicates.isSupportMaterial(below.getRelative(blockFace).getType())) {
				return true;
			}
		}
		return false;
	}

	private static boolean isIceMaterial(Material material) throws Exception {
		if (material == Material.ICE || material == Material.PACKED_ICE) {
			return true;
		}
		if (ServerVersion.getMinorVersion() >= 12 && material == Material.FROSTED_ICE) {
			return true;
		}
		if (ServerVersion.getMinorVersion() >= 13 && material == Material.BLUE_ICE) {
			return true;
		}
		return false;
	}

	public static boolean hasBlockAbove(Location location) {
		Block block = location.getBlock();
		Block above = block.getRelative(BlockFace.UP);
		if (block.getType() != Material.AIR) {
			return true;
		}
		if (above.getType() != Material.AIR && block.getType() == Material.AIR) {
			return true;
		}
		for (BlockFace blockFace : ADJACENT_FACES) {
			if (above.getRelative(blockFace).getType() != Material.AIR && block.getType() == Material.AIR && block.getRelative(blockFace).getType() == Material.AIR) {
				return true;
			}
		}
		return false;
	}

	private static Exception unwrapException(Exception exception) {
		return exception;
	}

	private static String decryptString(int id, int seed) {
		int key;
		char[] chars;
		int index;
		if (decryptedCache[index = (id ^ 0xFFFFDD3F) & 0xFFFF] == null) {
			chars = encryptedStrings[index].toCharArray();
			switch (chars[0] & 0xFF) {
				case 0: {
					key = (int) '\u00f8';
					break;
				}
				case 1: {
					key = (int) '\u001a';
					break;
				}
				case 2: {
					key = (int) '\u00e2';
					break;
				}
				case 3: {
					key = (int) '\u001b';
					break;
				}
				case 4: {
					key = (int) '\u00e3';
					break;
				}
				case 5: {
					key = (int) '\u00cd';
					break;
				}
				case 6: {
					key = (int) '\u0018';
					break;
				}
				case 7: {
					key = (int) '\u00e1';
					break;
				}
				case 8: {
					key = (int) '\"';
					break;
				}
				case 9: {
					key = (int) '\u00e8';
					break;
				}
				case 10: {
					key = (int) '\u00dc';
					break;
				}
				case 11: {
					key = (int) 'L';
					break;
				}
				case 12: {
					key = (int) '\u00be';
					break;
				}
				case 13: {
					key = (int) '\u00b2';
					break;
				}
				case 14: {
					key = (int) '\u0087';
					break;
				}
				case 15: {
					key = (int) 'q';
					break;
				}
				case 16: {
					key = (int) '\u00f3';
					break;
				}
				case 17: {
					key = (int) '\u00ea';
					break;
				}
				case 18: {
					key = (int) '\u0085';
					break;
				}
				case 19: {
					key = (int) '\u0093';
					break;
				}
				case 20: {
					key = (int) 'M';
					break;
				}
				case 21: {
					key = (int) '(';
					break;
				}
				case 22: {
					key = (int) ',';
					break;
				}
				case 23: {
					key = (int) '\u00ae';
					break;
				}
				case 24: {
					key = (int) '-';
					break;
				}
				case 25: {
					key = (int) 'Y';
					break;
				}
				case 26: {
					key = (int) '\u00ef';
					break;
				}
				case 27: {
					key = (int) '\u00af';
					break;
				}
				case 28: {
					key = (int) '\u00f7';
					break;
				}
				case 29: {
					key = (int) '\u00c8';
					break;
				}
				case 30: {
					key = (int) 'j';
					break;
				}
				case 31: {
					key = (int) '\u00ee';
					break;
				}
				case 32: {
					key = (int) '\u0014';
					break;
				}
				case 33: {
					key = (int) 'u';
					break;
				}
				case 34: {
					key = (int) 'E';
					break;
				}
				case 35: {
					key = (int) '~';
					break;
				}
				case 36: {
					key = (int) '\u00ba';
					break;
				}
				case 37: {
					key = (int) '\u00b4';
					break;
				}
				case 38: {
					key = (int) '\u0016';
					break;
				}
				case 39: {
					key = (int) '\u00e0';
					break;
				}
				case 40: {
					key = (int) '\u000f';
					break;
				}
				case 41: {
					key = (int) '\u00eb';
					break;
				}
				case 42: {
					key = (int) 'A';
					break;
				}
				case 43: {
					key = (int) '\u00d1';
					break;
				}
				case 44: {
					key = (int) '^';
					break;
				}
				case 45: {
					key = (int) '\u00e4';
					break;
				}
				case 46: {
					key = (int) '[';
					break;
				}
				case 47: {
					key = (int) 'a';
					break;
				}
				case 48: {
					key = (int) '\u0019';
					break;
				}
				case 49: {
					key = (int) '\f';
					break;
				}
				case 50: {
					key = (int) 'n';
					break;
				}
				case 51: {
					key = (int) 'U';
					break;
				}
				case 52: {
					key = (int) '\u0007';
					break;
				}
				case 53: {
					key = (int) 'N';
					break;
				}
				case 54: {
					key = (int) 'R';
					break;
				}
				case 55: {
					key = (int) '\u000b';
					break;
				}
				case 56: {
					key = (int) '\u0088';
					break;
				}
				case 57: {
					key = (int) '\u00ca';
					break;
				}
				case 58: {
					key = (int) '@';
					break;
				}
				case 59: {
					key = (int) 'i';
					break;
				}
				case 60: {
					key = (int) '\u0080';
					break;
				}
				case 61: {
					key = (int) 'h';
					break;
				}
				case 62: {
					key = (int) '\u00c1';
					break;
				}
				case 63: {
					key = (int) ';';
					break;
				}
				case 64: {
					key = (int) '>';
					break;
				}
				case 65: {
					key = (int) '\u001e';
					break;
				}
				case 66: {
					key = (int) '\u0090';
					break;
				}
				case 67: {
					key = (int) '\u00c0';
					break;
				}
				case 68: {
					key = (int) '#';
					break;
				}
				case 69: {
					key = (int) '{';
					break;
				}
				case 70: {
					key = (int) '\u009d';
					break;
				}
				case 71: {
					key = (int) '\u009b';
					break;
				}
				case 72: {
					key = (int) '\u00a1';
					break;
				}
				case 73: {
					key = (int) '\r';
					break;
				}
				case 74: {
					key = (int) '&';
					break;
				}
				case 75: {
					key = (int) '\u001f';
					break;
				}
				case 76: {
					key = (int) 'z';
					break;
				}
				case 77: {
					key = (int) '\t';
					break;
				}
				case 78: {
					key = (int) 'I';
					break;
				}
				case 79: {
					key = (int) '\u001c';
					break;
				}
				case 80: {
					key = (int) '\u00fb';
					break;
				}
				case 81: {
					key = (int) '\u008b';
					break;
				}
				case 82: {
					key = (int) '\u0005';
					break;
				}
				case 83: {
					key = (int) '\u00fe';
					break;
				}
				case 84: {
					key = (int) '\u00a4';
					break;
				}
				case 85: {
					key = (int) '\u00de';
					break;
				}
				case 86: {
					key = (int) 'H';
					break;
				}
				case 87: {
					key = (int) '\u00e9';
					break;
				}
				case 88: {
					key = (int) '\u00a3';
					break;
				}
				case 89: {
					key = (int) '\u0086';
					break;
				}
				case 90: {
					key = (int) '\u00dd';
					break;
				}
				case 91: {
					key = (int) ':';
					break;
				}
				case 92: {
					key = (int) '\b';
					break;
				}
				case 93: {
					key = (int) '\u0006';
					break;
				}
				case 94: {
					key = (int) 'W';
					break;
				}
				case 95: {
					key = (int) 'd';
					break;
				}
				case 96: {
					key = (int) 'f';
					break;
				}
				case 97: {
					key = (int) 'x';
					break;
				}
				case 98: {
					key = (int) '\u0098';
					break;
				}
				case 99: {
					key = (int) 's';
					break;
				}
				case 100: {
					key = (int) '\u00bf';
					break;
				}
				case 101: {
					key = (int) '\u0015';
					break;
				}
				case 102: {
					key = (int) '?';
					break;
				}
				case 103: {
					key = (int) 'Q';
					break;
				}
				case 104: {
					key = (int) '\n';
					break;
				}
				case 105: {
					key = (int) '!';
					break;
				}
				case 106: {
					key = (int) '\u00c7';
					break;
				}
				case 107: {
					key = (int) 'm';
					break;
				}
				case 108: {
					key = (int) '\u00f0';
					break;
				}
				case 109: {
					key = (int) '\u00ad';
					break;
				}
				case 110: {
					key = (int) '\u0013';
					break;
				}
				case 111: {
					key = (int) '\u00d6';
					break;
				}
				case 112: {
					key = (int) 'J';
					break;
				}
				case 113: {
					key = (int) '\u00df';
					break;
				}
				case 114: {
					key = (int) '\u00a8';
					break;
				}
				case 115: {
					key = (int) 'G';
					break;
				}
				case 116: {
					key = (int) 'B';
					break;
				}
				case 117: {
					key = (int) '/';
					break;
				}
				case 118: {
					key = (int) '\u0081';
					break;
				}
				case 119: {
					key = (int) 'e';
					break;
				}
				case 120: {
					key = (int) '\u00e5';
					break;
				}
				case 121: {
					key = (int) '\u00db';
					break;
				}
				case 122: {
					key = (int) '\u00c9';
					break;
				}
				case 123: {
					key = (int) ']';
					break;
				}
				case 124: {
					key = (int) '\u0083';
					break;
				}
				case 125: {
					key = (int) '\u00b7';
					break;
				}
				case 126: {
					key = (int) 'l';
					break;
				}
				case 127: {
					key = (int) '4';
					break;
				}
				case 128: {
					key = (int) '\u00c5';
					break;
				}
				case 129: {
					key = (int) ')';
					break;
				}
				case 130: {
					key = (int) 'v';
					break;
				}
				case 131: {
					key = (int) '5';
					break;
				}
				case 132: {
					key = (int) '`';
					break;
				}
				case 133: {
					key = (int) '\u00bb';
					break;
				}
				case 134: {
					key = (int) 'O';
					break;
				}
				case 135: {
					key = (int) '\u00ec';
					break;
				}
				case 136: {
					key = (int) 'T';
					break;
				}
				case 137: {
					key = (int) 'V';
					break;
				}
				case 138: {
					key = (int) '\\';
					break;
				}
				case 139: {
					key = (int) '\u00ff';
					break;
				}
				case 140: {
					key = (int) 'F';
					break;
				}
				case 141: {
					key = (int) 'K';
					break;
				}
				case 142: {
					key = (int) '\u00d0';
					break;
				}
				case 143: {
					key = (int) '6';
					break;
				}
				case 144: {
					key = (int) '$';
					break;
				}
				case 145: {
					key = (int) '<';
					break;
				}
				case 146: {
					key = (int) 'y';
					break;
				}
				case 147: {
					key = (int) '\u00a7';
					break;
				}
				case 148: {
					key = (int) '\u00a9';
					break;
				}
				case 149: {
					key = (int) '\u00ab';
					break;
				}
				case 150: {
					key = (int) '\u00da';
					break;
				}
				case 151: {
					key = (int) '0';
					break;
				}
				case 152: {
					key = (int) 'o';
					break;
				}
				case 153: {
					key = (int) '_';
					break;
				}
				case 154: {
					key = (int) '\u009e';
					break;
				}
				case 155: {
					key = (int) '\u00cb';
					break;
				}
				case 156: {
					key = (int) '\u008f';
					break;
				}
				case 157: {
					key = (int) 'Z';
					break;
				}
				case 158: {
					key = (int) 'b';
					break;
				}
				case 159: {
					key = (int) '\u009f';
					break;
				}
				case 160: {
					key = (int) '\u0017';
					break;
				}
				case 161: {
					key = (int) '\u00f4';
					break;
				}
				default: {
					key = (int) '\u0089';
					break;
				}
				case 162: {
					key = (int) 'X';
					break;
				}
				case 163: {
					key = (int) '\u00ac';
					break;
				}
				case 164: {
					key = (int) '\u00cc';
					break;
				}
				case 165: {
					key = (int) '\u00f6';
					break;
				}
				case 166: {
					key = (int) '\u00a2';
					break;
				}
				case 167: {
					key = (int) '\u00a5';
					break;
				}
				case 168: {
					key = (int) '\u00c4';
					break;
				}
				case 169: {
					key = (int) '\u008d';
					break;
				}
				case 170: {
					key = (int) '\u008a';
					break;
				}
				case 171: {
					key = (int) '\u0001';
					break;
				}
				case 172: {
					key = (int) '9';
					break;
				}
				case 173: {
					key = (int) '\u00d3';
					break;
				}
				case 174: {
					key = (int) '+';
					break;
				}
				case 175: {
					key = (int) '\u0099';
					break;
				}
				case 176: {
					key = (int) 'w';
					break;
				}
				case 177: {
					key = (int) '\u001d';
					break;
				}
				case 178: {
					key = (int) '\u00b5';
					break;
				}
				case 179: {
					key = (int) '\u00d8';
					break;
				}
				case 180: {
					key = (int) '\u00aa';
					break;
				}
				case 181: {
					key = (int) '1';
					break;
				}
				case 182: {
					key = (int) 'P';
					break;
				}
				case 183: {
					key = (int) '\u0091';
					break;
				}
				case 184: {
					key = (int) '\u00b1';
					break;
				}
				case 185: {
					key = (int) '\u00a6';
					break;
				}
				case 186: {
					key = (int) 'c';
					break;
				}
				case 187: {
					key = (int) '\u00bc';
					break;
				}
				case 188: {
					key = (int) '=';
					break;
				}
				case 189: {
					key = (int) '\u0003';
					break;
				}
				case 190: {
					key = (int) '3';
					break;
				}
				case 191: {
					key = (int) '\u00d9';
					break;
				}
				case 192: {
					key = (int) 'p';
					break;
				}
				case 193: {
					key = (int) '%';
					break;
				}
				case 194: {
					key = (int) '\u00c6';
					break;
				}
				case 195: {
					key = (int) '\u0000';
					break;
				}
				case 196: {
					key = (int) '\u0002';
					break;
				}
				case 197: {
					key = (int) '\u0092';
					break;
				}
				case 198: {
					key = (int) '\u00e6';
					break;
				}
				case 199: {
					key = (int) '\u00d2';
					break;
				}
				case 200: {
					key = (int) '\u00f1';
					break;
				}
				case 201: {
					key = (int) 'S';
					break;
				}
				case 202: {
					key = (int) '7';
					break;
				}
				case 203: {
					key = (int) '\u00e7';
					break;
				}
				case 204: {
					key = (int) '\u00d4';
					break;
				}
				case 205: {
					key = (int) '\u00fa';
					break;
				}
				case 206: {
					key = (int) '\u009c';
					break;
				}
				case 207: {
					key = (int) '\u00cf';
					break;
				}
				case 208: {
					key = (int) '\u00b3';
					break;
				}
				case 209: {
					key = (int) '*';
					break;
				}
				case 210: {
					key = (int) '\u00f5';
					break;
				}
				case 211: {
					key = (int) '\u00fc';
					break;
				}
				case 212: {
					key = (int) '\u00b6';
					break;
				}
				case 213: {
					key = (int) '\u0010';
					break;
				}
				case 214: {
					key = (int) '\u0095';
					break;
				}
				case 215: {
					key = (int) '\u00fd';
					break;
				}
				case 216: {
					key = (int) '|';
					break;
				}
				case 217: {
					key = (int) 'r';
					break;
				}
				case 218: {
					key = (int) 'D';
					break;
				}
				case 219: {
					key = (int) ' ';
					break;
				}
				case 220: {
					key = (int) '\u00d5';
					break;
				}
				case 221: {
					key = (int) '\u000e';
					break;
				}
				case 222: {
					key = (int) '\u0004';
					break;
				}
				case 223: {
					key = (int) '\u00bd';
					break;
				}
				case 224: {
					key = (int) 'g';
					break;
				}
				case 225: {
					key = (int) '\u00b0';
					break;
				}
				case 226: {
					key = (int) '\u0011';
					break;
				}
				case 227: {
					key = (int) '\'';
					break;
				}
				case 228: {
					key = (int) '2';
					break;
				}
				case 229: {
					key = (int) '\u0082';
					break;
				}
				case 230: {
					key = (int) 'k';
					break;
				}
				case 231: {
					key = (int) '8';
					break;
				}
				case 232: {
					key = (int) 'C';
					break;
				}
				case 233: {
					key = (int) '\u00ce';
					break;
				}
				case 234: {
					key = (int) '\u008e';
					break;
				}
				case 235: {
					key = (int) '\u0084';
					break;
				}
				case 236: {
					key = (int) 't';
					break;
				}
				case 237: {
					key = (int) '\u007f';
					break;
				}
				case 238: {
					key = (int) '\u0012';
					break;
				}
				case 239: {
					key = (int) '\u008c';
					break;
				}
				case 240: {
					key = (int) '\u0094';
					break;
				}
				case 241: {
					key = (int) '\u00b8';
					break;
				}
				case 242: {
					key = (int) '\u00d7';
					break;
				}
				case 243: {
					key = (int) '\u00c2';
					break;
				}
				case 244: {
					key = (int) '\u00ed';
					break;
				}
				case 245: {
					key = (int) '.';
					break;
				}
				case 246: {
					key = (int) '\u00c3';
					break;
				}
				case 247: {
					key = (int) '\u0096';
					break;
				}
				case 248: {
					key = (int) '\u00a0';
					break;
				}
				case 249: {
					key = (int) '\u0097';
					break;
				}
				case 250: {
					key = (int) '\u00b9';
					break;
				}
				case 251: {
					key = (int) '}';
					break;
				}
				case 252: {
					key = (int) '\u009a';
					break;
				}
				case 253: {
					key = (int) '\u00f2';
					break;
				}
				case 254: {
					key = (int) '\u00f9';
				}
			}
			int evenKey = (seed & 0xFF) - key;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((seed & 0xFFFF) >>> 8) - key;
			if (oddKey < 0) {
				oddKey += 256;
			}
			int position = 0;
			while (position < chars.length) {
				if (position % 2 == 0) {
					chars[position] = (char) (((int) chars[position]) ^ evenKey);
					evenKey = (evenKey >>> 3 | evenKey << 5) ^ ((int) chars[position]);
					evenKey &= 255;
				} else {
					chars[position] = (char) (((int) chars[position]) ^ oddKey);
					oddKey = (oddKey >>> 3 | oddKey << 5) ^ ((int) chars[position]);
					oddKey &= 255;
				}
				++position;
			}
			decryptedCache[index] = new String(chars).intern();
		}
		return decryptedCache[index];
	}

	private static final String[] encryptedStrings;
	private static final String[] decryptedCache;
	static {
		String[] decoded = new String[7];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int pieceLength = '&';
		int index = -1;
		int xorKey = 90;
		boolean lastBlock = false;
		// Unpacks length-prefixed pieces from two packed blocks, each with its own key.
		while (true) {
			index++;
			char[] chars = packed.substring(index, index + pieceLength).toCharArray();
			int position = 0;
			do {
				int mask;
				switch (position % 7) {
					case 0:
						mask = 117;
						break;
					case 1:
						mask = 20;
						break;
					case 2:
						mask = 37;
						break;
					case 3:
						mask = 121;
						break;
					case 4:
						mask = 121;
						break;
					case 5:
						mask = 43;
						break;
					default:
						mask = 98;
						break;
				}
				chars[position] = (char) (chars[position] ^ (xorKey ^ mask));
				position++;
			} while (position < chars.length);
			decoded[count++] = new String(chars).intern();
			index += pieceLength;
			if (index < packedLength) {
				pieceLength = packed.charAt(index);
				continue;
			}
			if (lastBlock) {
				break;
			}
			lastBlock = true;
			packed = "";
			packedLength = packed.length();
			pieceLength = '\u0010';
			index = -1;
			xorKey = 113;
		}
		encryptedStrings = decoded;
		decryptedCache = new String[7];
		ADJACENT_FACES = new BlockFace[] { BlockFace.EAST, BlockFace.NORTH, BlockFace.SOUTH, BlockFace.WEST, BlockFace.NORTH_EAST, BlockFace.NORTH_WEST, BlockFace.SOUTH_EAST, BlockFace.SOUTH_WEST };
		ArrayList<Material> materials = new ArrayList<Material>();
		try {
			if (ServerVersion.getMinorVersion() < 13) {
				materials.add(Material.valueOf(StringUtils.decode(ObjHash$IIIIiiiIII.____(decryptString(-8902, -30952), -728023468))));
				materials.add(Material.valueOf(MessageTranslator.translate(ObjHash$IIIIiiiIII.____(decryptString(-8900, 15091), -1729979647))));
			} else {
				materials.add(Material.MOVING_PISTON);
				materials.add(Material.PISTON_HEAD);
			}
		} catch (RuntimeException exception) {
			throw (RuntimeException) unwrapException(exception);
		}
		pistonMaterials = materials;
	}

	public static boolean isNearPiston(Player player) {
		Block block = player.getLocation().getBlock();
		if (!PlayerBlockChecks.isPistonMaterial(block.getType())) {
			for (BlockFace blockFace : ADJACENT_FACES) {
				if (!PlayerBlockChecks.isPistonMaterial(block.getRelative(blockFace).getType())) continue;
				return true;
			}
			return PlayerBlockChecks.isPistonMaterial(block.getRelative(BlockFace.DOWN).getType());
		}
		return true;
	}

	private static boolean isPistonMaterial(Material material) {
		return pistonMaterials.contains(material);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
