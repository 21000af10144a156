/*
 * Builds a URL-encoded form from name/value fields and sends it as GET or POST through the
 * inherited sendData. putFieldValue stores each value in a map and appends the name to an
 * insertion-ordered list. toGetString walks that list to build the query, and doPost sends the
 * same string as the body. The static block deciphers a packed string into ENCODED. decrypt
 * deciphers one ENCODED entry again, with a key taken from its arguments, and caches the text in
 * the matching CACHE slot for toString.
 */
package calvedor.net.sf.corn.httpclient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import me.quanebex.matrix.af;

public class HttpForm extends HttpClient {
	/**
	 * Keeps only the latest value per name, while fieldNames keeps call order and repeats, so a
	 * name put twice is emitted twice, both times with the latest value.
	 */
	private Map<String, String> fieldValues = new HashMap<>();
	private List<String> fieldNames;
	private final static long SEED = af.a(-6283950314283496645L, 3983417046571757696L, null).a(107330567739091L);
	private final static String[] ENCODED;
	private final static String[] CACHE;
	private final static Map CIPHERS = new HashMap(12 + 1);

	static {
		try {
			long key = SEED ^ 0x7da80b58be2aL;
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[8];
			// Splits the 64-bit key into eight DES key bytes, most significant first: byte i is
			// the key shifted left 8*i then right 56, so 0x0102030405060708 gives 01, 02, … 08.
			keyBytes[0] = (byte)((int)(key >>> 56));

			for(int i = 1; i < 8; ++i) {
				keyBytes[i] = (byte)((int)(key << 8 * i >>> 56));
			}

			// Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes; decrypt uses the same
			// IV and key layout.
			cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			String[] decoded = new String[2];
			int count = 0;
			String packed = "";
			int length = packed.length();
			char chunk = '\u0010';
			int index = -1;

			// Each chunk after the first is prefixed by its length
			while(true) {
				// Pre-increment steps past the length char: for the first chunk it moves -1 to 0,
				// so substring(0, 16) is read, and index then becomes 16, where the next length
				// char sits.
				++index;
				decoded[count++] = decodeUtf8(cipher.doFinal(packed.substring(index, index + chunk).getBytes("ISO-8859-1"))).intern();
				if((index += chunk) >= length) {
					break;
				}

				chunk = packed.charAt(index);
			}

			ENCODED = decoded;
			// One CACHE slot per ENCODED entry, filled lazily by decrypt.
			CACHE = new String[2];
		} catch (Throwable thrown) {
			// Any failure here aborts loading of the class.
			throw sneakyThrow(thrown);
		}
	}

	public HttpForm(URI uri) {
		super(uri);
		this.fieldNames = new ArrayList();
	}

	public void putFieldValue(String name, String value) {
		this.fieldValues.put(name, value);
		this.fieldNames.add(name);
	}

	/**
	 * Both collections are cleared together because toGetString reads names from the list and
	 * values from the map.
	 */
	public void clearFieldValues() {
		this.fieldValues.clear();
		this.fieldNames.clear();
	}

	public HttpResponse doPost() throws IOException {
		// The POST body is exactly the string a GET would carry as its query.
		return this.sendData(HTTP_METHOD.POST, this.toPostString());
	}

	public HttpResponse doGet() throws IOException {
		return this.sendData(HTTP_METHOD.GET, this.toGetString());
	}

	public String toGetString() {
		StringBuilder query = new StringBuilder();
		boolean first = true;
		String[] table = HttpResponse.b();
		Iterator names = this.fieldNames.iterator();

		while(true) {
			if(names.hasNext()) {
				String name = (String)names.next();
				if(table == null) {
					return name;
				}

				try {
					// first suppresses the separator before the initial pair only.
					if(!first) {
						query.append(HttpClient.v(""));
					}

					first = false;
					query.append(URLEncoder.encode(name, this.getCharset()));
					query.append(HttpResponse.v(""));
					// A null or whitespace-only value still leaves the encoded name and the text
					// appended after it, just with no value following.
					if(this.fieldValues.get(name) != null) {
						if(this.fieldValues.get(name).trim().length() > 0) {
							// The untrimmed value is encoded, so surrounding spaces survive as '+'
							// under URLEncoder's rules.
							query.append(URLEncoder.encode(this.fieldValues.get(name), this.getCharset()));
						}
					}
					continue;
				} catch (UnsupportedEncodingException e) {
					// On an unsupported charset, whatever of this pair was already appended stays,
					// and the loop moves on to the next name.
					continue;
				}
			}

			return query.toString();
		}
	}

	public String toPostString() {
		return this.toGetString();
	}

	public String toString() {
		long key = SEED ^ 0x1495d82bcbdfL;
		return HttpClient.v(decrypt(21822, 0x545aadee8ee4969cL ^ key)) + this.getURI() + HttpResponse.v(decrypt(26409, 0x38e114024a5da48aL ^ key)) + this.fieldValues.toString();
	}

	private static UnsupportedEncodingException passThrough(UnsupportedEncodingException exception) {
		return exception;
	}

	/**
	 * Decodes one-, two- and three-byte UTF-8 sequences: bytes below 0xC0 are copied as chars, C3
	 * A9 gives (3<<6)|0x29 = 0xE9, and a three-byte lead without two following bytes is dropped.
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
			// The slot mixes both arguments, so each caller's constant pair picks one ENCODED
			// entry, deciphered once and then served from CACHE.
			int slot = index ^ (int)(key & 32767L) ^ 11496;
			if(CACHE[slot] == null) {
				Object[] ciphers;
				try {
					// One cipher set per thread
					long threadId = Thread.currentThread().getId();
					ciphers = (Object[])CIPHERS.get(Long.valueOf(threadId));
					// A thread's cipher set is built on its first call and reused afterwards,
					// since Cipher.init rewrites the instance's state.
					if(ciphers == null) {
						ciphers = new Object[3];
						ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						ciphers[1] = SecretKeyFactory.getInstance("DES");
						ciphers[2] = new IvParameterSpec(new byte[8]);
						CIPHERS.put(Long.valueOf(threadId), ciphers);
					}
				} catch (Exception e) {
					throw new RuntimeException("calvedor/net/sf/corn/httpclient/HttpForm", e);
				}

				byte[] keyBytes = new byte[8];
				keyBytes[0] = (byte)((int)(key >>> 56));

				for(int i = 1; i < 8; ++i) {
					keyBytes[i] = (byte)((int)(key << 8 * i >>> 56));
				}

				DESKeySpec spec = new DESKeySpec(keyBytes);
				SecretKey secretKey = ((SecretKeyFactory)ciphers[1]).generateSecret(spec);
				((Cipher)ciphers[0]).init(2, secretKey, (IvParameterSpec)ciphers[2]);
				// ISO-8859-1 maps each char 0–255 to one byte, turning the stored string back into
				// ciphertext bytes unchanged.
				byte[] encrypted = ENCODED[slot].getBytes("ISO-8859-1");
				CACHE[slot] = decodeUtf8(((Cipher)ciphers[0]).doFinal(encrypted));
			}

			return CACHE[slot];
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * The cast is unchecked and erased, so any Throwable, checked or not, leaves without a throws
	 * clause; the RuntimeException return type lets callers write throw sneakyThrow(t), and the
	 * method never returns.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
