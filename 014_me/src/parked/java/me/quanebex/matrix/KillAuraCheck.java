/*
 * Detects scripted aiming by testing whether each rotation packet's yaw and pitch changes are
 * whole multiples of a learned angle unit, and whether the same large multiple repeats during
 * combat. onPacket measures each change from the previous rotation. When both changes are
 * near-multiples of pitchThreshold, the rounded step counts go to applyMoves; otherwise the unit
 * is narrowed toward the smallest pitch change seen. onAttack opens a 20-tick window that onTick
 * counts down, and applyMoves records and judges steps only inside it. The config values and the
 * text table read through decodeString are static, so every instance shares them.
 */
package me.quanebex.matrix;

import com.comphenix.protocol.PacketType;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

public class KillAuraCheck extends AbstractCheck {
   /**
    * Set by loadConfig with a default of 7 and passed as the violation amount to flag; being
    * static, the last load applies to every instance.
    */
   private static int violationLevel;
   /**
    * Defaults to true; applyMoves flags only when this and CheckSettings.flaggingEnabled are both
    * true.
    */
   private static boolean alertEnabled;
   private float lastYaw;
   /**
    * Starts at 0, like lastYaw, so the first packet's deltas are measured from zero rotation.
    */
   private float lastPitch = 0.0F;
   /**
    * The angle unit that both deltas are tested against. It starts at 90 and is lowered only in
    * onPacket's non-suspicious branch, to the smallest pitch change of at least 9.6E-3. After more
    * than 10 packets in a row in which it has not changed, it is set back to 90.
    */
   private float pitchThreshold = 90.0F;
   /**
    * Built with a size of 10; applyMoves scans it only once isFull reports true, and it is cleared
    * when the attack window runs out or after a detection.
    */
   private final MovementHistory yawHistory = new MovementHistory(10);
   private final MovementHistory pitchHistory = new MovementHistory(10);
   /**
    * The unit as it stood after the previous packet, so onPacket can count how long it has stayed
    * unchanged.
    */
   private float lastStep;
   /**
    * Counts consecutive non-suspicious packets that leave the unit unchanged; any change sets it
    * back to 0.
    */
   private int smallMoveCount;
   /**
    * Ticks left in the window opened by the last attack; applyMoves records steps only while this
    * is above 0.
    */
   private int attackCooldown = 0;
   /**
    * Consecutive suspicious packets, set to 0 by any non-suspicious one; it is read only by the
    * debug message and getSuspiciousCount.
    */
   private int suspiciousCount = 0;
   private int hitCounter = 0;
   /**
    * Filled once by the static initializer with 11 entries; decodeString reads an entry the first
    * time its index is asked for.
    */
   private static final String[] encryptedStrings;
   /**
    * Holds each entry's finished text under the same index, so each index is worked out at most
    * once.
    */
   private static final String[] stringCache;

   public KillAuraCheck(PlayerData playerData) {
      super(playerData);
      // Tags this instance with its check type for the base class.
      this.setCheckType(CheckType.KILLAURA);
   }

   @Override
   public void loadConfig() {
      ConfigurationSection section = this.getConfigSection();
      // getInt falls back to 7 when the key is absent; the key text comes from decodeString.
      violationLevel = section.getInt(decodeString(18949, 11880), 7);
      alertEnabled = section.getBoolean(decodeString(18951, 5392), true);
   }

   @Override
   public void onAttack(int entity) {
      // Each attack restarts the window at 20 ticks, whatever was left of the previous one.
      this.attackCooldown = 20;
   }

   @Override
   public void onTick() {
      // Counts down once per tick. Clearing yaw history when the window ends means steps from
      // separate fights never combine, unless a new attack comes before the count reaches 0.
      if (this.attackCooldown > 0) {
         --this.attackCooldown;
         if (this.attackCooldown == 0) {
            this.yawHistory.clear();
         }
      }

   }

   @Override
   public void onDamage(EntityDamageByEntityEvent event) {
      // Only while hitCounter is above 0. Example from 4: the count becomes 3, 3 % 3 is 0, so the
      // hit goes through with its damage set to 0. From 3: the count becomes 2, so the event is
      // cancelled.
      if (this.hitCounter > 0) {
         --this.hitCounter;
         if (this.hitCounter % 3 != 0) {
            event.setCancelled(true);
            return;
         }

         event.setDamage(0.0D);
      }

   }

   @Override
   public void onPacket(PacketType packetType, float yaw, float pitch) {
      // Yaw wraps through angleDifference so that 359 to 1 counts as 2 degrees; pitch is a plain
      // absolute difference.
      float deltaYaw = angleDifference(yaw, this.lastYaw);
      float deltaPitch = Math.abs(pitch - this.lastPitch);
      if (this.isSuspicious(deltaYaw, deltaPitch)) {
         ++this.suspiciousCount;
         if (DebugSettings.debugMode) {
            // Debug output of the unit, the running count, both deltas and both multiple-of-unit
            // results.
            this.getPlayer().sendMessage(decodeString(18952, 2320) + this.pitchThreshold + decodeString(18950, 27378) + this.suspiciousCount + decodeString(18955, -19444) + deltaYaw + "" + deltaPitch + decodeString(18957, 22857) + this.isMultipleOfStep(yaw) + decodeString(18953, -6433) + this.isMultipleOfStep(pitch));
         }

         // Converts each delta into a count of units. Example: with a unit of 0.15, a yaw change
         // of 3.0 gives 20 and a pitch change of 0.45 gives 3.
         int yawMoves = roundToInt(deltaYaw / this.pitchThreshold);
         int pitchMoves = roundToInt(deltaPitch / this.pitchThreshold);
         this.applyMoves(yawMoves, pitchMoves);
      } else {
         if (DebugSettings.debugMode) {
            this.getPlayer().sendMessage(decodeString(18956, -17411) + this.pitchThreshold + decodeString(18958, -16419) + deltaYaw + "" + deltaPitch);
         }

         this.suspiciousCount = 0;
         // Pitch changes below 9.6E-3 are ignored, so tiny jitter cannot drive the unit toward
         // zero. Example: with the unit at 90, a pitch change of 0.6 lowers it to 0.6; a later 0.8
         // leaves it at 0.6.
         if (deltaPitch >= 9.6E-3F) {
            this.pitchThreshold = Math.min(deltaPitch, this.pitchThreshold);
         }

         // Reset the step after it has stayed unchanged for too many packets
         if (this.pitchThreshold == this.lastStep) {
            // Example: if the unit stays at 0.6 for 11 non-suspicious packets in a row, it goes
            // back to 90 and is learned again from later pitch changes.
            if (++this.smallMoveCount > 10) {
               this.pitchThreshold = 90.0F;
            }
         } else {
            this.smallMoveCount = 0;
         }
      }

      // Saved after both branches so that the next packet's deltas are measured from this one;
      // lastStep takes the unit after any reset.
      this.lastYaw = yaw;
      this.lastPitch = pitch;
      this.lastStep = this.pitchThreshold;
   }

   /**
    * Records step counts only during the attack window; pitchHistory is filled here, but only
    * yawHistory is judged.
    */
   private void applyMoves(int yawMove, int pitchMove) {
      if (this.attackCooldown > 0) {
         this.yawHistory.add(yawMove);
         this.pitchHistory.add(pitchMove);
         // Nothing is judged until yawHistory reports full, so a window needs enough suspicious
         // packets to fill it.
         if (this.yawHistory.isFull()) {
            int preYaw = 0;
            int sameTimes = 0;
            boolean detected = false;
            // The stored yaw step counts are walked in the order toArray returns them.
            int[] history = this.yawHistory.toArray();

            // Flags repeated, nearly identical large yaw steps
            for(int index = 0; index < history.length; ++index) {
               int yaw = history[index];
               // A step counts only if it is above 15 units and within 1 of the step before it.
               // Example: 20, 20, 21, 20, 21 gives a run of 4 after the first 20, which exceeds 3.
               // The first entry is compared with 0, so it can never extend a run.
               if (Math.abs(yaw - preYaw) <= 1 && yaw > 15) {
                  ++sameTimes;
                  // The loop stops at the fourth near-equal step even when flagging is off; in
                  // that case detected stays false and the history is kept.
                  if (sameTimes > 3) {
                     if (alertEnabled && CheckSettings.flaggingEnabled) {
                        this.flag(decodeString(18959, 29053), decodeString(18954, 31048), violationLevel);
                        detected = true;
                     }

                     break;
                  }
               } else {
                  sameTimes = 0;
               }

               preYaw = yaw;
            }

            // Clearing after a flag means the next flag needs a fresh full history.
            if (detected) {
               this.yawHistory.clear();
            }
         }

      }
   }

   private strictfp boolean isSuspicious(float yaw, float pitch) {
      // Both deltas must be near-multiples of the unit. A packet with no rotation at all passes,
      // because 0 is a multiple of any unit, and it records 0 steps.
      return this.pitchThreshold >= 9.6E-3F && this.isMultipleOfStep(yaw) && this.isMultipleOfStep(pitch);
   }

   private strictfp boolean isMultipleOfStep(float rot) {
      // Takes the distance between the ratio and its nearest whole number. Example with a unit of
      // 0.15: 0.30 gives 2.0 and a distance of 0, so it passes; 0.31 gives about 2.067 and a
      // distance of 0.067, so it fails the 0.01 limit.
      double ratio = Math.abs(rot / this.pitchThreshold - roundToInt(rot / this.pitchThreshold));
      return ratio <= 0.01D;
   }

   private static strictfp int roundToInt(float times) {
      // Math.round on a float returns an int, with halves rounded up and NaN giving 0.
      return Math.round(times);
   }

   public static strictfp float angleDifference(float from, float to) {
      // Gives the shorter way around the circle, from 0 to 180. Example: 350 and 10 give 340,
      // which is over 180, so the result is 20.
      float distance = Math.abs(from - to) % 360.0F;
      return distance > 180.0F ? 360.0F - distance : distance;
   }

   /**
    * Exposes the current unit, for example to other code or tests.
    */
   public float getPitchThreshold() {
      return this.pitchThreshold;
   }

   /**
    * Exposes the current run of consecutive suspicious packets.
    */
   public int getSuspiciousCount() {
      return this.suspiciousCount;
   }

   // Unpacks the encoded string table
   static {
      // Eleven slots, matching stringCache and the indexes decodeString computes.
      String[] strings = new String[11];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      // The first chunk is 10 chars long. Each later chunk's length is the char that comes just
      // before it in packed.
      int chunkLength = 10;
      // Starts at -1 so the ++offset at the top of each pass lands on the first chunk; later
      // passes use it to step past the length char.
      int offset = -1;
      int key = 108;
      boolean secondPart = false;

      while(true) {
         ++offset;
         char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
         int position = 0;

         do {
            int salt;
            // The mask for each char is key XOR a salt that repeats every seven positions.
            switch(position % 7) {
            case 0:
               salt = 7;
               break;
            case 1:
               salt = 33;
               break;
            case 2:
               salt = 76;
               break;
            case 3:
               salt = 15;
               break;
            case 4:
               salt = 4;
               break;
            case 5:
               salt = 113;
               break;
            default:
               salt = 37;
            }

            // XOR with the same mask is its own inverse, so this pass restores each char.
            chars[position] = (char)(chars[position] ^ (key ^ salt));
            ++position;
         } while(position < chars.length);

         // Interned so that equal entries share one String instance.
         strings[count++] = new String(chars).intern();
         // Moves past the chunk just read. If data remains, the char found there is the next
         // chunk's length.
         if ((offset += chunkLength) < packedLength) {
            chunkLength = packed.charAt(offset);
            continue;
         }

         // The second part ends the loop. The first part instead switches to the second part, with
         // key 9 and a first chunk of 12 chars.
         if (secondPart) {
            break;
         }

         packed = "";
         packedLength = "".length();
         chunkLength = 12;
         offset = -1;
         key = 9;
         secondPart = true;
      }

      encryptedStrings = strings;
      stringCache = new String[11];
   }

   private static String decodeString(int id, int seedKey) {
      // Maps the id to a table slot. Example: 18949 is 0x4A05, and XOR 0x4A0F gives 10. The ids
      // used in this class, 18949 to 18959, map to slots 10 down to 0.
      int index = (id ^ 0x4a0f) & 0xffff;
      if (stringCache[index] == null) {
         char[] chars = encryptedStrings[index].toCharArray();
         int seed;
         // The low byte of the entry's first char selects a seed from a fixed 256-way table; any
         // other value falls to the default.
         switch(chars[0] & 255) {
         case 0:
            seed = 168;
            break;
         case 1:
            seed = 112;
            break;
         case 2:
            seed = 146;
            break;
         case 3:
            seed = 65;
            break;
         case 4:
            seed = 59;
            break;
         case 5:
            seed = 75;
            break;
         case 6:
            seed = 15;
            break;
         case 7:
            seed = 106;
            break;
         case 8:
            seed = 115;
            break;
         case 9:
            seed = 204;
            break;
         case 10:
            seed = 84;
            break;
         case 11:
            seed = 250;
            break;
         case 12:
            seed = 89;
            break;
         case 13:
            seed = 248;
            break;
         case 14:
            seed = 130;
            break;
         case 15:
            seed = 242;
            break;
         case 16:
            seed = 25;
            break;
         case 17:
            seed = 200;
            break;
         case 18:
            seed = 152;
            break;
         case 19:
            seed = 255;
            break;
         case 20:
            seed = 18;
            break;
         case 21:
            seed = 172;
            break;
         case 22:
            seed = 68;
            break;
         case 23:
            seed = 220;
            break;
         case 24:
            seed = 11;
            break;
         case 25:
            seed = 140;
            break;
         case 26:
            seed = 251;
            break;
         case 27:
            seed = 129;
            break;
         case 28:
            seed = 6;
            break;
         case 29:
            seed = 178;
            break;
         case 30:
            seed = 27;
            break;
         case 31:
            seed = 210;
            break;
         case 32:
            seed = 148;
            break;
         case 33:
            seed = 76;
            break;
         case 34:
            seed = 138;
            break;
         case 35:
            seed = 202;
            break;
         case 36:
            seed = 8;
            break;
         case 37:
            seed = 110;
            break;
         case 38:
            seed = 141;
            break;
         case 39:
            seed = 64;
            break;
         case 40:
            seed = 247;
            break;
         case 41:
            seed = 97;
            break;
         case 42:
            seed = 186;
            break;
         case 43:
            seed = 208;
            break;
         case 44:
            seed = 90;
            break;
         case 45:
            seed = 131;
            break;
         case 46:
            seed = 154;
            break;
         case 47:
            seed = 1;
            break;
         case 48:
            seed = 111;
            break;
         case 49:
            seed = 206;
            break;
         case 50:
            seed = 40;
            break;
         case 51:
            seed = 104;
            break;
         case 52:
            seed = 118;
            break;
         case 53:
            seed = 86;
            break;
         case 54:
            seed = 145;
            break;
         case 55:
            seed = 211;
            break;
         case 56:
            seed = 180;
            break;
         case 57:
            seed = 150;
            break;
         case 58:
            seed = 35;
            break;
         case 59:
            seed = 194;
            break;
         case 60:
            seed = 153;
            break;
         case 61:
            seed = 67;
            break;
         case 62:
            seed = 213;
            break;
         case 63:
            seed = 50;
            break;
         case 64:
            seed = 190;
            break;
         case 65:
            seed = 96;
            break;
         case 66:
            seed = 123;
            break;
         case 67:
            seed = 207;
            break;
         case 68:
            seed = 205;
            break;
         case 69:
            seed = 159;
            break;
         case 70:
            seed = 203;
            break;
         case 71:
            seed = 2;
            break;
         case 72:
            seed = 160;
            break;
         case 73:
            seed = 222;
            break;
         case 74:
            seed = 158;
            break;
         case 75:
            seed = 175;
            break;
         case 76:
            seed = 29;
            break;
         case 77:
            seed = 230;
            break;
         case 78:
            seed = 169;
            break;
         case 79:
            seed = 236;
            break;
         case 80:
            seed = 113;
            break;
         case 81:
            seed = 53;
            break;
         case 82:
            seed = 17;
            break;
         case 83:
            seed = 132;
            break;
         case 84:
            seed = 143;
            break;
         case 85:
            seed = 56;
            break;
         case 86:
            seed = 94;
            break;
         case 87:
            seed = 114;
            break;
         case 88:
            seed = 126;
            break;
         case 89:
            seed = 134;
            break;
         case 90:
            seed = 61;
            break;
         case 91:
            seed = 41;
            break;
         case 92:
            seed = 44;
            break;
         case 93:
            seed = 124;
            break;
         case 94:
            seed = 234;
            break;
         case 95:
            seed = 93;
            break;
         case 96:
            seed = 91;
            break;
         case 97:
            seed = 66;
            break;
         case 98:
            seed = 253;
            break;
         case 99:
            seed = 43;
            break;
         case 100:
            seed = 125;
            break;
         case 101:
            seed = 14;
            break;
         case 102:
            seed = 142;
            break;
         case 103:
            seed = 174;
            break;
         case 104:
            seed = 121;
            break;
         case 105:
            seed = 193;
            break;
         case 106:
            seed = 127;
            break;
         case 107:
            seed = 12;
            break;
         case 108:
            seed = 103;
            break;
         case 109:
            seed = 102;
            break;
         case 110:
            seed = 46;
            break;
         case 111:
            seed = 167;
            break;
         case 112:
            seed = 188;
            break;
         case 113:
            seed = 161;
            break;
         case 114:
            seed = 228;
            break;
         case 115:
            seed = 23;
            break;
         case 116:
            seed = 60;
            break;
         case 117:
            seed = 209;
            break;
         case 118:
            seed = 80;
            break;
         case 119:
            seed = 32;
            break;
         case 120:
            seed = 171;
            break;
         case 121:
            seed = 99;
            break;
         case 122:
            seed = 57;
            break;
         case 123:
            seed = 30;
            break;
         case 124:
            seed = 79;
            break;
         case 125:
            seed = 254;
            break;
         case 126:
            seed = 72;
            break;
         case 127:
            seed = 33;
            break;
         case 128:
            seed = 233;
            break;
         case 129:
            seed = 10;
            break;
         case 130:
            seed = 243;
            break;
         case 131:
            seed = 105;
            break;
         case 132:
            seed = 22;
            break;
         case 133:
            seed = 7;
            break;
         case 134:
            seed = 177;
            break;
         case 135:
            seed = 163;
            break;
         case 136:
            seed = 195;
            break;
         case 137:
            seed = 54;
            break;
         case 138:
            seed = 135;
            break;
         case 139:
            seed = 157;
            break;
         case 140:
            seed = 45;
            break;
         case 141:
            seed = 162;
            break;
         case 142:
            seed = 69;
            break;
         case 143:
            seed = 232;
            break;
         case 144:
            seed = 81;
            break;
         case 145:
            seed = 137;
            break;
         case 146:
            seed = 116;
            break;
         case 147:
            seed = 198;
            break;
         case 148:
            seed = 63;
            break;
         case 149:
            seed = 119;
            break;
         case 150:
            seed = 151;
            break;
         case 151:
            seed = 36;
            break;
         case 152:
            seed = 166;
            break;
         case 153:
            seed = 231;
            break;
         case 154:
            seed = 83;
            break;
         case 155:
            seed = 16;
            break;
         case 156:
            seed = 47;
            break;
         case 157:
            seed = 238;
            break;
         case 158:
            seed = 147;
            break;
         case 159:
            seed = 215;
            break;
         case 160:
            seed = 156;
            break;
         case 161:
            seed = 192;
            break;
         case 162:
            seed = 219;
            break;
         case 163:
            seed = 179;
            break;
         case 164:
            seed = 82;
            break;
         case 165:
            seed = 88;
            break;
         case 166:
            seed = 170;
            break;
         case 167:
            seed = 218;
            break;
         case 168:
            seed = 217;
            break;
         case 169:
            seed = 139;
            break;
         case 170:
            seed = 74;
            break;
         case 171:
            seed = 48;
            break;
         case 172:
            seed = 128;
            break;
         case 173:
            seed = 165;
            break;
         case 174:
            seed = 42;
            break;
         case 175:
            seed = 24;
            break;
         case 176:
            seed = 240;
            break;
         case 177:
            seed = 9;
            break;
         case 178:
            seed = 49;
            break;
         case 179:
            seed = 108;
            break;
         case 180:
            seed = 183;
            break;
         case 181:
            seed = 39;
            break;
         case 182:
            seed = 95;
            break;
         case 183:
            seed = 185;
            break;
         case 184:
            seed = 249;
            break;
         case 185:
            seed = 0;
            break;
         case 186:
            seed = 21;
            break;
         case 187:
            seed = 13;
            break;
         case 188:
            seed = 223;
            break;
         case 189:
            seed = 227;
            break;
         case 190:
            seed = 58;
            break;
         case 191:
            seed = 189;
            break;
         case 192:
            seed = 133;
            break;
         case 193:
            seed = 136;
            break;
         case 194:
            seed = 28;
            break;
         case 195:
            seed = 34;
            break;
         case 196:
            seed = 155;
            break;
         case 197:
            seed = 144;
            break;
         case 198:
            seed = 244;
            break;
         case 199:
            seed = 176;
            break;
         case 200:
            seed = 187;
            break;
         case 201:
            seed = 229;
            break;
         case 202:
            seed = 87;
            break;
         case 203:
            seed = 100;
            break;
         case 204:
            seed = 120;
            break;
         case 205:
            seed = 52;
            break;
         case 206:
            seed = 62;
            break;
         case 207:
            seed = 4;
            break;
         case 208:
            seed = 197;
            break;
         case 209:
            seed = 70;
            break;
         case 210:
            seed = 31;
            break;
         case 211:
            seed = 51;
            break;
         case 212:
            seed = 117;
            break;
         case 213:
            seed = 20;
            break;
         case 214:
            seed = 85;
            break;
         case 215:
            seed = 109;
            break;
         case 216:
            seed = 191;
            break;
         case 217:
            seed = 224;
            break;
         case 218:
            seed = 184;
            break;
         case 219:
            seed = 216;
            break;
         case 220:
            seed = 246;
            break;
         case 221:
            seed = 101;
            break;
         case 222:
            seed = 214;
            break;
         case 223:
            seed = 164;
            break;
         case 224:
            seed = 235;
            break;
         case 225:
            seed = 149;
            break;
         case 226:
            seed = 221;
            break;
         case 227:
            seed = 92;
            break;
         case 228:
            seed = 71;
            break;
         case 229:
            seed = 225;
            break;
         case 230:
            seed = 181;
            break;
         case 231:
            seed = 77;
            break;
         case 232:
            seed = 73;
            break;
         case 233:
            seed = 3;
            break;
         case 234:
            seed = 182;
            break;
         case 235:
            seed = 5;
            break;
         case 236:
            seed = 201;
            break;
         case 237:
            seed = 173;
            break;
         case 238:
            seed = 19;
            break;
         case 239:
            seed = 98;
            break;
         case 240:
            seed = 55;
            break;
         case 241:
            seed = 245;
            break;
         case 242:
            seed = 226;
            break;
         case 243:
            seed = 241;
            break;
         case 244:
            seed = 107;
            break;
         case 245:
            seed = 26;
            break;
         case 246:
            seed = 237;
            break;
         case 247:
            seed = 78;
            break;
         case 248:
            seed = 37;
            break;
         case 249:
            seed = 38;
            break;
         case 250:
            seed = 252;
            break;
         case 251:
            seed = 239;
            break;
         case 252:
            seed = 122;
            break;
         case 253:
            seed = 196;
            break;
         case 254:
            seed = 199;
            break;
         default:
            seed = 212;
         }

         // The even-position key is the seed key's low byte minus the seed, wrapped into 0 to 255.
         // Example: seedKey 11880 is 0x2E68, so its low byte is 104; with a seed of 150 this gives
         // 104 - 150 + 256 = 210.
         int evenKey = (seedKey & 255) - seed;
         if (evenKey < 0) {
            evenKey += 256;
         }

         // The odd-position key uses the second byte of the seed key, masked to 16 bits first so
         // that negative seed keys work. Example: -19444 becomes 0xB40C, so the byte is 180.
         int oddKey = ((seedKey & '\uffff') >>> 8) - seed;
         if (oddKey < 0) {
            oddKey += 256;
         }

         // Even and odd positions form two separate streams, and each stream's key changes after
         // every char it handles.
         for(int position = 0; position < chars.length; ++position) {
            if (position % 2 == 0) {
               chars[position] = (char)(chars[position] ^ evenKey);
               // The key is rotated right by 3 within 8 bits and then XORed with the char just
               // produced, so each later char depends on the earlier ones in its stream.
               evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[position]) & 255;
            } else {
               chars[position] = (char)(chars[position] ^ oddKey);
               oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[position]) & 255;
            }
         }

         // Cached and interned, so later calls with the same id return this String without redoing
         // the work.
         stringCache[index] = new String(chars).intern();
      }

      return stringCache[index];
   }
}
