/*
 * Runs a server command for a chosen online player only when a condition string, after placeholder
 * substitution, evaluates one way or the other. enable() prepares every Placeholders entry and
 * then registers this object as the executor of one plugin command. onCommand checks the argument
 * count, substitutes placeholders for the named player, parses the result as an Expression and,
 * depending on the action word, passes the trailing arguments to dispatchCommand. dispatchCommand
 * either runs that text at once or splits it at pattern matches into delayed tasks, each of which
 * goes through protectedDispatch. Every user-facing text comes from decodeString, which reads a
 * table filled once by the static initializer and caches each result.
 */
package me.quanebex.matrix.condition;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.quanebex.matrix.Matrix;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandException;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;

public class ConditionalCommands implements CommandExecutor {
    /**
     * Compiled once, at the end of the static initializer, from a table entry; dispatchCommand
     * uses its first capture group as a tick delay and each match as the boundary between
     * scheduled commands.
     */
    private static final Pattern pattern;
    /**
     * Static, so it is shared by all instances; the static initializer sets it to 37 and
     * getModeFlag reads it.
     */
    private static int mode;
    /**
     * Holds one packed entry per slot, indexed by the id transform in decodeString; only the
     * static initializer fills it.
     */
    private static final String[] encodedStrings;
    /**
     * Same length as encodedStrings; a slot is filled the first time its entry is decoded and
     * reused afterwards, so the key passed on later calls for that id is not consulted again.
     */
    private static final String[] decodedStrings;
    
    /**
     * Must run before the command is used: each placeholder receives the plugin instance through
     * init, and only afterwards is this object set as executor. requireNonNull throws a
     * NullPointerException carrying a decoded message when the server has no plugin command under
     * the decoded name.
     */
    public void enable() {
        Placeholders[] placeholders = Placeholders.values();
        int count = placeholders.length;
        
        for(int index = 0; index < count; ++index) {
            Placeholders placeholder = placeholders[index];
            
            try {
                placeholder.getPlaceholder().init(Matrix.getInstance());
            } catch (Expression.ParseException e) {
                throw e;
            }
        }
        
        ((PluginCommand)Objects.requireNonNull(Bukkit.getPluginCommand(decodeString(7516, -10432)), decodeString(7512, -9335))).setExecutor(this);
    }
    
    /**
     * Returns false on usage, help, parse failure and unknown action, which lets Bukkit also show
     * the command's declared usage. Returns true once the request is handled, even when it ended
     * in an error message. Accepted forms are a single word, or at least five arguments: player,
     * action, condition, a fixed token, then the command to run.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Colour codes are prepended only for players; other senders, such as the console, receive
        // the bare text.
        boolean player = sender instanceof Player;
        if (args.length == 0) {
            sender.sendMessage((player ? ChatColor.GOLD : "") + decodeString(7539, 32282));
            sender.sendMessage((player ? ChatColor.GOLD : "") + decodeString(7543, 16988) + (player ? ChatColor.GREEN : "") + decodeString(7540, -3077));
            return false;
        } else if (args.length > 1 && args.length < 5) {
            sender.sendMessage((player ? ChatColor.GOLD : "") + decodeString(7539, 32282));
            sender.sendMessage((player ? ChatColor.GOLD : "") + decodeString(7543, 16988) + (player ? ChatColor.GREEN : "") + decodeString(7540, -3077));
            return false;
        } else if (args.length == 1) {
            // An exact, case-sensitive match with one decoded keyword selects the help listing;
            // any other single argument gets a short usage hint instead.
            if (args[0].equals(decodeString(7519, -23785))) {
                sender.sendMessage((player ? ChatColor.GOLD : "") + decodeString(7542, -8451));
                sender.sendMessage((player ? ChatColor.GREEN : "") + decodeString(7518, -20075));
                sender.sendMessage((player ? ChatColor.GREEN : "") + decodeString(7536, 27888) + (player ? ChatColor.LIGHT_PURPLE : "") + decodeString(7530, -19357) + (player ? ChatColor.GREEN : "") + decodeString(7545, -21792) + (player ? ChatColor.LIGHT_PURPLE : "") + decodeString(7541, -28879) + (player ? ChatColor.GREEN : "") + "");
                sender.sendMessage((player ? ChatColor.GREEN : "") + decodeString(7548, -2702) + (player ? ChatColor.LIGHT_PURPLE : "") + decodeString(7550, 12044) + (player ? ChatColor.GREEN : "") + decodeString(7531, -20792) + (player ? ChatColor.LIGHT_PURPLE : "") + decodeString(7532, -25076) + (player ? ChatColor.GREEN : "") + "");
                sender.sendMessage((player ? ChatColor.GRAY : "") + decodeString(7514, -21289));
                sender.sendMessage((player ? ChatColor.GREEN : "") + decodeString(7546, 27209));
                sender.sendMessage((player ? ChatColor.GRAY : "") + decodeString(7504, -15996));
                sender.sendMessage((player ? ChatColor.GRAY : "") + decodeString(7538, 16185));
                sender.sendMessage((player ? ChatColor.GOLD : "") + decodeString(7522, 22168));
                return false;
            }

            sender.sendMessage((player ? ChatColor.GOLD : "") + decodeString(7537, -5861));
            sender.sendMessage((player ? ChatColor.GOLD : "") + decodeString(7549, 2393) + (player ? ChatColor.GREEN : "") + decodeString(7528, -17142));
            return false;
        } else {
            // Five or more arguments: args[0] is the player name, args[1] the action, args[2] the
            // condition and args[3] the token checked below; args[4] onward form the command.
            String action = args[1];
            Player placeholderFor = Bukkit.getPlayer(args[0]);
            // The lookup can return null for an unknown name; that case and an offline player both
            // fall through to the error reply that echoes args[0].
            if (placeholderFor != null && placeholderFor.isOnline()) {
                String modifiedStr = args[2];
                Placeholders[] placeholders = Placeholders.values();
                int count = placeholders.length;
                
                // Placeholders are applied in declaration order, and each one sees the text left
                // by the previous one, so reordering the enum values can change the result. Only
                // entries whose shouldApply accepts the current text run.
                for(int index = 0; index < count; ++index) {
                    Placeholders placeholder = placeholders[index];
                    if (placeholder.getPlaceholder().shouldApply(modifiedStr)) {
                        try {
                            modifiedStr = placeholder.getPlaceholder().doSubstitution(modifiedStr, placeholderFor);
                        } catch (Exception ex) {
                            sender.sendMessage((player ? ChatColor.GOLD : "") + decodeString(7525, -5808));
                            return true;
                        }
                    }
                }
                
                // Arguments are joined with one space after each, including a trailing one; for
                // example, two arguments a and b give a, space, b, space.
                StringBuilder command = new StringBuilder();
                int argIndex = 4;
                
                while(true) {
                    // The token in args[3] is checked only after the loop has consumed every
                    // argument; a mismatch returns true without parsing or running anything.
                    if (argIndex >= args.length) {
                        if (!args[3].equals(decodeString(7526, 4935))) {
                            sender.sendMessage((player ? ChatColor.GOLD : "") + decodeString(7515, 30995));
                            return true;
                        }
                        break;
                    }
                    
                    command.append(args[argIndex]).append(' ');
                    ++argIndex;
                }
                
                Expression expression;
                try {
                    // Parsing happens after substitution, so the Expression sees the substituted
                    // values rather than the raw placeholders.
                    expression = new Expression(modifiedStr);
                } catch (Expression.ParseException ex) {
                    sender.sendMessage((player ? ChatColor.GOLD : "") + decodeString(7517, -6035));
                    return false;
                }
                
                // The hash only narrows the candidates; equals confirms the word, because
                // different strings can share a hash. actionType stays -1 for any other word and
                // reaches the default branch.
                int actionType = -1;
                switch (action.hashCode()) {
                    case -840451150:
                        if (action.equals(decodeString(7534, 20213))) {
                            actionType = 0;
                        }
                        break;
                    case 3357:
                        if (action.equals(decodeString(7533, -12340))) {
                            actionType = 1;
                        }
                }
                
                // Action 0 runs the command when the condition is false and reports otherwise;
                // action 1 runs it when the condition is true. Both replies quote args[2] as
                // typed, before substitution.
                switch (actionType) {
                    case 0:
                        if (!expression.evaluate()) {
                            this.dispatchCommand(sender, command.toString());
                            return true;
                        }

                        sender.sendMessage((player ? ChatColor.GOLD : "") + decodeString(7513, 13036) + args[2] + decodeString(7524, 2050));
                        return true;
                    case 1:
                        if (!expression.evaluate()) {
                            sender.sendMessage((player ? ChatColor.GOLD : "") + decodeString(7521, -17538) + args[2] + decodeString(7527, 26234));
                            return true;
                        }

                        this.dispatchCommand(sender, command.toString());
                        return true;
                    default:
                        // For an unknown action, the usage hint is repeated and control leaves the
                        // switch to return false.
                        sender.sendMessage((player ? ChatColor.GOLD : "") + decodeString(7535, -9899));
                        sender.sendMessage((player ? ChatColor.GOLD : "") + decodeString(7549, 2393) + (player ? ChatColor.GREEN : "") + decodeString(7528, -17142));
                }
                
                return false;
            } else {
                // Reached for a name with no matching online player; nothing is parsed or run.
                sender.sendMessage((player ? ChatColor.GOLD : "") + decodeString(7547, -16385) + args[0] + decodeString(7544, 6154));
                return true;
            }
        }
    }
    
    /**
     * Text with no pattern match runs at once. Otherwise each match opens a segment: its first
     * group is the delay in server ticks, and the text from the match end to the next match start,
     * or to the end of the string, is trimmed and scheduled on the main thread. Text before the
     * first match is not dispatched. Example: matches at 0..5 and 12..17 in a 30-character string
     * schedule the text of 5..12 and 17..30.
     */
    private void dispatchCommand(final CommandSender sender, String command) {
        boolean player = sender instanceof Player;
        Matcher matcher = pattern.matcher(command);
        if (!matcher.find()) {
            protectedDispatch(sender, command);
            return;
        }

        try {
            // Each match carries a delay; the text up to the next match is the command run after it
            while (true) {
                // matcher still holds the current match here; the find below advances it, so
                // group(1) and end() must be read first.
                int delay = Integer.parseInt(matcher.group(1));
                int cmdStart = matcher.end();
                int cmdEnd;
                if (matcher.find()) {
                    cmdEnd = matcher.start();
                } else {
                    cmdEnd = command.length();
                }

                // The segment is captured by the task; a segment that is empty after trimming is
                // still scheduled.
                String cmd = command.substring(cmdStart, cmdEnd).trim();
                Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(Matrix.getInstance(), new Runnable() {
                    @Override
                    public void run() {
                        protectedDispatch(sender, cmd);
                    }
                }, delay);
                // The loop ends once the segment reaching the end of the string is scheduled; on
                // every other pass matcher has already advanced to the next match.
                if (cmdEnd == command.length()) {
                    return;
                }
            }
        } catch (NumberFormatException e) {
            // A delay that does not parse as an int, such as one beyond Integer.MAX_VALUE, stops
            // the loop with one message; tasks already scheduled for earlier segments still run.
            sender.sendMessage((player ? ChatColor.GOLD : "") + decodeString(7529, -26324));
        }
    }
    
    /**
     * Echoes the command to the sender and then runs it as that sender, so the sender's own
     * permissions apply. A CommandException raised while running it is reported to the sender and
     * does not propagate into the scheduler or onCommand.
     */
    private void protectedDispatch(CommandSender sender, String command) {
        boolean player = sender instanceof Player;
        
        try {
            sender.sendMessage((player ? ChatColor.GOLD : "") + decodeString(7551, 28486) + command + "");
            Bukkit.getServer().dispatchCommand(sender, command);
        } catch (CommandException ex) {
            sender.sendMessage((player ? ChatColor.GOLD : "") + decodeString(7520, -29710));
        }
    }

    /**
     * No range check: any int is stored and is seen by every caller of getMode.
     */
    public static void setMode(int mode) {
        ConditionalCommands.mode = mode;
    }

    public static int getMode() {
        return mode;
    }

    /**
     * Maps the shared mode to a flag: 44 when mode is 0, and 0 for any other value, including the
     * 37 set during class initialisation.
     */
    public static int getModeFlag() {
        int mode = getMode();
        if (mode == 0) {
            return 44;
        }
        return 0;
    }

    // Unpacks the XOR-encoded string table: two packed segments of length-prefixed chunks
    static {
        // 41 slots, matching decodedStrings; every id passed to decodeString must map into 0..40.
        String[] strings = new String[41];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Runs before any caller can read the mode, so getMode returns 37 until setMode is called.
        setMode(37);
        int chunkLength = 17;
        // Starts at -1 because the loop increments before reading. After each chunk, position
        // points at a length character, and the increment steps past it. With a first length of
        // 17, chunk one covers 0..16, index 17 holds the next length and the next chunk starts at
        // 18.
        int position = -1;
        int xorKey = 106;
        boolean secondPart = false;

        while (true) {
            ++position;
            if (packed.isEmpty()) break;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            // Each character is XORed with xorKey ^ salt, with the salt cycling through seven
            // values by index. For example, index 9 uses salt 20, so with xorKey 106 the mask is
            // 126. Applying the same mask again restores the input.
            do {
                int salt;
                switch (index % 7) {
                    case 0: salt = 12; break;
                    case 1: salt = 92; break;
                    case 2: salt = 20; break;
                    case 3: salt = 50; break;
                    case 4: salt = 84; break;
                    case 5: salt = 82; break;
                    default: salt = 68; break;
                }
                chars[index] = (char) (chars[index] ^ (xorKey ^ salt));
                ++index;
            } while (index < chars.length);

            strings[count++] = new String(chars).intern();
            // position now points at the next length character; while it lies inside the segment,
            // that character's code becomes the next chunk length.
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }

            // When the second segment is exhausted, unpacking ends. After the first, the state
            // switches to the second segment with its own initial chunk length of 4 and key of 26.
            if (secondPart) {
                break;
            }

            packed = "";
            packedLength = packed.length();
            chunkLength = 4;
            position = -1;
            xorKey = 26;
            secondPart = true;
        }

        // pattern is compiled last because decodeString reads encodedStrings and decodedStrings,
        // which must already be assigned.
        encodedStrings = strings;
        decodedStrings = new String[41];
        pattern = Pattern.compile(decodeString(7523, -22368));
    }
    
    // Decodes an entry of the string table on first use and caches it
    private static String decodeString(int id, int key) {
        // The id is XORed with 7544 and kept to 16 bits to get the slot; for example, 7516 ^ 7544
        // = 36. A slot with no packed entry yields a dollar sign followed by the untransformed id
        // instead of text.
        if (encodedStrings[(id ^ 7544) & 65535] == null) return "$" + id;
        id ^= 7544;
        id &= 65535;
        if (decodedStrings[id] == null) {
            char[] chars = encodedStrings[id].toCharArray();

            // The key is split into two bytes: bits 8..15 drive odd positions and bits 0..7 even
            // ones. For example, key -10432 masks to 55104, giving keyHigh 215 and keyLow 64.
            int keyHigh = key & 0xFFFF;
            int keyLow = key & 0xFF;
            keyHigh >>>= 8;

            // The low byte of the first encoded character selects an offset j from a fixed
            // 256-entry mapping, with 255 falling to the default; the first character is itself
            // decoded along with the rest.
            int primitiveMagic = chars[0] & 0xFF;

            int j;
            switch (primitiveMagic) {
                case 0:  j = 160; break;
                case 1:  j = 225; break;
                case 2:  j = 92; break;
                case 3:  j = 185; break;
                case 4:  j = 117; break;
                case 5:  j = 173; break;
                case 6:  j = 138; break;
                case 7:  j = 72; break;
                case 8:  j = 57; break;
                case 9:  j = 226; break;
                case 10: j = 199; break;
                case 11: j = 40; break;
                case 12: j = 163; break;
                case 13: j = 25; break;
                case 14: j = 53; break;
                case 15: j = 172; break;
                case 16: j = 152; break;
                case 17: j = 39; break;
                case 18: j = 216; break;
                case 19: j = 208; break;
                case 20: j = 30; break;
                case 21: j = 183; break;
                case 22: j = 17; break;
                case 23: j = 35; break;
                case 24: j = 146; break;
                case 25: j = 79; break;
                case 26: j = 145; break;
                case 27: j = 77; break;
                case 28: j = 13; break;
                case 29: j = 82; break;
                case 30: j = 50; break;
                case 31: j = 10; break;
                case 32: j = 169; break;
                case 33: j = 81; break;
                case 34: j = 105; break;
                case 35: j = 18; break;
                case 36: j = 68; break;
                case 37: j = 59; break;
                case 38: j = 228; break;
                case 39: j = 147; break;
                case 40: j = 161; break;
                case 41: j = 251; break;
                case 42: j = 222; break;
                case 43: j = 107; break;
                case 44: j = 23; break;
                case 45: j = 45; break;
                case 46: j = 149; break;
                case 47: j = 242; break;
                case 48: j = 33; break;
                case 49: j = 126; break;
                case 50: j = 239; break;
                case 51: j = 115; break;
                case 52: j = 7; break;
                case 53: j = 32; break;
                case 54: j = 197; break;
                case 55: j = 56; break;
                case 56: j = 51; break;
                case 57: j = 47; break;
                case 58: j = 204; break;
                case 59: j = 122; break;
                case 60: j = 211; break;
                case 61: j = 93; break;
                case 62: j = 116; break;
                case 63: j = 180; break;
                case 64: j = 99; break;
                case 65: j = 193; break;
                case 66: j = 4; break;
                case 67: j = 132; break;
                case 68: j = 49; break;
                case 69: j = 153; break;
                case 70: j = 52; break;
                case 71: j = 166; break;
                case 72: j = 121; break;
                case 73: j = 218; break;
                case 74: j = 137; break;
                case 75: j = 15; break;
                case 76: j = 11; break;
                case 77: j = 118; break;
                case 78: j = 220; break;
                case 79: j = 253; break;
                case 80: j = 6; break;
                case 81: j = 127; break;
                case 82: j = 250; break;
                case 83: j = 196; break;
                case 84: j = 94; break;
                case 85: j = 162; break;
                case 86: j = 151; break;
                case 87: j = 241; break;
                case 88: j = 224; break;
                case 89: j = 29; break;
                case 90: j = 84; break;
                case 91: j = 167; break;
                case 92: j = 141; break;
                case 93: j = 159; break;
                case 94: j = 148; break;
                case 95: j = 74; break;
                case 96: j = 231; break;
                case 97: j = 69; break;
                case 98: j = 233; break;
                case 99: j = 178; break;
                case 100: j = 198; break;
                case 101: j = 181; break;
                case 102: j = 0; break;
                case 103: j = 101; break;
                case 104: j = 212; break;
                case 105: j = 91; break;
                case 106: j = 135; break;
                case 107: j = 207; break;
                case 108: j = 9; break;
                case 109: j = 131; break;
                case 110: j = 157; break;
                case 111: j = 70; break;
                case 112: j = 16; break;
                case 113: j = 8; break;
                case 114: j = 227; break;
                case 115: j = 165; break;
                case 116: j = 245; break;
                case 117: j = 155; break;
                case 118: j = 98; break;
                case 119: j = 36; break;
                case 120: j = 201; break;
                case 121: j = 249; break;
                case 122: j = 128; break;
                case 123: j = 184; break;
                case 124: j = 34; break;
                case 125: j = 129; break;
                case 126: j = 19; break;
                case 127: j = 213; break;
                case 128: j = 27; break;
                case 129: j = 24; break;
                case 130: j = 67; break;
                case 131: j = 221; break;
                case 132: j = 125; break;
                case 133: j = 130; break;
                case 134: j = 164; break;
                case 135: j = 206; break;
                case 136: j = 235; break;
                case 137: j = 80; break;
                case 138: j = 38; break;
                case 139: j = 89; break;
                case 140: j = 5; break;
                case 141: j = 156; break;
                case 142: j = 2; break;
                case 143: j = 171; break;
                case 144: j = 63; break;
                case 145: j = 102; break;
                case 146: j = 65; break;
                case 147: j = 100; break;
                case 148: j = 31; break;
                case 149: j = 232; break;
                case 150: j = 113; break;
                case 151: j = 195; break;
                case 152: j = 238; break;
                case 153: j = 124; break;
                case 154: j = 55; break;
                case 155: j = 143; break;
                case 156: j = 64; break;
                case 157: j = 90; break;
                case 158: j = 12; break;
                case 159: j = 75; break;
                case 160: j = 190; break;
                case 161: j = 103; break;
                case 162: j = 123; break;
                case 163: j = 158; break;
                case 164: j = 120; break;
                case 165: j = 246; break;
                case 166: j = 73; break;
                case 167: j = 21; break;
                case 168: j = 254; break;
                case 169: j = 247; break;
                case 170: j = 20; break;
                case 171: j = 42; break;
                case 172: j = 86; break;
                case 173: j = 142; break;
                case 174: j = 83; break;
                case 175: j = 104; break;
                case 176: j = 168; break;
                case 177: j = 62; break;
                case 178: j = 106; break;
                case 179: j = 46; break;
                case 180: j = 230; break;
                case 181: j = 179; break;
                case 182: j = 188; break;
                case 183: j = 109; break;
                case 184: j = 210; break;
                case 185: j = 219; break;
                case 186: j = 174; break;
                case 187: j = 170; break;
                case 188: j = 114; break;
                case 189: j = 133; break;
                case 190: j = 44; break;
                case 191: j = 14; break;
                case 192: j = 182; break;
                case 193: j = 58; break;
                case 194: j = 88; break;
                case 195: j = 234; break;
                case 196: j = 150; break;
                case 197: j = 192; break;
                case 198: j = 236; break;
                case 199: j = 139; break;
                case 200: j = 144; break;
                case 201: j = 78; break;
                case 202: j = 186; break;
                case 203: j = 175; break;
                case 204: j = 154; break;
                case 205: j = 111; break;
                case 206: j = 43; break;
                case 207: j = 96; break;
                case 208: j = 223; break;
                case 209: j = 76; break;
                case 210: j = 134; break;
                case 211: j = 54; break;
                case 212: j = 140; break;
                case 213: j = 229; break;
                case 214: j = 37; break;
                case 215: j = 60; break;
                case 216: j = 3; break;
                case 217: j = 119; break;
                case 218: j = 203; break;
                case 219: j = 189; break;
                case 220: j = 110; break;
                case 221: j = 214; break;
                case 222: j = 209; break;
                case 223: j = 71; break;
                case 224: j = 66; break;
                case 225: j = 112; break;
                case 226: j = 240; break;
                case 227: j = 191; break;
                case 228: j = 244; break;
                case 229: j = 187; break;
                case 230: j = 22; break;
                case 231: j = 237; break;
                case 232: j = 85; break;
                case 233: j = 97; break;
                case 234: j = 202; break;
                case 235: j = 28; break;
                case 236: j = 205; break;
                case 237: j = 41; break;
                case 238: j = 255; break;
                case 239: j = 215; break;
                case 240: j = 252; break;
                case 241: j = 194; break;
                case 242: j = 61; break;
                case 243: j = 176; break;
                case 244: j = 95; break;
                case 245: j = 1; break;
                case 246: j = 248; break;
                case 247: j = 243; break;
                case 248: j = 48; break;
                case 249: j = 136; break;
                case 250: j = 87; break;
                case 251: j = 26; break;
                case 252: j = 108; break;
                case 253: j = 217; break;
                case 254: j = 200; break;
                default: j = 177; break;
            }

            // Both key bytes are reduced by j modulo 256; for example, keyLow 64 with j 160
            // becomes 160.
            keyLow -= j;
            if (keyLow < 0) {
                keyLow += 256;
            }
            keyHigh -= j;
            if (keyHigh < 0) {
                keyHigh += 256;
            }

            // Positions alternate between the two key bytes. After each XOR, the key byte just
            // used is rotated right by 3 within 8 bits and XORed with the decoded character, so
            // each output depends on all earlier characters of the same parity. Decoding must
            // therefore run front to back in one pass.
            for (int i = 0; i < chars.length; i++) {
                switch (i % 2) {
                    case 0:
                        chars[i] ^= keyLow;
                        keyLow = ((keyLow >>> 3 | keyLow << 5) ^ chars[i]) & 255;
                        break;
                    default:
                        chars[i] ^= keyHigh;
                        keyHigh = ((keyHigh >>> 3 | keyHigh << 5) ^ chars[i]) & 255;
                }
            }

            // Stored interned in the cache, so later calls with this id return the same instance
            // without decoding again.
            decodedStrings[id] = new String(chars).intern();
        }
        return decodedStrings[id];
    }
}
