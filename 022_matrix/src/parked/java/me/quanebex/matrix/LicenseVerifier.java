/*
 * Runs a license check off the main server thread: it gets a JSON object by reflection, serializes
 * it, encrypts it under a fresh symmetric key, wraps that key with RSA, posts both as form fields
 * to a remote endpoint and parses the JSON reply. When the reply's code field matches the one that
 * was sent, it marks LicenseStatus active, stores a formatted expiry and sets activated. The URL,
 * form and JSON keys, messages and date patterns all come from decode, which reads slots of a
 * table built once in the static initializer and caches each decoded result. Console output goes
 * through log, which can also call reloadSettings and, when the license is already active,
 * loadSettings.
 */
package me.quanebex.matrix;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.InvocationTargetException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import lombok.SneakyThrows;
import me.quanebex.matrix.thirdparty.org.apache.http.NameValuePair;
import me.quanebex.matrix.thirdparty.org.apache.http.client.entity.UrlEncodedFormEntity;
import me.quanebex.matrix.thirdparty.org.apache.http.client.methods.CloseableHttpResponse;
import me.quanebex.matrix.thirdparty.org.apache.http.client.methods.HttpPost;
import me.quanebex.matrix.thirdparty.org.apache.http.impl.client.CloseableHttpClient;
import me.quanebex.matrix.thirdparty.org.apache.http.impl.client.HttpClients;
import me.quanebex.matrix.thirdparty.org.apache.http.message.BasicNameValuePair;
import me.quanebex.matrix.thirdparty.org.apache.http.util.EntityUtils;

import org.bukkit.Bukkit;

public class LicenseVerifier {

	/**
	 * Set to true only at the end of runCheck, after a reply whose code matches; nothing in this
	 * class resets it.
	 */
	private static boolean activated = false;

	/**
	 * Schedule a license check task
	 */
	protected static void scheduleAsyncCheck() {
		// The check does network I/O, so it runs on Bukkit's async scheduler, with the Matrix
		// instance as the owning plugin, rather than on the server thread.
		Bukkit.getScheduler().runTaskAsynchronously(Matrix.getInstance(), LicenseVerifier::runCheck);
	}
	
	private static String getApiUrl() {
		// The first argument selects a table slot and the second seeds the decoding key; see
		// decode.
		return decode(15034, -21506);
	}

	@SneakyThrows
	protected static void runCheck() {
		try {
			Object jsonObject = null;
			
			try {
				// Invokes a static no-argument method of KillAuraNpc (hence the null receiver). A
				// reflection failure is printed and leaves jsonObject null, which ends the check
				// just below.
				jsonObject = KillAuraNpc.class.getDeclaredMethod(decode(15025, 22625)).invoke(null);
			} catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e1) {
				e1.printStackTrace();
			}
			
			if(jsonObject == null)
				return;
			
			String data = null;
			
			// Encode
			try {
				// The cast throws if the reflected method returned anything other than a
				// JsonObject; that is caught here and ends the check after a console message.
				data = new Gson().toJson((JsonObject) jsonObject);
			} catch (Exception ex) {
				System.out.println(decode(15014, -4505));
				return;
			}
			
			if(data == null || data.isEmpty()) {
				log(decode(15037, -1366));
				return;
			}
			
			String result = null;
			try {
				// Encrypt
				String randomKey = Crypto.generateKey();
				
				// data is replaced by its ciphertext under randomKey, and the key itself is
				// RSA-encrypted with decoded key text, so the two ciphertexts travel together as
				// the two form fields below.
				data = Crypto.encrypt(data, randomKey);
				
				String keyRSA = RsaUtil.encrypt(randomKey, decode(15026, 8082));
				
				// Post
				HttpPost post = new HttpPost(getApiUrl());
				List<NameValuePair> pairList = new ArrayList<NameValuePair>();
				pairList.add(new BasicNameValuePair(decode(15012, 16158), data));
				pairList.add(new BasicNameValuePair(decode(15017, 1388), keyRSA));
				post.setEntity(new UrlEncodedFormEntity(pairList));
				
				// try-with-resources closes the response and the client even on the early returns
				// inside.
				try (CloseableHttpClient httpClient = HttpClients.createDefault();
					 CloseableHttpResponse response = httpClient.execute(post)) {

					// Receive
					if(response.getEntity() != null) {
						// Trimming strips surrounding whitespace so the empty check and the JSON
						// parse below see only the body.
						result = EntityUtils.toString(response.getEntity()).trim();
					} else {
						// A response without an entity logs its status line and ends the check;
						// HTTP or I/O errors are handled separately by the catch below.
						log(decode(15030, -25941) + response.getStatusLine());
						return;
					}

				} catch (Exception e) {
					e.printStackTrace();
					log(decode(15038, -24403) + e.getClass().getName());
					return;
				}
			
			} catch (NoSuchAlgorithmException ex) {
				ex.printStackTrace();
				Matrix.log(decode(15024, -26642));
			} catch(NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException | InvalidKeyException ex) {
				ex.printStackTrace();
				Matrix.log(decode(15009, -17335));
			} catch (Exception ex) {
				ex.printStackTrace();
				Matrix.log(decode(15032, -13078));
			}
			
			if(result == null || result.isEmpty())
				return;
			
			// A body that is not a JSON object throws here; the outer catch rethrows it out of
			// runCheck.
			JsonObject ret = new JsonParser().parse(result).getAsJsonObject();

			// Both keys are checked first because JsonObject.get returns null for a missing key,
			// and the getAsString or getAsNumber call that follows would then throw.
			if(!ret.has(decode(15027, -27559)) || !ret.has(decode(15039, -12883))) {
				log(decode(15011, -14719));
				return;
			}

			String codeR = ret.get(decode(15036, 16894)).getAsString();

			// The number is taken as epoch milliseconds, since it is passed to new Date(time)
			// below.
			long time = ret.get(decode(15016, 16694)).getAsNumber().longValue();

			// Optional field: ProtocolVersion is updated only when the reply carries this key.
			if(ret.has(decode(15028, -2681)))
				ProtocolVersion.setVersion(ret.get(decode(15010, -31000)).getAsInt());

			// Compares the returned code with the value stored under the same key in the object
			// that was sent. On a mismatch the method returns silently and LicenseStatus stays
			// untouched.
			boolean has = codeR.equals(((JsonObject) jsonObject).get(decode(15036, 16894)).getAsString());
			
			if(!has)
				return;

			LicenseStatus.active = true;
			// Expiry is kept as a string formatted with a decoded pattern in SimpleDateFormat's
			// default time zone, not as a Date.
			LicenseStatus.expiry = new SimpleDateFormat(decode(15013, 12385)).format(new Date(time));

			activated = true;
			log(TextUtil.colorize(decode(15029, 32387), 0x5c));
			log(TextUtil.colorize(decode(15008, 813), 0x06) + new SimpleDateFormat(decode(15035, 25251)).format(new Date(time)));
		} catch(Exception ex) {
			// unwrap returns its argument unchanged. @SneakyThrows lets checked exceptions leave
			// runCheck without a throws clause, so they reach the scheduler task that runs it.
			throw unwrap(ex);
		}
	}
	
	@SneakyThrows
	private static void log(String info) {
		// The lowercased message is matched against decoded text. A match calls reloadSettings,
		// which ignores its byte argument and reloads only once LicenseStatus is active.
		if(info.toLowerCase().contains(decode(15033, 25952)))
			reloadSettings((byte) 2);
		
		// The message is inserted into a decoded format pattern before it goes to the console.
		Bukkit.getConsoleSender().sendMessage(String.format(decode(15031, -32032), info));
	}

	/**
	 * Does nothing before a successful check has set LicenseStatus.active, so log can call it at
	 * any time.
	 */
	public static void reloadSettings(byte ignored) throws Exception {
		if (LicenseStatus.active)
			loadSettings();
	}

	private static void loadSettings() {
		// Load some settings
		SlotUtil.enabled = Boolean.parseBoolean(decode(15018, 9228));
		PlayerDataManager.enabled = Boolean.parseBoolean(decode(15015, 1705));
	}
	
	/**
	 * The class has no instance fields, so any two instances are equal; canEqual keeps the test
	 * symmetric if a subclass overrides it.
	 */
	@Override
	public boolean equals(final Object o) {
		if (o == this) return true;
		if (!(o instanceof LicenseVerifier)) return false;
		final LicenseVerifier other = (LicenseVerifier) o;
		if (!other.canEqual((Object) this)) return false;
		return true;
	}
	
	protected boolean canEqual(final Object other) {
		return other instanceof LicenseVerifier;
	}
	
	@Override
	public int hashCode() {
		// A constant hash is consistent with equals, which treats all instances alike.
		int result = 1;
		return result;
	}

	private static Exception unwrap(Exception e) {
		return e;
	}

	/**
	 * Both arrays hold 27 entries and share indexes. decodedStrings starts all null and fills
	 * lazily as decode is called.
	 */
	private static final String[] encodedStrings;
	private static final String[] decodedStrings;

	// Unpacks the length-prefixed encoded string table
	static {
		String[] strings = new String[27];
		int count = 0;
		String blob = "";
		int blobLength = "".length();
		int partLength = '2';
		int pos = -1;
		int key = 81;
		boolean lastBlob = false;
		while (true) {
			pos++;
			char[] chars = blob.substring(pos, pos + partLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
					case 0: mask = 52; break;
					case 1: mask = 2; break;
					case 2: mask = 28; break;
					case 3: mask = 76; break;
					case 4: mask = 35; break;
					case 5: mask = 54; break;
					default: mask = 48; break;
				}
				chars[j] ^= key ^ mask;
				j++;
			} while (j < chars.length);
			strings[count++] = new String(chars).intern();
			pos += partLength;
			if (pos < blobLength) {
				partLength = blob.charAt(pos);
			} else if (!lastBlob) {
				blob = "";
				blobLength = "".length();
				partLength = 7;
				pos = -1;
				key = 121;
				lastBlob = true;
			} else {
				break;
			}
		}
		encodedStrings = strings;
		decodedStrings = new String[27];
	}

	private static String decode(int index, int key) {
		// XOR with 0x3ab0 maps call arguments to slots. For example, 15034 (0x3aba) gives 10. The
		// arguments used in this class, 15008 to 15018 and 15024 to 15039, land on slots 16 to 26
		// and 0 to 15, within the 27-entry table.
		index = (index ^ 0x3ab0) & 0xffff;
		if (decodedStrings[index] == null) {
			char[] encoded = encodedStrings[index].toCharArray();
			int shift;
			// The low byte of the first encoded char picks a shift from this 256-case table. That
			// char is decoded in the loop below like every other char, after the shift has been
			// chosen from its encoded value.
			switch (encoded[0] & 0xff) {
				case 0: shift = 30; break;
				case 1: shift = 110; break;
				case 2: shift = 34; break;
				case 3: shift = 111; break;
				case 4: shift = 96; break;
				case 5: shift = 94; break;
				case 6: shift = 10; break;
				case 7: shift = 145; break;
				case 8: shift = 79; break;
				case 9: shift = 137; break;
				case 10: shift = 143; break;
				case 11: shift = 140; break;
				case 12: shift = 244; break;
				case 13: shift = 191; break;
				case 14: shift = 121; break;
				case 15: shift = 112; break;
				case 16: shift = 108; break;
				case 17: shift = 54; break;
				case 18: shift = 22; break;
				case 19: shift = 157; break;
				case 20: shift = 226; break;
				case 21: shift = 242; break;
				case 22: shift = 29; break;
				case 23: shift = 148; break;
				case 24: shift = 189; break;
				case 25: shift = 128; break;
				case 26: shift = 164; break;
				case 27: shift = 220; break;
				case 28: shift = 196; break;
				case 29: shift = 240; break;
				case 30: shift = 39; break;
				case 31: shift = 229; break;
				case 32: shift = 158; break;
				case 33: shift = 186; break;
				case 34: shift = 61; break;
				case 35: shift = 173; break;
				case 36: shift = 9; break;
				case 37: shift = 50; break;
				case 38: shift = 204; break;
				case 39: shift = 241; break;
				case 40: shift = 222; break;
				case 41: shift = 132; break;
				case 42: shift = 134; break;
				case 43: shift = 200; break;
				case 44: shift = 63; break;
				case 45: shift = 234; break;
				case 46: shift = 41; break;
				case 47: shift = 60; break;
				case 48: shift = 184; break;
				case 49: shift = 72; break;
				case 50: shift = 43; break;
				case 51: shift = 187; break;
				case 52: shift = 153; break;
				case 53: shift = 133; break;
				case 54: shift = 150; break;
				case 55: shift = 239; break;
				case 56: shift = 122; break;
				case 57: shift = 215; break;
				case 58: shift = 93; break;
				case 59: shift = 102; break;
				case 60: shift = 188; break;
				case 61: shift = 32; break;
				case 62: shift = 254; break;
				case 63: shift = 169; break;
				case 64: shift = 142; break;
				case 65: shift = 129; break;
				case 66: shift = 227; break;
				case 67: shift = 99; break;
				case 68: shift = 249; break;
				case 69: shift = 84; break;
				case 70: shift = 117; break;
				case 71: shift = 75; break;
				case 72: shift = 211; break;
				case 73: shift = 190; break;
				case 74: shift = 130; break;
				case 75: shift = 74; break;
				case 76: shift = 183; break;
				case 77: shift = 35; break;
				case 78: shift = 233; break;
				case 79: shift = 167; break;
				case 80: shift = 12; break;
				case 81: shift = 118; break;
				case 82: shift = 194; break;
				case 83: shift = 219; break;
				case 84: shift = 225; break;
				case 85: shift = 83; break;
				case 86: shift = 152; break;
				case 87: shift = 15; break;
				case 88: shift = 206; break;
				case 89: shift = 255; break;
				case 90: shift = 113; break;
				case 91: shift = 44; break;
				case 92: shift = 80; break;
				case 93: shift = 235; break;
				case 94: shift = 221; break;
				case 95: shift = 131; break;
				case 96: shift = 45; break;
				case 97: shift = 236; break;
				case 98: shift = 90; break;
				case 99: shift = 199; break;
				case 100: shift = 175; break;
				case 101: shift = 218; break;
				case 102: shift = 42; break;
				case 103: shift = 139; break;
				case 104: shift = 182; break;
				case 105: shift = 231; break;
				case 106: shift = 210; break;
				case 107: shift = 91; break;
				case 108: shift = 20; break;
				case 109: shift = 159; break;
				case 110: shift = 101; break;
				case 111: shift = 253; break;
				case 112: shift = 212; break;
				case 113: shift = 107; break;
				case 114: shift = 228; break;
				case 115: shift = 214; break;
				case 116: shift = 48; break;
				case 117: shift = 213; break;
				case 118: shift = 77; break;
				case 119: shift = 120; break;
				case 120: shift = 172; break;
				case 121: shift = 104; break;
				case 122: shift = 5; break;
				case 123: shift = 166; break;
				case 124: shift = 180; break;
				case 125: shift = 51; break;
				case 126: shift = 162; break;
				case 127: shift = 163; break;
				case 128: shift = 198; break;
				case 129: shift = 2; break;
				case 130: shift = 205; break;
				case 131: shift = 58; break;
				case 132: shift = 123; break;
				case 133: shift = 59; break;
				case 134: shift = 138; break;
				case 135: shift = 86; break;
				case 136: shift = 237; break;
				case 137: shift = 154; break;
				case 138: shift = 141; break;
				case 139: shift = 177; break;
				case 140: shift = 70; break;
				case 141: shift = 195; break;
				case 142: shift = 223; break;
				case 143: shift = 119; break;
				case 144: shift = 146; break;
				case 145: shift = 95; break;
				case 146: shift = 179; break;
				case 147: shift = 18; break;
				case 148: shift = 87; break;
				case 149: shift = 38; break;
				case 150: shift = 68; break;
				case 151: shift = 217; break;
				case 152: shift = 21; break;
				case 153: shift = 245; break;
				case 154: shift = 208; break;
				case 155: shift = 98; break;
				case 156: shift = 193; break;
				case 157: shift = 37; break;
				case 158: shift = 114; break;
				case 159: shift = 168; break;
				case 160: shift = 127; break;
				case 161: shift = 202; break;
				case 162: shift = 33; break;
				case 163: shift = 76; break;
				case 164: shift = 232; break;
				case 165: shift = 23; break;
				case 166: shift = 82; break;
				case 167: shift = 65; break;
				case 168: shift = 247; break;
				case 169: shift = 46; break;
				case 170: shift = 192; break;
				case 171: shift = 161; break;
				case 172: shift = 85; break;
				case 173: shift = 7; break;
				case 174: shift = 81; break;
				case 175: shift = 17; break;
				case 176: shift = 55; break;
				case 177: shift = 78; break;
				case 178: shift = 176; break;
				case 179: shift = 126; break;
				case 180: shift = 106; break;
				case 181: shift = 248; break;
				case 182: shift = 144; break;
				case 183: shift = 160; break;
				case 184: shift = 13; break;
				case 185: shift = 174; break;
				case 186: shift = 57; break;
				case 187: shift = 243; break;
				case 188: shift = 16; break;
				case 189: shift = 109; break;
				case 190: shift = 92; break;
				case 191: shift = 246; break;
				case 192: shift = 155; break;
				case 193: shift = 170; break;
				case 194: shift = 185; break;
				case 195: shift = 56; break;
				case 196: shift = 14; break;
				case 197: shift = 156; break;
				case 198: shift = 31; break;
				case 199: shift = 115; break;
				case 200: shift = 197; break;
				case 201: shift = 105; break;
				case 202: shift = 69; break;
				case 203: shift = 251; break;
				case 204: shift = 201; break;
				case 205: shift = 165; break;
				case 206: shift = 252; break;
				case 207: shift = 27; break;
				case 208: shift = 11; break;
				case 209: shift = 24; break;
				case 210: shift = 135; break;
				case 211: shift = 178; break;
				case 212: shift = 1; break;
				case 213: shift = 89; break;
				case 214: shift = 53; break;
				case 215: shift = 171; break;
				case 216: shift = 203; break;
				case 217: shift = 216; break;
				case 218: shift = 103; break;
				case 219: shift = 250; break;
				case 220: shift = 66; break;
				case 221: shift = 125; break;
				case 222: shift = 52; break;
				case 223: shift = 4; break;
				case 224: shift = 100; break;
				case 225: shift = 71; break;
				case 226: shift = 19; break;
				case 227: shift = 124; break;
				case 228: shift = 181; break;
				case 229: shift = 207; break;
				case 230: shift = 28; break;
				case 231: shift = 62; break;
				case 232: shift = 8; break;
				case 233: shift = 88; break;
				case 234: shift = 26; break;
				case 235: shift = 147; break;
				case 236: shift = 0; break;
				case 237: shift = 73; break;
				case 238: shift = 25; break;
				case 239: shift = 67; break;
				case 240: shift = 151; break;
				case 241: shift = 149; break;
				case 242: shift = 3; break;
				case 243: shift = 40; break;
				case 244: shift = 238; break;
				case 245: shift = 97; break;
				case 246: shift = 136; break;
				case 247: shift = 64; break;
				case 248: shift = 224; break;
				case 249: shift = 6; break;
				case 250: shift = 230; break;
				case 251: shift = 36; break;
				case 252: shift = 49; break;
				case 253: shift = 116; break;
				case 254: shift = 47; break;
				default: shift = 209; break;
			}
			// num and delta are the low and high bytes of the 16-bit key, each minus shift modulo
			// 256. For key -21506, & 0xffff gives 0xabfe, so with shift 30, num = 254 - 30 = 224
			// and delta = 171 - 30 = 141.
			int num = (key & 0xff) - shift;
			if (num < 0)
				num += 256;
			int delta = ((key & 0xffff) >>> 8) - shift;
			if (delta < 0)
				delta += 256;
			// Chars at even positions use the num chain and chars at odd positions use the delta
			// chain, so each decoded char depends on the earlier chars of the same parity.
			for (int idx = 0; idx < encoded.length; idx++) {
				if (idx % 2 == 0) {
					encoded[idx] ^= num;
					// Rotates the 8-bit value right by 3 (num 1 becomes 32), then mixes in the
					// char just decoded; & 0xff drops the bits that << 5 pushed past 8.
					num = ((num >>> 3 | num << 5) ^ encoded[idx]) & 0xff;
				} else {
					encoded[idx] ^= delta;
					delta = ((delta >>> 3 | delta << 5) ^ encoded[idx]) & 0xff;
				}
			}
			// Because the result is cached per slot, only the first call for a slot uses its key
			// argument; later calls return the cached string whatever key they pass.
			decodedStrings[index] = new String(encoded).intern();
		}
		return decodedStrings[index];
	}
	
}
