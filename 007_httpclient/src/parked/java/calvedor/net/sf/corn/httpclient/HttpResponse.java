/*
 * Holds the outcome of one HTTP exchange: error flag, status code, body, message, cookies and
 * headers. A constructor sets these, getters read them, and no shown method changes them
 * afterwards. A static string table, set to a two-element array while the class loads, is read by
 * HttpForm.toGetString through b(). v applies an alternating character XOR that undoes itself.
 * toString takes its labels from decrypt, which deciphers ENCODED entries once and caches them,
 * following the same scheme as HttpForm.
 */
package calvedor.net.sf.corn.httpclient;

import java.net.HttpCookie;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import me.quanebex.matrix.af;

public class HttpResponse {
	private boolean error;
	private int code;
	private String data;
	private String message;
	private Map<String, List<String>> headers;
	private List<HttpCookie> cookies;
	/**
	 * Static and shared by every instance; b(String[]) replaces it wholesale.
	 */
	private static String[] table;
	private final static long SEED = af.a(8390664896867777798L, -7135234672196942920L, null).a(145477522088713L);
	private final static String[] ENCODED;
	private final static String[] CACHE;
	private final static Map CIPHERS = new HashMap(12 + 1);

	static {
		try {
			long key = SEED ^ 0x7871580ad1f0L;
			// Runs before the cipher setup, so b() returns a two-slot array once the class has
			// loaded, until b(String[]) replaces it.
			b(new String[2]);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte)((int)(key >>> 56));

			for(int i = 1; i < 8; ++i) {
				keyBytes[i] = (byte)((int)(key << 8 * i >>> 56));
			}

			cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			// Four slots: the loop fills entries from the first packed string, then resets and
			// continues with the second.
			String[] decoded = new String[4];
			int count = 0;
			String packed = "";
			int length = packed.length();
			char chunk = '\u0010';
			int index = -1;
			boolean second = false;

			// Two packed blocks; each chunk after the first of a block is prefixed by its length
			while(true) {
				// As in HttpForm, pre-increment skips the length char, so the first chunk of each
				// block starts at index 0.
				++index;
				decoded[count++] = decodeUtf8(cipher.doFinal(packed.substring(index, index + chunk).getBytes("ISO-8859-1"))).intern();
				if((index += chunk) < length) {
					chunk = packed.charAt(index);
					continue;
				}

				// The first time a block runs out, second is false, so the loop swaps in the
				// second packed string with a first chunk of 24 chars; the next time, it stops.
				if(second) {
					break;
				}

				second = true;
				packed = "";
				length = packed.length();
				chunk = '\u0018';
				index = -1;
			}

			ENCODED = decoded;
			CACHE = new String[4];
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public HttpResponse(int code, String data, String message, List<HttpCookie> cookies, Map<String, List<String>> headers) {
		// This form always reports hasError() false; the six-argument constructor is the way to
		// mark a failure.
		this.headers = null;
		this.error = false;
		this.code = code;
		this.data = data;
		this.message = message;
		this.cookies = cookies;
		this.headers = headers;
	}

	public HttpResponse(boolean error, int code, String data, String message, List<HttpCookie> cookies, Map<String, List<String>> headers) {
		this.headers = null;
		this.error = error;
		this.code = code;
		this.data = data;
		this.message = message;
		this.cookies = cookies;
		this.headers = headers;
	}

	public boolean hasError() {
		return this.error;
	}

	public String getMessage() {
		return this.message;
	}

	public int getCode() {
		return this.code;
	}

	public String getData() {
		return this.data;
	}

	public List<HttpCookie> getCookies() {
		// Getters hand out the stored references, so a caller that changes the list or map changes
		// this response.
		return this.cookies;
	}

	public Map<String, List<String>> getHeaderFields() {
		return this.headers;
	}

	/**
	 * Stores the caller's array itself, so later writes to that array show through b().
	 */
	public static void b(String[] value) {
		table = value;
	}

	public static String[] b() {
		return table;
	}

	public String toString() {
		long key = SEED ^ 0x3779a8e3ce9fL;
		// Each label comes from decrypt, whose slot is its first argument XOR the low 15 bits of
		// the second XOR 4065.
		return HttpClient.v(decrypt(4217, 0x6f69af1f299a8222L ^ key)) + this.error + v(decrypt(30859, 0x77dbcaf49bb6ad1L ^ key)) + this.code + HttpClient.v(decrypt(24444, 0x2aea070f957bcd24L ^ key)) + this.message + v(decrypt(5478, 0x1d47fe2e7884073fL ^ key)) + this.data;
	}

	private static RuntimeException passThrough(RuntimeException exception) {
		return exception;
	}

	// XORs characters from the end with two alternating keys
	public static String v(String value) {
		int length = value.length();
		char[] chars = new char[length];
		// evenKey is 6<<3 ^ 6 = 54 and oddKey is 7<<3 ^ 5 = 61. The last char always gets 61, the
		// one before it 54, and so on, so "AB" becomes 'A'^54 = 'w' (119) followed by 'B'^61 =
		// 127.
		int evenKey = (3 ^ 5) << 3 ^ (3 ^ 5);
		int oddKey = (2 ^ 5) << 3 ^ 5;
		int pos = length - 1;

		while(pos >= 0) {
			chars[pos] = (char)(value.charAt(pos) ^ oddKey);
			--pos;
			// For odd lengths the loop stops here, after index 0 has taken oddKey; for even
			// lengths index 0 takes evenKey.
			if(pos < 0) {
				break;
			}

			chars[pos] = (char)(value.charAt(pos) ^ evenKey);
			--pos;
		}

		// Applying v twice restores the input, since XOR with the same key cancels.
		return new String(chars);
	}

	/**
	 * Same decoding as HttpForm.decodeUtf8: copies bytes below 0xC0, joins two- and three-byte
	 * sequences, and drops a truncated three-byte lead.
	 */
	private static String decodeUtf8(byte[] bytes) {
		int count = 0;
		int length = bytes.length;
		char[] chars = new char[length];

		for(int pos = 0; pos < length; ++pos) {
			int lead = 255 & bytes[pos];
			if(lead < 192) {
				chars[count++] = (char)lead;
			} else if(lead < 224) {
				chars[count++] = (char)((char)((lead & 31) << 6) | (char)(bytes[++pos] & 63));
			} else if(pos < length - 2) {
				chars[count++] = (char)((char)((char)((lead & 15) << 12) | (char)((bytes[++pos] & 63) << 6)) | (char)(bytes[++pos] & 63));
			}
		}

		return new String(chars, 0, count);
	}

	private static String decrypt(int index, long key) {
		try {
			// The two arguments fix one of the four ENCODED slots; the deciphered text is cached
			// there, so later calls skip the cipher work.
			int slot = index ^ (int)(key & 32767L) ^ 4065;
			if(CACHE[slot] == null) {
				Object[] ciphers;
				try {
					// One cipher set per thread
					long threadId = Thread.currentThread().getId();
					ciphers = (Object[])CIPHERS.get(Long.valueOf(threadId));
					// Cipher sets are keyed by thread id in a map shared by every thread of this
					// class.
					if(ciphers == null) {
						ciphers = new Object[3];
						ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						ciphers[1] = SecretKeyFactory.getInstance("DES");
						ciphers[2] = new IvParameterSpec(new byte[8]);
						CIPHERS.put(Long.valueOf(threadId), ciphers);
					}
				} catch (Exception e) {
					throw new RuntimeException("calvedor/net/sf/corn/httpclient/HttpResponse", e);
				}

				byte[] keyBytes = new byte[8];
				keyBytes[0] = (byte)((int)(key >>> 56));

				for(int i = 1; i < 8; ++i) {
					keyBytes[i] = (byte)((int)(key << 8 * i >>> 56));
				}

				DESKeySpec spec = new DESKeySpec(keyBytes);
				SecretKey secretKey = ((SecretKeyFactory)ciphers[1]).generateSecret(spec);
				((Cipher)ciphers[0]).init(2, secretKey, (IvParameterSpec)ciphers[2]);
				// ISO-8859-1 turns each stored char back into one ciphertext byte.
				byte[] encrypted = ENCODED[slot].getBytes("ISO-8859-1");
				CACHE[slot] = decodeUtf8(((Cipher)ciphers[0]).doFinal(encrypted));
			}

			return CACHE[slot];
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Rethrows any Throwable unchanged, without declaring it; callers write throw sneakyThrow(t)
	 * so the compiler sees the branch end.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
