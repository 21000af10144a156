/*
 * Checks each player move made in or near cobweb against vertical and distance limits, and reports
 * and undoes moves that exceed them. onMove first skips players who fly, may fly, ride a vehicle,
 * have a changed walk speed or are not in survival or adventure mode. It then runs up to three
 * tests: standing in air on top of cobweb, vertical motion inside cobweb, and distance covered
 * inside or out of cobweb. onEntityDamage stores the time of the last damage, which widens the
 * limits for a short window, and lastMotionY carries each move's vertical delta into the next
 * call. Report texts and the config key come from decodeString, so the static initializer must
 * fill its tables before any instance is used.
 */
package me.quanebex.matrix;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.potion.PotionEffectType;

public class MovementCheck extends AbstractCheck {
	/**
	 * Set once for the class: the Bukkit constant on minor version 13 or later, otherwise looked
	 * up by name with valueOf, which throws IllegalArgumentException for an unknown name.
	 */
	private static Material cobweb;

	/**
	 * Static, so loadConfig on any instance changes it for every player. It is the violation count
	 * from which distance reports inside cobweb also set the player back, and -1 turns those
	 * setbacks off.
	 */
	private static int threshold;
	/**
	 * Vertical delta of the previous move that got past the early returns. The vertical test
	 * reports only when the current delta is at least as large in magnitude.
	 */
	private double lastMotionY;
	/**
	 * Wall-clock millis of the last damage; it stays 0 until the first hit, so the damage windows
	 * are closed at the start.
	 */
	private long lastDamageTime;

	/**
	 * Tags the instance with CheckType.MOVE and starts with no previous vertical motion.
	 */
	public MovementCheck(PlayerData playerData) {
		super(playerData);
		lastMotionY = 0;
		setCheckType(CheckType.MOVE);
	}

	@Override
	public void loadConfig() {
		// Falls back to 30 when the config has no value for the key.
		threshold = getCheckType().getConfigFile().getConfig().getInt(decodeString(684, 17811), 30);
	}

	// Decodes the string table; the second part of the table uses a different key.
	static {
		// Twelve entries, one for each slot that decodeString can reach.
		String[] strings = new String[12];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		// The first chunk has a fixed length of 11. Each later chunk length is read from the
		// character just before that chunk.
		char chunkLength = 11;
		int index = -1;
		int key = 92;
		boolean secondPart = false;
		while (true) {
			// Starts at -1 so the first chunk begins at 0. Later, this step moves past the length
			// character.
			index++;
			char[] chars = encoded.substring(index, index + chunkLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
					case 0:
						mask = 1;
						break;

					case 1:
						mask = 112;
						break;

					case 2:
						mask = 82;
						break;

					case 3:
						mask = 109;
						break;

					case 4:
						mask = 104;
						break;

					case 5:
						mask = 11;
						break;

					default:
						mask = 48;
						break;
				}
				// Each character is XORed with the current key combined with a mask that repeats
				// every 7 positions: position 0 uses 1, position 7 uses 1 again.
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chars.length);
			strings[count++] = new String(chars).intern();
			// After a chunk, index points at the next length character. Once it passes the end,
			// the second part starts, and after that part the loop ends.
			if ((index += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(index);
			} else if (!secondPart) {
				// The second part restarts with its own initial chunk length of 3 and key 15.
				encoded = "";
				encodedLength = encoded.length();
				chunkLength = 3;
				index = -1;
				key = 15;
				secondPart = true;
			} else {
				break;
			}
		}

		encodedStrings = strings;
		decodedStrings = new String[12];
		// Default until loadConfig runs.
		MovementCheck.threshold = 30;
		if (ServerVersion.getMinorVersion() >= 13) {
			cobweb = Material.COBWEB;
		} else {
			cobweb = Material.valueOf(MovementCheck.decodeString(685, -22462));
		}
	}

	@Override
	public void onMove(PlayerMoveEvent e, Location from, Location to) {
		Player player = e.getPlayer();
		boolean gliding = ServerVersion.getMinorVersion() >= 9 && player.isGliding();
		// Each early return exempts the player from all three tests and also leaves lastMotionY
		// unchanged.
		if (player.isFlying()) {
			return;
		}
		if (player.getAllowFlight() || player.getVehicle() != null) {
			return;
		}
		// The default walk speed is 0.2, so any value outside 0.18 to 0.22 skips the check. For
		// example, 0.25 differs by 0.05, which is more than 0.02.
		if (Math.abs(player.getWalkSpeed() - 0.2F) > 0.02F) {
			return;
		}
		if (player.getGameMode() != GameMode.SURVIVAL && player.getGameMode() != GameMode.ADVENTURE) {
			return;
		}
		// block is the block at the from position, and above is the block one higher.
		Block block = from.getBlock();
		Block above = from.getBlock().getRelative(BlockFace.UP);
		// First test: the from block is air, the block under it is cobweb, and the player counts
		// as on the ground.
		if (block.getType() == Material.AIR && block.getRelative(BlockFace.DOWN).getType() == cobweb) {
			if (PlayerUtil2.isOnGround(player)) {
				Block down = from.getBlock().getRelative(BlockFace.DOWN);
				boolean pass = false;
				// The loop does not stop early. A single neighbour of the cobweb that is neither
				// air nor cobweb is enough to pass.
				BlockFace[] faces = BlockUtil.FACES;
				int faceCount = faces.length;
				for (int i = 0; i < faceCount; i++) {
					BlockFace face = faces[i];
					Block neighbour = down.getRelative(face);
					if (neighbour.getType() != Material.AIR && neighbour.getType() != cobweb) {
						pass = true;
					}
				}
				// Moving down passes.
				if (to.getY() < from.getY()) {
					pass = true;
				}
				// Only a whole-number Y can fail. For example, 64.0 % 1 is 0 and can fail, while
				// 64.5 passes.
				if (from.getY() % 1.0D != 0.0D) {
					pass = true;
				}
				if (!pass) {
					// On failure, reports with the Y delta added to the message and moves the
					// player back to from.
					this.flag(decodeString(675, 15712), decodeString(678, 8514) + (to.getY() - from.getY()), 3);
					e.setTo(from);
				}
			}
		}
		// Second and third tests: the from block or the block above it is cobweb.
		if (block.getType() == cobweb || above.getType() == cobweb) {
			double motionY = to.getY() - from.getY();
			if (motionY != 0.0D) {
				double maxMotion = 0.0D;
				// Within 1200 ms after damage, the allowance starts at the extra vertical value
				// from the movement data, and 0.1 is always added. For example, an extra of 0.4
				// gives 0.5, and no recent damage gives 0.1.
				if (TimeUtil.currentTimeMillis() - this.lastDamageTime <= 1200L) {
					maxMotion = getPlayerData().getMovementData().getExtraVertical();
				}
				maxMotion += 0.1D;
				// Also requires no shrink from the previous delta, a target that BlockUtil does
				// not exempt, and no soul sand near from.
				if (Math.abs(motionY) > maxMotion && Math.abs(motionY) >= Math.abs(lastMotionY)
						&& !BlockUtil.isExempt(to) && !BlockUtil.isNear(from, Material.SOUL_SAND)) {
					this.flag(decodeString(687, -10735), decodeString(672, -15581) + NumberUtils.roundDoubleToThousandths(motionY) + decodeString(676, 23621), 2);
					// A rise above 0.5 is always set back. Any other reported move is set back
					// only about half the time.
					if (Math.random() < 0.5D || motionY > 0.5D) {
						e.setTo(from);
					}
				}
			}
			double distance = LocationUtil.distance(from, to);
			// The limit is built up step by step: base 0.121, plus 0.9 within 1500 ms of damage,
			// plus 0.005 per Speed level, plus the boost amount within 1500 ms of a boost, minus
			// 0.06 when sneaking on the ground, and plus 0.2 when gliding.
			double limit = 0.121D;
			boolean ground = PlayerUtil2.isOnGround(player);
			if (System.currentTimeMillis() - lastDamageTime < 1500L) {
				limit += 0.9D;
			}
			if (player.hasPotionEffect(PotionEffectType.SPEED)) {
				limit += (double) PlayerUtil2.getPotionLevel(player, PotionEffectType.SPEED) * 0.005D;
			}
			if (System.currentTimeMillis() - getPlayerData().getMovementData().getLastBoostTime() <= 1500L) {
				limit += getPlayerData().getMovementData().getBoostAmount();
			}
			if (player.isSneaking() && ground) {
				limit -= 0.06D;
			}
			if (ServerVersion.getMinorVersion() >= 9 && player.isGliding()) {
				limit += 0.2D;
			}
			float speed = Matrix.getInstance().getVersionAdapter().getVisitor().getMovementSpeedAttributeValue(player);
			// For a non-sprinting player, the attribute is scaled by 1.3 before the 0.14 test. So
			// 0.13 becomes 0.169 and adds 0.3, giving a base limit of 0.421, while a sprinting
			// player at 0.13 gets no bonus.
			if (!player.isSprinting()) {
				speed *= 1.3F;
			}
			if (speed > 0.14D) {
				limit += 0.3D;
			}
			// If the target is still cobweb, the computed limit applies. A move leaving cobweb is
			// allowed 0.2 more and is always set back when it reports.
			if (to.getBlock().getType() == cobweb) {
				if (distance > limit) {
					this.flag(decodeString(687, -10735), decodeString(679, 22485) + NumberUtils.roundDoubleToThousandths(distance) + decodeString(686, 26349), 2);
					// A setback happens only once violations reach the threshold and the threshold
					// is not -1. The setback keeps from's X and Z but uses to's Y, which undoes
					// only the horizontal part.
					if (this.getPlayerData().getViolationData().getViolations(this.getCheckType()) >= MovementCheck.threshold && MovementCheck.threshold != -1) {
						Location setback = from.clone();
						setback.setY(to.getY());
						e.setTo(setback);
					}
				}
				// A fall while not on the ground is tested again with a tighter limit that
				// replaces the computed one: 0.075, plus 0.9 after damage, plus 0.01 on version 9
				// or later. With no recent damage on version 9 or later, that is 0.085. This can
				// report a second time in the same move.
				if (!ground && to.getY() < from.getY()) {
					limit = 0.075D;
					if (System.currentTimeMillis() - lastDamageTime < 1500L) {
						limit += 0.9D;
					}
					if (ServerVersion.getMinorVersion() >= 9) {
						limit += 0.01D;
					}
					if (distance > limit) {
						this.flag(decodeString(687, -10735), decodeString(674, 27810) + NumberUtils.roundDoubleToThousandths(distance) + decodeString(673, -19468), 4);
						if (getPlayerData().getViolationData().getViolations(getCheckType()) >= MovementCheck.threshold && threshold != -1) {
							Location setback = from.clone();
							setback.setY(to.getY());
							e.setTo(setback);
						}
					}
				}
			} else if (distance > limit + 0.2D) {
				this.flag(decodeString(687, -10735), decodeString(674, 27810) + NumberUtils.roundDoubleToThousandths(distance) + decodeString(677, 2977), 4);
				e.setTo(from);
			}
		}
		// This is stored even when no cobweb is near, so the first move in cobweb is compared with
		// the move just before it.
		lastMotionY = to.getY() - from.getY();
	}

	@Override
	public void onEntityDamage(EntityDamageEvent e) {
		// Every damage event counts, whatever its cause or amount.
		lastDamageTime = System.currentTimeMillis();
	}

	// Decodes an entry of the string table on first use and caches it.
	private static String decodeString(int id, int seed) {
		// The slot is the id XORed with 0x2a7 and kept to 16 bits. The ids used here, 672 to 687,
		// land in slots 0 to 11; for example, 684 gives 11 and 687 gives 8.
		int slot = id ^ 0x2a7;
		slot &= 0xffff;
		// An entry is decoded once, and later calls return the cached string.
		if (MovementCheck.decodedStrings[slot] == null) {
			char chars[] = MovementCheck.encodedStrings[slot].toCharArray();
			int mask;
			// Only the low byte of the first character selects the mask, so every value from 0 to
			// 255 has a case, and 255 falls through to default.
			switch (chars[0] & 0xff) {
			case 0: // '\0'
				mask = 234;
				break;

			case 1: // '\001'
				mask = 6;
				break;

			case 2:
				mask = 96;
				break;

			case 3:
				mask = 179;
				break;

			case 4:
				mask = 158;
				break;

			case 5: // '\005'
				mask = 153;
				break;

			case 6: // '\006'
				mask = 233;
				break;

			case 7: // '\007'
				mask = 205;
				break;

			case 8: // '\b'
				mask = 69;
				break;

			case 9: // '\t'
				mask = 102;
				break;

			case 10: // '\n'
				mask = 46;
				break;

			case 11: // '\013'
				mask = 170;
				break;

			case 12: // '\f'
				mask = 83;
				break;

			case 13: // '\r'
				mask = 119;
				break;

			case 14: // '\016'
				mask = 116;
				break;

			case 15: // '\017'
				mask = 132;
				break;

			case 16: // '\020'
				mask = 212;
				break;

			case 17: // '\021'
				mask = 105;
				break;

			case 18: // '\022'
				mask = 87;
				break;

			case 19: // '\023'
				mask = 48;
				break;

			case 20: // '\024'
				mask = 167;
				break;

			case 21: // '\025'
				mask = 56;
				break;

			case 22: // '\026'
				mask = 101;
				break;

			case 23: // '\027'
				mask = 89;
				break;

			case 24: // '\030'
				mask = 247;
				break;

			case 25: // '\031'
				mask = 214;
				break;

			case 26: // '\032'
				mask = 221;
				break;

			case 27: // '\033'
				mask = 88;
				break;

			case 28: // '\034'
				mask = 143;
				break;

			case 29: // '\035'
				mask = 43;
				break;

			case 30: // '\036'
				mask = 165;
				break;

			case 31: // '\037'
				mask = 224;
				break;

			case 32: // ' '
				mask = 104;
				break;

			case 33: // '!'
				mask = 236;
				break;

			case 34: // '"'
				mask = 40;
				break;

			case 35: // '#'
				mask = 20;
				break;

			case 36: // '$'
				mask = 161;
				break;

			case 37: // '%'
				mask = 156;
				break;

			case 38: // '&'
				mask = 207;
				break;

			case 39: // '\''
				mask = 185;
				break;

			case 40: // '('
				mask = 16;
				break;

			case 41: // ')'
				mask = 150;
				break;

			case 42: // '*'
				mask = 37;
				break;

			case 43: // '+'
				mask = 15;
				break;

			case 44: // ','
				mask = 208;
				break;

			case 45: // '-'
				mask = 28;
				break;

			case 46: // '.'
				mask = 244;
				break;

			case 47: // '/'
				mask = 73;
				break;

			case 48: // '0'
				mask = 95;
				break;

			case 49: // '1'
				mask = 50;
				break;

			case 50: // '2'
				mask = 51;
				break;

			case 51: // '3'
				mask = 4;
				break;

			case 52: // '4'
				mask = 85;
				break;

			case 53: // '5'
				mask = 49;
				break;

			case 54: // '6'
				mask = 138;
				break;

			case 55: // '7'
				mask = 91;
				break;

			case 56: // '8'
				mask = 128;
				break;

			case 57: // '9'
				mask = 198;
				break;

			case 58: // ':'
				mask = 1;
				break;

			case 59: // ';'
				mask = 182;
				break;

			case 60: // '<'
				mask = 47;
				break;

			case 61: // '='
				mask = 2;
				break;

			case 62: // '>'
				mask = 177;
				break;

			case 63: // '?'
				mask = 206;
				break;

			case 64: // '@'
				mask = 243;
				break;

			case 65: // 'A'
				mask = 44;
				break;

			case 66: // 'B'
				mask = 166;
				break;

			case 67: // 'C'
				mask = 99;
				break;

			case 68: // 'D'
				mask = 231;
				break;

			case 69: // 'E'
				mask = 216;
				break;

			case 70: // 'F'
				mask = 140;
				break;

			case 71: // 'G'
				mask = 139;
				break;

			case 72: // 'H'
				mask = 193;
				break;

			case 73: // 'I'
				mask = 27;
				break;

			case 74: // 'J'
				mask = 114;
				break;

			case 75: // 'K'
				mask = 135;
				break;

			case 76: // 'L'
				mask = 81;
				break;

			case 77: // 'M'
				mask = 9;
				break;

			case 78: // 'N'
				mask = 251;
				break;

			case 79: // 'O'
				mask = 97;
				break;

			case 80: // 'P'
				mask = 68;
				break;

			case 81: // 'Q'
				mask = 59;
				break;

			case 82: // 'R'
				mask = 10;
				break;

			case 83: // 'S'
				mask = 23;
				break;

			case 84: // 'T'
				mask = 5;
				break;

			case 85: // 'U'
				mask = 178;
				break;

			case 86: // 'V'
				mask = 225;
				break;

			case 87: // 'W'
				mask = 192;
				break;

			case 88: // 'X'
				mask = 136;
				break;

			case 89: // 'Y'
				mask = 30;
				break;

			case 90: // 'Z'
				mask = 235;
				break;

			case 91: // '['
				mask = 130;
				break;

			case 92: // '\\'
				mask = 3;
				break;

			case 93: // ']'
				mask = 124;
				break;

			case 94: // '^'
				mask = 203;
				break;

			case 95: // '_'
				mask = 45;
				break;

			case 96: // '`'
				mask = 184;
				break;

			case 97: // 'a'
				mask = 134;
				break;

			case 98: // 'b'
				mask = 35;
				break;

			case 99: // 'c'
				mask = 76;
				break;

			case 100: // 'd'
				mask = 228;
				break;

			case 101: // 'e'
				mask = 42;
				break;

			case 102: // 'f'
				mask = 123;
				break;

			case 103: // 'g'
				mask = 163;
				break;

			case 104: // 'h'
				mask = 14;
				break;

			case 105: // 'i'
				mask = 229;
				break;

			case 106: // 'j'
				mask = 65;
				break;

			case 107: // 'k'
				mask = 29;
				break;

			case 108: // 'l'
				mask = 54;
				break;

			case 109: // 'm'
				mask = 55;
				break;

			case 110: // 'n'
				mask = 12;
				break;

			case 111: // 'o'
				mask = 232;
				break;

			case 112: // 'p'
				mask = 199;
				break;

			case 113: // 'q'
				mask = 202;
				break;

			case 114: // 'r'
				mask = 188;
				break;

			case 115: // 's'
				mask = 36;
				break;

			case 116: // 't'
				mask = 121;
				break;

			case 117: // 'u'
				mask = 72;
				break;

			case 118: // 'v'
				mask = 183;
				break;

			case 119: // 'w'
				mask = 126;
				break;

			case 120: // 'x'
				mask = 17;
				break;

			case 121: // 'y'
				mask = 146;
				break;

			case 122: // 'z'
				mask = 254;
				break;

			case 123: // '{'
				mask = 86;
				break;

			case 124: // '|'
				mask = 152;
				break;

			case 125: // '}'
				mask = 19;
				break;

			case 126: // '~'
				mask = 131;
				break;

			case 127: // '\177'
				mask = 168;
				break;

			case 128:
				mask = 7;
				break;

			case 129:
				mask = 117;
				break;

			case 130:
				mask = 250;
				break;

			case 131:
				mask = 94;
				break;

			case 132:
				mask = 122;
				break;

			case 133:
				mask = 31;
				break;

			case 134:
				mask = 157;
				break;

			case 135:
				mask = 82;
				break;

			case 136:
				mask = 141;
				break;

			case 137:
				mask = 127;
				break;

			case 138:
				mask = 174;
				break;

			case 139:
				mask = 11;
				break;

			case 140:
				mask = 144;
				break;

			case 141:
				mask = 118;
				break;

			case 142:
				mask = 213;
				break;

			case 143:
				mask = 218;
				break;

			case 144:
				mask = 113;
				break;

			case 145:
				mask = 80;
				break;

			case 146:
				mask = 18;
				break;

			case 147:
				mask = 230;
				break;

			case 148:
				mask = 223;
				break;

			case 149:
				mask = 78;
				break;

			case 150:
				mask = 8;
				break;

			case 151:
				mask = 189;
				break;

			case 152:
				mask = 171;
				break;

			case 153:
				mask = 100;
				break;

			case 154:
				mask = 226;
				break;

			case 155:
				mask = 201;
				break;

			case 156:
				mask = 173;
				break;

			case 157:
				mask = 26;
				break;

			case 158:
				mask = 63;
				break;

			case 159:
				mask = 108;
				break;

			case 160:
				mask = 172;
				break;

			case 161:
				mask = 92;
				break;

			case 162:
				mask = 106;
				break;

			case 163:
				mask = 129;
				break;

			case 164:
				mask = 219;
				break;

			case 165:
				mask = 57;
				break;

			case 166:
				mask = 237;
				break;

			case 167:
				mask = 253;
				break;

			case 168:
				mask = 147;
				break;

			case 169:
				mask = 75;
				break;

			case 170:
				mask = 149;
				break;

			case 171:
				mask = 154;
				break;

			case 172:
				mask = 103;
				break;

			case 173:
				mask = 197;
				break;

			case 174:
				mask = 209;
				break;

			case 175:
				mask = 240;
				break;

			case 176:
				mask = 204;
				break;

			case 177:
				mask = 125;
				break;

			case 178:
				mask = 194;
				break;

			case 179:
				mask = 190;
				break;

			case 180:
				mask = 210;
				break;

			case 181:
				mask = 84;
				break;

			case 182:
				mask = 109;
				break;

			case 183:
				mask = 222;
				break;

			case 184:
				mask = 169;
				break;

			case 185:
				mask = 187;
				break;

			case 186:
				mask = 0;
				break;

			case 187:
				mask = 52;
				break;

			case 188:
				mask = 181;
				break;

			case 189:
				mask = 211;
				break;

			case 190:
				mask = 58;
				break;

			case 191:
				mask = 70;
				break;

			case 192:
				mask = 24;
				break;

			case 193:
				mask = 115;
				break;

			case 194:
				mask = 176;
				break;

			case 195:
				mask = 145;
				break;

			case 196:
				mask = 62;
				break;

			case 197:
				mask = 255;
				break;

			case 198:
				mask = 242;
				break;

			case 199:
				mask = 107;
				break;

			case 200:
				mask = 67;
				break;

			case 201:
				mask = 21;
				break;

			case 202:
				mask = 71;
				break;

			case 203:
				mask = 133;
				break;

			case 204:
				mask = 241;
				break;

			case 205:
				mask = 112;
				break;

			case 206:
				mask = 34;
				break;

			case 207:
				mask = 53;
				break;

			case 208:
				mask = 191;
				break;

			case 209:
				mask = 39;
				break;

			case 210:
				mask = 238;
				break;

			case 211:
				mask = 98;
				break;

			case 212:
				mask = 200;
				break;

			case 213:
				mask = 246;
				break;

			case 214:
				mask = 79;
				break;

			case 215:
				mask = 13;
				break;

			case 216:
				mask = 111;
				break;

			case 217:
				mask = 74;
				break;

			case 218:
				mask = 217;
				break;

			case 219:
				mask = 137;
				break;

			case 220:
				mask = 245;
				break;

			case 221:
				mask = 249;
				break;

			case 222:
				mask = 239;
				break;

			case 223:
				mask = 159;
				break;

			case 224:
				mask = 195;
				break;

			case 225:
				mask = 164;
				break;

			case 226:
				mask = 151;
				break;

			case 227:
				mask = 142;
				break;

			case 228:
				mask = 90;
				break;

			case 229:
				mask = 148;
				break;

			case 230:
				mask = 93;
				break;

			case 231:
				mask = 252;
				break;

			case 232:
				mask = 180;
				break;

			case 233:
				mask = 175;
				break;

			case 234:
				mask = 220;
				break;

			case 235:
				mask = 227;
				break;

			case 236:
				mask = 196;
				break;

			case 237:
				mask = 41;
				break;

			case 238:
				mask = 32;
				break;

			case 239:
				mask = 38;
				break;

			case 240:
				mask = 110;
				break;

			case 241:
				mask = 162;
				break;

			case 242:
				mask = 66;
				break;

			case 243:
				mask = 33;
				break;

			case 244:
				mask = 215;
				break;

			case 245:
				mask = 186;
				break;

			case 246:
				mask = 120;
				break;

			case 247:
				mask = 61;
				break;

			case 248:
				mask = 60;
				break;

			case 249:
				mask = 155;
				break;

			case 250:
				mask = 64;
				break;

			case 251:
				mask = 248;
				break;

			case 252:
				mask = 160;
				break;

			case 253:
				mask = 77;
				break;

			case 254:
				mask = 22;
				break;

			default:
				mask = 25;
				break;
			}
			// Both starting keys are a seed byte minus the mask, wrapped into the range 0 to 255.
			// For example, seed -22462 masked to 16 bits is 0xA842, which gives a low byte of 66
			// and a high byte of 168 before the mask is subtracted.
			int evenKey = seed & 0xff;
			evenKey -= mask;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = (seed & 0xffff) >>> 8;
			oddKey -= mask;
			if (oddKey < 0) {
				oddKey += 256;
			}
			// Even and odd positions use separate keys. After each character, its key is rotated
			// right by 3 within 8 bits and XORed with the character just decoded. Each key
			// therefore depends on every earlier decoded character of the same parity, so the
			// characters must be processed in order.
			for (int pos = 0; pos < chars.length; pos++) {
				int parity = pos % 2;
				char ch = chars[pos];
				if (parity == 0) {
					chars[pos] = (char) (ch ^ evenKey);
					evenKey = (evenKey >>> 3 | evenKey << 5) ^ chars[pos];
					evenKey &= 0xff;
				} else {
					chars[pos] = (char) (ch ^ oddKey);
					oddKey = (oddKey >>> 3 | oddKey << 5) ^ chars[pos];
					oddKey &= 0xff;
				}
			}

			// Interned, so every caller gets the same instance for a slot.
			MovementCheck.decodedStrings[slot] = (new String(chars)).intern();
		}
		return MovementCheck.decodedStrings[slot];
	}

	/**
	 * Both arrays have 12 entries and are indexed by slot. encodedStrings is filled by the static
	 * initializer, and decodedStrings fills up lazily in decodeString.
	 */
	private static final String encodedStrings[];
	private static final String decodedStrings[];


}
