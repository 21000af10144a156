/*
 * Tracks movement for a short window after each damage event and flags a grounded player whose
 * horizontal acceleration points away from their look direction at an angle not near a multiple of
 * 45 degrees. onDamage opens a 15-tick window, onTick counts it down and drops the stored motion
 * when it closes, and onMove compares each move against the previous move scaled by friction. The
 * config values are static and shared by every instance, while the window, stored motion and
 * violation level belong to each player's check. Config keys and flag text come from
 * decryptString, which reads tables filled by the static initializer.
 */
package me.quanebex.matrix;

import me.quanebex.matrix.nms.NMSVisitor;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.util.Vector;

public class KillAuraCheck extends Check {

	// Configuration
	private static boolean enabled;
	/**
	 * Passed as the last argument of flag; defaults to 3 when the key is absent.
	 */
	private static int threshold;
	/**
	 * When true, a flag also sends the player back to the move's start location, provided
	 * BlockSearch reports it as safe.
	 */
	private static boolean setBackEnabled;

	/**
	 * Ticks left in the current window; at 0 the window is closed and onMove returns at once.
	 */
	private int hurtTicks = 0;
	/**
	 * Horizontal motion predicted from the previous move (its delta times the friction factor f);
	 * null until the first move of a window sets it.
	 */
	private Vector lastMotion;

	/**
	 * Rises by one per suspicious move and falls by two otherwise, never below 0; it is clamped to
	 * 10 once it reaches 10.
	 */
	private int violationLevel = 0;
	
	public KillAuraCheck(PlayerData playerData) {
		super(playerData);
		setCheckType(CheckType.KILLAURA);
	}

	@Override
	public void loadConfig() {
		// Each getter returns its default (true, 3, true) when the key is missing from the config.
		enabled = getConfig().getBoolean(decryptString(-29693, -9408), true);
		threshold = getConfig().getInt(decryptString(-29695, 2510), 3);
		setBackEnabled = getConfig().getBoolean(decryptString(-29696, -29912), true);
	}

	@Override
	public void onDamage(EntityDamageByEntityEvent event) {
		if(!enabled)
			return;
		// The baseline is cleared only when no window is open, so a new damage event during an
		// open window keeps comparing against the existing baseline.
		if(hurtTicks == 0) {
			lastMotion = null;
		}
		// Assigned rather than added, so repeated events restart the window at 15 instead of
		// lengthening it further.
		hurtTicks = 15;
	}

	@Override
	public void onTick() {
		if (hurtTicks > 0) {
			hurtTicks--;
			// Dropping the baseline here means the next window starts fresh instead of comparing
			// against motion from an earlier window.
			if(hurtTicks == 0) {
				lastMotion = null;
			}
		}
	}

	@Override
	public void onMove(PlayerMoveEvent event, Location from, Location to) {
		if (hurtTicks <= 0)
			return;

		Player player = event.getPlayer();
		
		// Flying players are skipped because their motion does not follow the ground friction
		// model used below.
		if(player.isFlying())
			return;
		
		// Gliding is only queried on minor version 9 or later, since older server APIs lack
		// isGliding.
		if (ServerVersion.getMinorVersion() >= 9)
			if (player.isGliding())
				return;

		World world = from.getWorld();
		NMSVisitor nmsVisitor = Matrix.getInstance().getNmsManager().getVisitor();
		// The block directly under the start position (floored coordinates, Y minus 1) supplies
		// the friction factor.
		Block frictionBlock = world.getBlockAt(MathUtils.floor(from.getX()), MathUtils.floor(from.getY()) - 1,
				MathUtils.floor(from.getZ()));
		float frictionFactor = nmsVisitor.getFrictionFactor(frictionBlock);
		to.getYaw();
		// f is 0.91 in the air; on the ground it is multiplied by the block's factor, so a factor
		// of 0.6 would give f = 0.546.
		float f = 0.91F;

		if (PlayerUtil.isOnGround(player))
			f *= frictionFactor;

		double actMotX = to.getX() - from.getX();
		double actMotZ = to.getZ() - from.getZ();

		// The first move of a window only records a baseline, since there is nothing yet to
		// compare it with.
		if (lastMotion == null) {
			lastMotion = new Vector(actMotX * f, 0, actMotZ * f);
			return;
		}

		// The difference between the actual and predicted motion is the acceleration added this
		// move; for example, an actual X of 0.30 against a predicted 0.20 gives 0.10.
		double headVecX = actMotX - lastMotion.getX();
		double headVecZ = actMotZ - lastMotion.getZ();

		Vector headVec = new Vector(headVecX, 0, headVecZ);

		if (PlayerUtil.isOnGround(player)) {
			// Only level moves are checked, with nonzero acceleration whose dot product with the
			// previous motion is positive, so moves that brake or reverse are ignored.
			if (to.getY() == from.getY() && headVec.length() > 0 && headVec.dot(lastMotion) > 0) {
				// Moves at a fractional height are passed over, so only a Y with no fractional
				// part reaches the angle test.
				if (to.getY() % 1 != 0) {

				} else {
					// Vector.angle returns radians between 0 and pi, so this angle lies between 0
					// and 180 degrees; setY(0) flattens the look direction so pitch does not
					// affect it.
					double angle = Math.toDegrees(headVec.angle(to.getDirection().setY(0)));
					// Folding by 45 measures the distance from the nearest lower multiple of 45;
					// for example, 100 degrees becomes 10.
					angle = angle % 45;

					// The angle must be more than 5 degrees clear of both ends of the 45-degree
					// band: 10 passes, while 43 fails because |43 - 45| = 2. The move must also
					// start on ground, with no other entity nearby and isBoxBlocked returning
					// true.
					if (angle > 5 && Math.abs(angle - 45) > 5 && BlockUtil.isOnGround(from)
							&& !hasNearbyEntity(player, from) && isBoxBlocked(from, 0.1)) {
						// Pre-increment, so the tenth suspicious move flags; resetting to 10
						// afterward makes each further suspicious move flag again.
						if(++violationLevel >= 10) {
							flag(decryptString(-29694, 11880), decryptString(-29689, -22304), threshold);
							violationLevel = 10;
							if(setBackEnabled && BlockSearch.isSafeLocation(from))
								event.setTo(from);
						}
					} else {
						// Any move that reaches the angle test but fails its conditions lowers the
						// level by two, so sparse suspicious moves never add up to 10.
						violationLevel = Math.max(0, violationLevel - 2);
					}
				}
			}
		}

		// The baseline is refreshed on every move that gets past the early returns, including
		// moves the angle test skipped.
		lastMotion = new Vector(actMotX * f, 0, actMotZ * f);
	}

	/**
	 * Returns true as soon as any entity other than the player itself is found; the sizes passed
	 * to getNearbyEntities are half-extents, giving a box 2.5 wide and 4 tall around the location.
	 */
	private boolean hasNearbyEntity(Player player, Location location) {
		for (Entity entity : location.getWorld().getNearbyEntities(location, 1.25, 2, 1.25)) {
			if (entity.getEntityId() == player.getEntityId()) {
				continue;
			} else {
				return true;
			}
		}
		return false;
	}

	private boolean isBoxBlocked(Location location, double motion) {
		// The box is built from the location with 0.5 (0.1 plus 0.4) and 1.81 as its size
		// arguments.
		AxisAlignedBox box = new AxisAlignedBox(location.toVector(), motion + 0.4F, 1.81f);
		World world = location.getWorld();

		// The scan covers blocks from two below each minimum to one above each maximum; the int
		// cast truncates toward zero, so negative coordinates round up.
		for (int x = (int) box.getMinX() - 2; x <= box.getMaxX() + 1; x++) {
			for (int y = (int) box.getMinY() - 2; y <= box.getMaxY() + 1; y++) {
				for (int z = (int) box.getMinZ() - 2; z <= box.getMaxZ() + 1; z++) {
					Block block = world.getBlockAt(x, y, z);
					Material type = block.getType();

					// Air blocks are skipped; every other block's collision boxes are tested, and
					// the first one that intersects makes the method return false.
					if (!MaterialUtils.isAir(type)) {
						for (AxisAlignedBox cube : BlockBoxes.getBoxes(block, ShapeType.COLLISION)) {
							if (cube.intersects(box)) {
								return false;
							}
						}
					}
				}
			}
		}

		// True here means no collision box in the scanned range touched the box.
		return true;
	}

	/**
	 * encryptedStrings holds the encoded entries and stringCache holds their decoded forms at the
	 * same index; both are set in the static initializer.
	 */
	private static final String[] encryptedStrings, stringCache;
	// Decodes the string table entry for the given index and caches it.
	private static String decryptString(int i, int r) {
        // Mixing with the constant and masking to 16 bits turns the first argument into an index
        // into the two tables.
        i = (i ^ 0xffff8c03) & 0xffff;
        // Each entry is decoded at most once; later calls, such as repeated flags from onMove,
        // return the cached string.
        if(stringCache[i] == null) {
            final char[] c = encryptedStrings[i].toCharArray();
            int d = 0;
            // The low byte of the entry's first char selects an offset d from this table, and d is
            // then subtracted from both keys.
            switch(c[0] & 0xff) {
                case 0: d = 108; break;
                case 1: d = 93; break;
                case 2: d = 18; break;
                case 3: d = 172; break;
                case 4: d = 240; break;
                case 5: d = 194; break;
                case 6: d = 82; break;
                case 7: d = 135; break;
                case 8: d = 20; break;
                case 9: d = 121; break;
                case 10: d = 98; break;
                case 11: d = 220; break;
                case 12: d = 100; break;
                case 13: d = 22; break;
                case 14: d = 233; break;
                case 15: d = 112; break;
                case 16: d = 254; break;
                case 17: d = 247; break;
                case 18: d = 56; break;
                case 19: d = 156; break;
                case 20: d = 134; break;
                case 21: d = 120; break;
                case 22: d = 85; break;
                case 23: d = 90; break;
                case 24: d = 209; break;
                case 25: d = 73; break;
                case 26: d = 167; break;
                case 27: d = 101; break;
                case 28: d = 177; break;
                case 29: d = 40; break;
                case 30: d = 159; break;
                case 31: d = 99; break;
                case 32: d = 129; break;
                case 33: d = 59; break;
                case 34: d = 146; break;
                case 35: d = 165; break;
                case 36: d = 89; break;
                case 37: d = 115; break;
                case 38: d = 43; break;
                case 39: d = 225; break;
                case 40: d = 219; break;
                case 41: d = 236; break;
                case 42: d = 35; break;
                case 43: d = 75; break;
                case 44: d = 62; break;
                case 45: d = 76; break;
                case 46: d = 57; break;
                case 47: d = 58; break;
                case 48: d = 23; break;
                case 49: d = 199; break;
                case 50: d = 111; break;
                case 51: d = 154; break;
                case 52: d = 0; break;
                case 53: d = 169; break;
                case 54: d = 206; break;
                case 55: d = 47; break;
                case 56: d = 109; break;
                case 57: d = 196; break;
                case 58: d = 71; break;
                case 59: d = 97; break;
                case 60: d = 226; break;
                case 61: d = 8; break;
                case 62: d = 16; break;
                case 63: d = 52; break;
                case 64: d = 153; break;
                case 65: d = 81; break;
                case 66: d = 39; break;
                case 67: d = 78; break;
                case 68: d = 88; break;
                case 69: d = 228; break;
                case 70: d = 207; break;
                case 71: d = 105; break;
                case 72: d = 130; break;
                case 73: d = 234; break;
                case 74: d = 216; break;
                case 75: d = 26; break;
                case 76: d = 198; break;
                case 77: d = 242; break;
                case 78: d = 171; break;
                case 79: d = 77; break;
                case 80: d = 149; break;
                case 81: d = 253; break;
                case 82: d = 30; break;
                case 83: d = 41; break;
                case 84: d = 192; break;
                case 85: d = 60; break;
                case 86: d = 164; break;
                case 87: d = 229; break;
                case 88: d = 2; break;
                case 89: d = 232; break;
                case 90: d = 1; break;
                case 91: d = 65; break;
                case 92: d = 222; break;
                case 93: d = 208; break;
                case 94: d = 11; break;
                case 95: d = 162; break;
                case 96: d = 122; break;
                case 97: d = 227; break;
                case 98: d = 49; break;
                case 99: d = 223; break;
                case 100: d = 181; break;
                case 101: d = 170; break;
                case 102: d = 187; break;
                case 103: d = 12; break;
                case 104: d = 231; break;
                case 105: d = 180; break;
                case 106: d = 84; break;
                case 107: d = 235; break;
                case 108: d = 205; break;
                case 109: d = 246; break;
                case 110: d = 127; break;
                case 111: d = 137; break;
                case 112: d = 67; break;
                case 113: d = 161; break;
                case 114: d = 116; break;
                case 115: d = 94; break;
                case 116: d = 126; break;
                case 117: d = 182; break;
                case 118: d = 200; break;
                case 119: d = 178; break;
                case 120: d = 193; break;
                case 121: d = 140; break;
                case 122: d = 17; break;
                case 123: d = 83; break;
                case 124: d = 175; break;
                case 125: d = 118; break;
                case 126: d = 14; break;
                case 127: d = 123; break;
                case 128: d = 245; break;
                case 129: d = 224; break;
                case 130: d = 7; break;
                case 131: d = 21; break;
                case 132: d = 133; break;
                case 133: d = 188; break;
                case 134: d = 50; break;
                case 135: d = 13; break;
                case 136: d = 92; break;
                case 137: d = 249; break;
                case 138: d = 173; break;
                case 139: d = 186; break;
                case 140: d = 79; break;
                case 141: d = 69; break;
                case 142: d = 114; break;
                case 143: d = 238; break;
                case 144: d = 10; break;
                case 145: d = 145; break;
                case 146: d = 119; break;
                case 147: d = 131; break;
                case 148: d = 72; break;
                case 149: d = 174; break;
                case 150: d = 204; break;
                case 151: d = 55; break;
                case 152: d = 179; break;
                case 153: d = 141; break;
                case 154: d = 148; break;
                case 155: d = 113; break;
                case 156: d = 103; break;
                case 157: d = 237; break;
                case 158: d = 158; break;
                case 159: d = 244; break;
                case 160: d = 96; break;
                case 161: d = 251; break;
                case 162: d = 163; break;
                case 163: d = 150; break;
                case 164: d = 160; break;
                case 165: d = 217; break;
                case 166: d = 201; break;
                case 167: d = 214; break;
                case 168: d = 168; break;
                case 169: d = 215; break;
                case 170: d = 38; break;
                case 171: d = 210; break;
                case 172: d = 70; break;
                case 173: d = 241; break;
                case 174: d = 125; break;
                case 175: d = 106; break;
                case 176: d = 45; break;
                case 177: d = 66; break;
                case 178: d = 54; break;
                case 179: d = 248; break;
                case 180: d = 176; break;
                case 181: d = 80; break;
                case 182: d = 142; break;
                case 183: d = 202; break;
                case 184: d = 31; break;
                case 185: d = 132; break;
                case 186: d = 34; break;
                case 187: d = 42; break;
                case 188: d = 191; break;
                case 189: d = 48; break;
                case 190: d = 136; break;
                case 191: d = 46; break;
                case 192: d = 24; break;
                case 193: d = 184; break;
                case 194: d = 195; break;
                case 195: d = 28; break;
                case 196: d = 250; break;
                case 197: d = 239; break;
                case 198: d = 25; break;
                case 199: d = 138; break;
                case 200: d = 157; break;
                case 201: d = 44; break;
                case 202: d = 102; break;
                case 203: d = 243; break;
                case 204: d = 51; break;
                case 205: d = 95; break;
                case 206: d = 213; break;
                case 207: d = 203; break;
                case 208: d = 110; break;
                case 209: d = 166; break;
                case 210: d = 63; break;
                case 211: d = 53; break;
                case 212: d = 61; break;
                case 213: d = 255; break;
                case 214: d = 218; break;
                case 215: d = 15; break;
                case 216: d = 117; break;
                case 217: d = 143; break;
                case 218: d = 32; break;
                case 219: d = 36; break;
                case 220: d = 124; break;
                case 221: d = 27; break;
                case 222: d = 139; break;
                case 223: d = 19; break;
                case 224: d = 91; break;
                case 225: d = 185; break;
                case 226: d = 190; break;
                case 227: d = 37; break;
                case 228: d = 189; break;
                case 229: d = 74; break;
                case 230: d = 144; break;
                case 231: d = 86; break;
                case 232: d = 68; break;
                case 233: d = 87; break;
                case 234: d = 6; break;
                case 235: d = 151; break;
                case 236: d = 221; break;
                case 237: d = 230; break;
                case 238: d = 152; break;
                case 239: d = 197; break;
                case 240: d = 33; break;
                case 241: d = 4; break;
                case 242: d = 252; break;
                case 243: d = 155; break;
                case 244: d = 147; break;
                case 245: d = 211; break;
                case 246: d = 5; break;
                case 247: d = 64; break;
                case 248: d = 9; break;
                case 249: d = 3; break;
                case 250: d = 183; break;
                case 251: d = 104; break;
                case 252: d = 29; break;
                case 253: d = 128; break;
                case 254: d = 107; break;
                default: d = 212; break;
            }
            // The low byte of r gives the key for even positions and the next byte gives the key
            // for odd positions; adding 256 keeps both in the range 0 to 255.
            int evenKey = (r & 0xff) - d;
            if(evenKey < 0) evenKey += 256;
            int oddKey = (r & 0xffff) >>> 8; oddKey -= d; if(oddKey < 0) oddKey += 256;
            // After each char is XORed, its key is rotated left by 5 within a byte and mixed with
            // the decoded char, so every char depends on the earlier chars of the same parity.
            for(int p = 0; p < c.length; p++) {
                switch(p % 2) {
                    case 0: c[p] ^= evenKey; evenKey = ((evenKey << 5) | (evenKey >>> 3)); evenKey ^= c[p]; evenKey &= 0xff; break;
                    default: c[p] ^= oddKey; oddKey = ((oddKey << 5) | (oddKey >>> 3)); oddKey ^= c[p]; oddKey &= 0xff; break;
                }
            }
            // Interning lets equal decoded strings share one instance.
            stringCache[i] = new String(c).intern();
        }
        return stringCache[i];
    }
	// Unpacks the encoded string table.
	static {
	    // Holds the five decoded entries in the order they are read, which is the order the
	    // indexes in decryptString refer to.
	    String[] decoded = new String[5];
	    int count = 0;
	    String data = "";
	    int length = data.length();
	    // Each part is prefixed by its length char; after a part is read, the char that follows it
	    // gives the next part's length.
	    char partLength = '\u0015';
	    int position = -1;
	    outer:
	    while (true) {
	        // Each part is XORed with the running key combined with a salt that cycles through
	        // seven values by char position.
	        int key = 117;
	        position++;
	        String part = data.substring(position, position + partLength);
	        int mode = -1;
	        while (true) {
	            char[] chars = part.toCharArray();
	            int index = 0;
	            do {
	                int salt;
	                switch (index % 7) {
	                    case 0: salt = 106; break;
	                    case 1: salt = 117; break;
	                    case 2: salt = 1; break;
	                    case 3: salt = 57; break;
	                    case 4: salt = 6; break;
	                    case 5: salt = 120; break;
	                    default: salt = 61; break;
	                }
	                chars[index] = (char) (chars[index] ^ (key ^ salt));
	                index++;
	            } while (index < chars.length);
	            String value = new String(chars).intern();
	            // mode is -1 while reading the first segment and 0 while reading the second, so
	            // each segment has its own key and length prefix.
	            switch (mode) {
	                case 0:
	                    decoded[count++] = value;
	                    if ((position += partLength) < length) {
	                        partLength = data.charAt(position);
	                        break;
	                    }
	                    // The tables are published only after the last part of the second segment
	                    // has been decoded.
	                    encryptedStrings = decoded;
	                    stringCache = new String[5];
	                    break outer;
	                default:
	                    decoded[count++] = value;
	                    if ((position += partLength) < length) {
	                        partLength = data.charAt(position);
	                        continue outer;
	                    }
	                    // When the first segment is used up, the reader switches to the second
	                    // segment and restarts at its first length.
	                    data = "";
	                    length = data.length();
	                    partLength = '\u001a';
	                    position = -1;
	                    break;
	            }
	            // The second segment uses 16 as its key in place of 117.
	            key = 16;
	            position++;
	            part = data.substring(position, position + partLength);
	            mode = 0;
	        }
	    }
	}
}
