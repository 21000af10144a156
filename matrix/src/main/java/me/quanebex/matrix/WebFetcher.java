/*
 * Fetches the body of a URL with HTTP GET, either blocking and returning the text, or on a Bukkit
 * async task that reports through success and error callbacks. Both paths build a request with one
 * header whose name and value come from decrypt, open a fresh default client for each call, and
 * let try-with-resources close response and client. A static enabled flag, set to true by the
 * static initializer and changeable through setEnabled, changes how each path treats the response
 * entity. The static initializer fills stringTable and a cache of the same size before decrypt can
 * run; decrypt then rebuilds each string on first use and afterwards serves it from internedCache.
 */
package me.quanebex.matrix;

import java.io.IOException;
import java.util.function.Consumer;

import me.quanebex.matrix.thirdparty.org.apache.http.client.methods.CloseableHttpResponse;
import me.quanebex.matrix.thirdparty.org.apache.http.client.methods.HttpGet;
import me.quanebex.matrix.thirdparty.org.apache.http.impl.client.CloseableHttpClient;
import me.quanebex.matrix.thirdparty.org.apache.http.impl.client.HttpClients;
import me.quanebex.matrix.thirdparty.org.apache.http.util.EntityUtils;

import org.bukkit.Bukkit;

public class WebFetcher {
    /**
     * Blocks the calling thread for the whole request. It returns the body, or an empty string
     * when the flag is enabled and the response has no entity, or when an IOException is raised.
     * The flag is read once at the start, so a setEnabled call during the request has no effect on
     * it.
     */
    public static String fetchText(String url) {
        boolean disabled = isDisabled();
        String body = "";
        HttpGet httpGet = new HttpGet(url);
        // Header name and value are looked up through decrypt on every call; after the first
        // lookup each slot is served from internedCache.
        httpGet.setHeader(decrypt(20187, -11318), decrypt(20190, 9653));
        // Resources close in reverse order, response first and then client, including on the early
        // return from the catch block.
        try(CloseableHttpClient httpClient = HttpClients.createDefault();
            CloseableHttpResponse httpResponse = httpClient.execute(httpGet)) {
            // while disabled the entity is read without a null check
            if (disabled || httpResponse.getEntity() != null) {
                body = EntityUtils.toString(httpResponse.getEntity());
            }
        } catch (IOException e) {
            // Only the exception's class name is logged, not its message. The empty string
            // returned here cannot be told apart from an empty body by the caller.
            Matrix.log(decrypt(20186, 1213) + e.getClass().getName());
            return "";
        }

        return body;
    }

    /**
     * Returns at once; the request runs on a Bukkit async worker, so both consumers are called on
     * that thread, not on the main server thread. At most one consumer runs per task:
     * stringConsumer with the body, or errorConsumer with a fixed message or the IOException class
     * name. Runtime exceptions end the task with no callback.
     */
    public static void fetchAsync(String url, Consumer<String> stringConsumer, Consumer<String> errorConsumer) {
    Bukkit.getScheduler().runTaskAsynchronously(Matrix.getInstance(), () -> {
            // Unlike fetchText, the flag is read inside the task, so it reflects its value when
            // the worker starts, not when fetchAsync was called.
            boolean active = getEnabled();
            HttpGet httpGet = new HttpGet(url);
            httpGet.setHeader(decrypt(20178, -10428), decrypt(20185, -23035));
            try(CloseableHttpClient httpClient = HttpClients.createDefault();
                CloseableHttpResponse httpResponse = httpClient.execute(httpGet)) {
                // while disabled every request ends in the error callback
                if (active && httpResponse.getEntity() != null) {
                    stringConsumer.accept(EntityUtils.toString(httpResponse.getEntity()));
                }
                else {
					// The disabled flag and a missing entity both lead here with the same message,
					// so the error consumer cannot tell them apart.
					errorConsumer.accept(decrypt(20184, -18934));
                }
            } catch (IOException e) {
                Matrix.log(decrypt(20179, 20153) + e.getClass().getName());
                // The error consumer gets only the class name, the same text that follows the log
                // prefix above.
                errorConsumer.accept(e.getClass().getName());
            }
        });
    }
    /**
     * Runs two blocking fetches in turn and prints each body; the class is initialized before main
     * runs, so stringTable is already set when decrypt is first called.
     */
    public static void main(String[] args) {
        System.out.println(fetchText(decrypt(20176, -6035)));
        System.out.println(fetchText(decrypt(20189, -16618)));
    }
	public static final String stringOne;
	public static final String stringTwo;
	/**
	 * Starts as true from the static initializer and is shared by every thread that fetches, with
	 * plain reads and writes.
	 */
	private static boolean enabled;
	public static void setEnabled(boolean isEnabled) {
		enabled = isEnabled;
	}
	public static boolean getEnabled() {
		return enabled;
	}
	private static Throwable passThrough(Throwable arg) {
		return arg;
	}
	public static boolean isDisabled() {
		return (getEnabled() == false);
	}
	static {
		// tab has eleven slots, one for each index that decrypt's calls in this class map to; i
		// counts the records written so far.
		String[] tab = new String[11];
		int i = 0;
		String s = "";
		int len1 = s.length();
		setEnabled(true);
		// ch holds the length of the next record: the first record is read as a fixed 32
		// characters, and each later one uses the length character that comes before it.
		char ch = 32;
		// pos2 starts at -1 because each record read first moves it one step forward, past the
		// length character.
		int pos2 = -1;
		int n;
		int k;
		String def;
		// With an empty payload there is nothing to unpack: every entry reads as its placeholder
		if (s.isEmpty()) {
			// stringTable must be assigned before the two decrypt calls below, because decrypt
			// indexes it. Both arrays are final, so the language requires each path of the
			// initializer to assign them exactly once.
			stringTable = tab;
			internedCache = new String[11];
			stringOne = decrypt(20188, 1452);
			stringTwo = decrypt(20191, -20909);
		} else
		outer:
		while (true) {
			// n is the XOR seed for this record. With n = 68, position 0 uses the key 68 ^ 68 = 0,
			// so the characters at positions 0, 7, 14 and so on are left unchanged.
			n = 68;
			pos2 += 1;
			def = s.substring(pos2, pos2 + ch);
			k = -1;
			while (true) {
				// j records which read produced def: -1 for a record read at the top of outer with
				// seed 68, and 0 for one read at the bottom of this loop with seed 116.
				int j = k;
				char[] data = def.toCharArray();
				int data_len = data.length;
				int pos1 = 0;
				// the first character is always decoded
				do {
					// Each character's key depends only on its position modulo 7 and on the seed
					// n, so the same record always comes out the same way.
					switch (pos1 % 7) {
						case 0:
							data[pos1] = (char)((data[pos1]) ^ (n ^ 68));
							break;
						case 1:
							data[pos1] = (char)((data[pos1]) ^ (n ^ 95));
							break;
						case 2:
							data[pos1] = (char)((data[pos1]) ^ (n ^ 59));
							break;
						case 3:
							data[pos1] = (char)((data[pos1]) ^ (n ^ 39));
							break;
						case 4:
							data[pos1] = (char)((data[pos1]) ^ (n ^ 95));
							break;
						case 5:
							data[pos1] = (char)((data[pos1]) ^ (n ^ 17));
							break;
						default:
							data[pos1] = (char)((data[pos1]) ^ (n ^ 103));
							break;
					}
					pos1 += 1;
				} while (pos1 < data_len);
				// Interning makes equal results share one instance.
				def = new String(data).intern();
				switch(j)
				{
					case 0:
						tab[i++] = def;
						// pos2 += ch moves past the record; if input remains, the character there
						// becomes the next record's length.
						if ((pos2 += ch) < len1)
						{
							ch = s.charAt(pos2);
							break;
						}
						// The input ended on a seed-116 record: the table is published, the two
						// public strings are computed, and the outer loop ends.
						stringTable = tab;
						internedCache = new String[11];
						stringOne=decrypt(20188, 1452);
						stringTwo=decrypt(20191, -20909);
						break outer;
					default:
						tab[i++] = def;
						if ((pos2 += ch) < len1)
						{
							ch = s.charAt(pos2);
							continue outer;
						}
						s = "";
						len1 = s.length();
						ch = 32;
						pos2 = -1;
						break;
				}
				// Records reached here use seed 116, and k = 0 sends them to case 0 on the next
				// pass.
				n = 116;
				pos2 += 1;
				def = s.substring(pos2, pos2 + ch);
				k = 0;
			}
		}
	}
	/**
	 * Filled once by the static initializer; decrypt reads slot (i ^ 0x4eda) & 0xffff of it.
	 */
	private static final String[] stringTable;
	/**
	 * Filled one slot at a time with finished results; it matches stringTable's size, so the same
	 * index fits both arrays.
	 */
	private static final String[] internedCache;
	/**
	 * Maps the first argument to a slot with (i ^ 0x4eda) & 0xffff, for example 20186 to 0 and
	 * 20191 to 5; a slot past 10 throws ArrayIndexOutOfBoundsException. The second argument
	 * supplies two 8-bit starting keys, one for even and one for odd character positions.
	 */
	private static String decrypt(int i, int variable) {
		// A null slot yields "$" plus the caller's unmapped number, for example "$20187". This
		// result is not cached, so each call builds it again.
		if (stringTable[(i ^ 0x4eda) & 0xffff] == null) return "$" + i;
		i = (i ^ 0x4eda) & 0xffff;
		// A cached result returns without touching stringTable again.
		if (internedCache[i] != null) {
			return internedCache[i];
		}
		// toCharArray gives a fresh array, so the entry stored in stringTable stays unchanged
		// while chars is rewritten in place.
		char[] chars = stringTable[i].toCharArray();
		int ai1_len = chars.length;
		int j1 = 0;
		// The low byte of the first character picks j1 from a fixed 256-entry substitution; each
		// value from 0 to 254 has its own case, and 255 falls to default.
		switch (chars[j1] & 255) {
		    case 0: 
				j1 = 5; 
				break;
		    case 1: 
				j1 = 110; 
				break;
		    case 2: 
				j1 = 186; 
				break;
		    case 3: 
				j1 = 207; 
				break;
		    case 4: 
				j1 = 187; 
				break;
		    case 5: 
				j1 = 167; 
				break;
		    case 6: 
				j1 = 85; 
				break;
		    case 7: 
				j1 = 216; 
				break;
		    case 8: 
				j1 = 49; 
				break;
		    case 9: 
				j1 = 214; 
				break;
		    case 10: 
				j1 = 253; 
				break;
		    case 11: 
				j1 = 111; 
				break;
		    case 12: 
				j1 = 149; 
				break;
		    case 13: 
				j1 = 17; 
				break;
		    case 14: 
				j1 = 54; 
				break;
		    case 15: 
				j1 = 130; 
				break;
		    case 16: 
				j1 = 169; 
				break;
		    case 17: 
				j1 = 0; 
				break;
		    case 18: 
				j1 = 37; 
				break;
		    case 19: 
				j1 = 121; 
				break;
		    case 20: 
				j1 = 127; 
				break;
		    case 21: 
				j1 = 179; 
				break;
		    case 22: 
				j1 = 190; 
				break;
		    case 23: 
				j1 = 58; 
				break;
		    case 24: 
				j1 = 116; 
				break;
		    case 25: 
				j1 = 79; 
				break;
		    case 26: 
				j1 = 69; 
				break;
		    case 27: 
				j1 = 242; 
				break;
		    case 28: 
				j1 = 228; 
				break;
		    case 29: 
				j1 = 34; 
				break;
		    case 30: 
				j1 = 78; 
				break;
		    case 31: 
				j1 = 95; 
				break;
		    case 32: 
				j1 = 72; 
				break;
		    case 33: 
				j1 = 144; 
				break;
		    case 34: 
				j1 = 119; 
				break;
		    case 35: 
				j1 = 29; 
				break;
		    case 36: 
				j1 = 203; 
				break;
		    case 37: 
				j1 = 160; 
				break;
		    case 38: 
				j1 = 206; 
				break;
		    case 39: 
				j1 = 238; 
				break;
		    case 40: 
				j1 = 27; 
				break;
		    case 41: 
				j1 = 191; 
				break;
		    case 42: 
				j1 = 75; 
				break;
		    case 43: 
				j1 = 148; 
				break;
		    case 44: 
				j1 = 94; 
				break;
		    case 45: 
				j1 = 141; 
				break;
		    case 46: 
				j1 = 138; 
				break;
		    case 47: 
				j1 = 223; 
				break;
		    case 48: 
				j1 = 145; 
				break;
		    case 49: 
				j1 = 48; 
				break;
		    case 50: 
				j1 = 93; 
				break;
		    case 51: 
				j1 = 244; 
				break;
		    case 52: 
				j1 = 88; 
				break;
		    case 53: 
				j1 = 140; 
				break;
		    case 54: 
				j1 = 71; 
				break;
		    case 55: 
				j1 = 215; 
				break;
		    case 56: 
				j1 = 166; 
				break;
		    case 57: 
				j1 = 83; 
				break;
		    case 58: 
				j1 = 171; 
				break;
		    case 59: 
				j1 = 218; 
				break;
		    case 60: 
				j1 = 164; 
				break;
		    case 61: 
				j1 = 123; 
				break;
		    case 62: 
				j1 = 117; 
				break;
		    case 63: 
				j1 = 80; 
				break;
		    case 64: 
				j1 = 198; 
				break;
		    case 65: 
				j1 = 193; 
				break;
		    case 66: 
				j1 = 192; 
				break;
		    case 67: 
				j1 = 235; 
				break;
		    case 68: 
				j1 = 221; 
				break;
		    case 69: 
				j1 = 66; 
				break;
		    case 70: 
				j1 = 240; 
				break;
		    case 71: 
				j1 = 2; 
				break;
		    case 72: 
				j1 = 35; 
				break;
		    case 73: 
				j1 = 124; 
				break;
		    case 74: 
				j1 = 51; 
				break;
		    case 75: 
				j1 = 18; 
				break;
		    case 76: 
				j1 = 115; 
				break;
		    case 77: 
				j1 = 74; 
				break;
		    case 78: 
				j1 = 104; 
				break;
		    case 79: 
				j1 = 251; 
				break;
		    case 80: 
				j1 = 60; 
				break;
		    case 81: 
				j1 = 184; 
				break;
		    case 82: 
				j1 = 202; 
				break;
		    case 83: 
				j1 = 9; 
				break;
		    case 84: 
				j1 = 195; 
				break;
		    case 85: 
				j1 = 143; 
				break;
		    case 86: 
				j1 = 234; 
				break;
		    case 87: 
				j1 = 40; 
				break;
		    case 88: 
				j1 = 53; 
				break;
		    case 89: 
				j1 = 241; 
				break;
		    case 90: 
				j1 = 97; 
				break;
		    case 91: 
				j1 = 233; 
				break;
		    case 92: 
				j1 = 122; 
				break;
		    case 93: 
				j1 = 120; 
				break;
		    case 94: 
				j1 = 194; 
				break;
		    case 95: 
				j1 = 153; 
				break;
		    case 96: 
				j1 = 101; 
				break;
		    case 97: 
				j1 = 245; 
				break;
		    case 98: 
				j1 = 114; 
				break;
		    case 99: 
				j1 = 118; 
				break;
		    case 100: 
				j1 = 25; 
				break;
		    case 101: 
				j1 = 36; 
				break;
		    case 102: 
				j1 = 63; 
				break;
		    case 103: 
				j1 = 12; 
				break;
		    case 104: 
				j1 = 209; 
				break;
		    case 105: 
				j1 = 158; 
				break;
		    case 106: 
				j1 = 4; 
				break;
		    case 107: 
				j1 = 161; 
				break;
		    case 108: 
				j1 = 38; 
				break;
		    case 109: 
				j1 = 224; 
				break;
		    case 110: 
				j1 = 89; 
				break;
		    case 111: 
				j1 = 87; 
				break;
		    case 112: 
				j1 = 13; 
				break;
		    case 113: 
				j1 = 28; 
				break;
		    case 114: 
				j1 = 229; 
				break;
		    case 115: 
				j1 = 21; 
				break;
		    case 116: 
				j1 = 7; 
				break;
		    case 117: 
				j1 = 185; 
				break;
		    case 118: 
				j1 = 3; 
				break;
		    case 119: 
				j1 = 45; 
				break;
		    case 120: 
				j1 = 57; 
				break;
		    case 121: 
				j1 = 246; 
				break;
		    case 122: 
				j1 = 200; 
				break;
		    case 123: 
				j1 = 176; 
				break;
		    case 124: 
				j1 = 32; 
				break;
		    case 125: 
				j1 = 156; 
				break;
		    case 126: 
				j1 = 172; 
				break;
		    case 127: 
				j1 = 225; 
				break;
		    case 128: 
				j1 = 1; 
				break;
		    case 129: 
				j1 = 64; 
				break;
		    case 130: 
				j1 = 182; 
				break;
		    case 131: 
				j1 = 226; 
				break;
		    case 132: 
				j1 = 20; 
				break;
		    case 133: 
				j1 = 81; 
				break;
		    case 134: 
				j1 = 159; 
				break;
		    case 135: 
				j1 = 43; 
				break;
		    case 136: 
				j1 = 139; 
				break;
		    case 137: 
				j1 = 82; 
				break;
		    case 138: 
				j1 = 90; 
				break;
		    case 139: 
				j1 = 165; 
				break;
		    case 140: 
				j1 = 8; 
				break;
		    case 141: 
				j1 = 31; 
				break;
		    case 142: 
				j1 = 39; 
				break;
		    case 143: 
				j1 = 177; 
				break;
		    case 144: 
				j1 = 188; 
				break;
		    case 145: 
				j1 = 46; 
				break;
		    case 146: 
				j1 = 152; 
				break;
		    case 147: 
				j1 = 210; 
				break;
		    case 148: 
				j1 = 163; 
				break;
		    case 149: 
				j1 = 68; 
				break;
		    case 150: 
				j1 = 204; 
				break;
		    case 151: 
				j1 = 67; 
				break;
		    case 152: 
				j1 = 199; 
				break;
		    case 153: 
				j1 = 254; 
				break;
		    case 154: 
				j1 = 212; 
				break;
		    case 155: 
				j1 = 249; 
				break;
		    case 156: 
				j1 = 91; 
				break;
		    case 157: 
				j1 = 250; 
				break;
		    case 158: 
				j1 = 103; 
				break;
		    case 159: 
				j1 = 181; 
				break;
		    case 160: 
				j1 = 44; 
				break;
		    case 161: 
				j1 = 133; 
				break;
		    case 162: 
				j1 = 100; 
				break;
		    case 163: 
				j1 = 30; 
				break;
		    case 164: 
				j1 = 219; 
				break;
		    case 165: 
				j1 = 26; 
				break;
		    case 166: 
				j1 = 255; 
				break;
		    case 167: 
				j1 = 96; 
				break;
		    case 168: 
				j1 = 52; 
				break;
		    case 169: 
				j1 = 201; 
				break;
		    case 170: 
				j1 = 147; 
				break;
		    case 171: 
				j1 = 19; 
				break;
		    case 172: 
				j1 = 173; 
				break;
		    case 173: 
				j1 = 98; 
				break;
		    case 174: 
				j1 = 247; 
				break;
		    case 175: 
				j1 = 227; 
				break;
		    case 176: 
				j1 = 112; 
				break;
		    case 177: 
				j1 = 197; 
				break;
		    case 178: 
				j1 = 109; 
				break;
		    case 179: 
				j1 = 134; 
				break;
		    case 180: 
				j1 = 107; 
				break;
		    case 181: 
				j1 = 11; 
				break;
		    case 182: 
				j1 = 151; 
				break;
		    case 183: 
				j1 = 162; 
				break;
		    case 184: 
				j1 = 41; 
				break;
		    case 185: 
				j1 = 106; 
				break;
		    case 186: 
				j1 = 150; 
				break;
		    case 187: 
				j1 = 236; 
				break;
		    case 188: 
				j1 = 62; 
				break;
		    case 189: 
				j1 = 232; 
				break;
		    case 190: 
				j1 = 47; 
				break;
		    case 191: 
				j1 = 155; 
				break;
		    case 192: 
				j1 = 252; 
				break;
		    case 193: 
				j1 = 105; 
				break;
		    case 194: 
				j1 = 86; 
				break;
		    case 195: 
				j1 = 230; 
				break;
		    case 196: 
				j1 = 113; 
				break;
		    case 197: 
				j1 = 59; 
				break;
		    case 198: 
				j1 = 33; 
				break;
		    case 199: 
				j1 = 208; 
				break;
		    case 200: 
				j1 = 243; 
				break;
		    case 201: 
				j1 = 65; 
				break;
		    case 202: 
				j1 = 237; 
				break;
		    case 203: 
				j1 = 77; 
				break;
		    case 204: 
				j1 = 56; 
				break;
		    case 205: 
				j1 = 217; 
				break;
		    case 206: 
				j1 = 84; 
				break;
		    case 207: 
				j1 = 6; 
				break;
		    case 208: 
				j1 = 175; 
				break;
		    case 209: 
				j1 = 146; 
				break;
		    case 210: 
				j1 = 128; 
				break;
		    case 211: 
				j1 = 102; 
				break;
		    case 212: 
				j1 = 132; 
				break;
		    case 213: 
				j1 = 135; 
				break;
		    case 214: 
				j1 = 136; 
				break;
		    case 215: 
				j1 = 168; 
				break;
		    case 216: 
				j1 = 239; 
				break;
		    case 217: 
				j1 = 99; 
				break;
		    case 218: 
				j1 = 213; 
				break;
		    case 219: 
				j1 = 211; 
				break;
		    case 220: 
				j1 = 183; 
				break;
		    case 221: 
				j1 = 76; 
				break;
		    case 222: 
				j1 = 42; 
				break;
		    case 223: 
				j1 = 248; 
				break;
		    case 224: 
				j1 = 22; 
				break;
		    case 225: 
				j1 = 92; 
				break;
		    case 226: 
				j1 = 129; 
				break;
		    case 227: 
				j1 = 61; 
				break;
		    case 228: 
				j1 = 126; 
				break;
		    case 229: 
				j1 = 16; 
				break;
		    case 230: 
				j1 = 178; 
				break;
		    case 231: 
				j1 = 108; 
				break;
		    case 232: 
				j1 = 180; 
				break;
		    case 233: 
				j1 = 131; 
				break;
		    case 234: 
				j1 = 24; 
				break;
		    case 235: 
				j1 = 10; 
				break;
		    case 236: 
				j1 = 154; 
				break;
		    case 237: 
				j1 = 174; 
				break;
		    case 238: 
				j1 = 50; 
				break;
		    case 239: 
				j1 = 15; 
				break;
		    case 240: 
				j1 = 73; 
				break;
		    case 241: 
				j1 = 125; 
				break;
		    case 242: 
				j1 = 23; 
				break;
		    case 243: 
				j1 = 220; 
				break;
		    case 244: 
				j1 = 137; 
				break;
		    case 245: 
				j1 = 205; 
				break;
		    case 246: 
				j1 = 157; 
				break;
		    case 247: 
				j1 = 170; 
				break;
		    case 248: 
				j1 = 70; 
				break;
		    case 249: 
				j1 = 196; 
				break;
		    case 250: 
				j1 = 142; 
				break;
		    case 251: 
				j1 = 55; 
				break;
		    case 252: 
				j1 = 14; 
				break;
		    case 253: 
				j1 = 189; 
				break;
		    case 254: 
				j1 = 231; 
				break;
		    default: 
				j1 = 222; 
				break;
		}
		// j2 is the low byte of variable minus j1, wrapped into 0..255. For example, variable 1452
		// is 0x05AC with low byte 172, so j1 = 5 gives 167; a low byte of 3 with j1 = 5 gives -2 +
		// 256 = 254.
		int j2 = ((variable) & 0xff) - j1;
		if(j2 < 0)
		    j2 += 256;
		// k2 takes bits 8 to 15 of variable in the same way; for 1452 that byte is 5, so j1 = 5
		// gives 0. Masking with 0xffff first drops the sign bits, so -11318 becomes 0xD3CA, giving
		// bytes 202 and 211.
		int k2 = (((variable) & 0xffff) >>> 8) - j1;
		if(k2 < 0)
		    k2 += 256;
		// Even positions use j2 and odd positions use k2, so the two keys move forward
		// independently, each over every other character.
		for(int l2 = 0; l2 < ai1_len; l2++)
		{
		    switch(l2 % 2)
		    {
			case 0: 
			    chars[l2] = (char)((chars[l2]) ^ j2);
			    // After the XOR, the key is rotated left by five within eight bits and mixed with
			    // the character just produced, so each output depends on all earlier characters of
			    // the same parity. For example, j2 = 1 becomes (32 | 0) ^ chars[l2], masked to
			    // eight bits.
			    j2 = ((j2 << 5 | j2 >>> 3) ^ chars[l2]) & 0xff;
			    break;

			default: 
			    chars[l2] = (char)((chars[l2]) ^ k2);
			    k2 = ((k2 << 5 | k2 >>> 3) ^ chars[l2]) & 0xff;
			    break;
		    }
		}

		// Only the result is cached and stringTable keeps its stored form, so later calls for this
		// slot return at the cache check without running the loop again.
		internedCache[i] = new String(chars).intern();
		return internedCache[i];
	}
}
