/*
 * Builds URL-encoded form data from name and value fields and sends it through the inherited
 * sendData, as POST or as GET. putFieldValue records each value in a map and each name in an
 * ordered list. toGetString walks that list to build the payload, and toPostString and doPost
 * reuse it. Class initialisation decrypts a small string table with DES in CBC mode, and
 * decryptString decodes entries of it on demand for toString.
 */
package calvedor.net.sf.corn.httpclient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import me.quanebex.matrix.BitKey;

public class HttpForm extends HttpClient {
	/**
	 * Holds the latest value for each name; putting a name again overwrites its earlier value.
	 */
	private Map<String, String> fieldValues = new HashMap<String, String>();
	/**
	 * Keeps names in call order; a repeated name is listed again, so it appears twice in the
	 * payload, both times with the latest value.
	 */
	private List<String> fieldNames = new ArrayList<String>();

	/**
	 * Base of every key seed in this class; each use XORs it with its own constant.
	 */
	private static final long seedKey = BitKey.createWith(-7450201491876478885L, 861255561747992893L, null)
			.advance(233132727756230L);
	private static final String[] decryptedStrings;
	/**
	 * One slot per table entry; a slot stays null until decryptString first fills it.
	 */
	private static final String[] decryptCache = new String[2];
	/**
	 * Maps each thread id to that thread's Cipher, key factory and IV, so threads do not share a
	 * Cipher between init and doFinal.
	 */
	private static final Map threadCiphers = new HashMap(13);

	static {
		try {
			long seed = seedKey ^ 0x2DC3FCD060C7L;
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			// Spreads the seed into eight big-endian key bytes; e.g. seed 0x0102030405060708 gives
			// bytes 01 02 03 04 05 06 07 08.
			byte[] kb = new byte[8];
			kb[0] = (byte) (seed >>> 56);
			for (int i = 1; i < 8; i++) {
				kb[i] = (byte) (seed << (i * 8) >>> 56);
			}
			// Mode 2 is Cipher.DECRYPT_MODE.
			cipher.init(2, keyFactory.generateSecret(new DESKeySpec(kb)), new IvParameterSpec(new byte[8]));
			String[] strings = new String[2];
			int count = 0;
			String packed = "";
			int length = "".length();
			char chunkLength = '\u0010';
			int pos = -1;
			// each chunk is prefixed by the length of the next one
			while (true) {
				pos++;
				String chunk = packed.substring(pos, pos + chunkLength);
				// ISO-8859-1 maps each char to one byte, and intern lets equal results share one
				// String.
				strings[count++] = decodeUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
				if ((pos += chunkLength) >= length) {
					break;
				}
				chunkLength = packed.charAt(pos);
			}
			decryptedStrings = strings;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public void clearFieldValues() {
		// Names and values are cleared together so the list and map stay in step.
		this.fieldValues.clear();
		this.fieldNames.clear();
	}

	public String toString() {
		long seed = seedKey ^ 0x7163DFD66C75L;
		// Each fixed piece is decrypted by table index, passed through HttpResponse.xorDecode, and
		// joined with the URI and the field map.
		return HttpResponse.xorDecode(decryptString(30191, 0x71CC8A46DC91FD73L ^ seed)) + this.getURI()
				+ HttpResponse.xorDecode(decryptString(16252, 0x4A1F6138C8ADB7E1L ^ seed))
				+ this.fieldValues.toString();
	}

	/**
	 * Sets the field with name and value to the sended HTTP POST
	 */
	public void putFieldValue(String name, String value) {
		this.fieldValues.put(name, value);
		this.fieldNames.add(name);
	}

	/**
	 * Creates an instance of HttpForm with target URI for sending HTTP POST
	 * with fields
	 */
	public HttpForm(URI uri) {
		super(uri);
	}

	/**
	 * Sends HTTP POST
	 */
	public HttpResponse doPost() throws IOException {
		return this.sendData(HTTP_METHOD.POST, toPostString());
	}

	/**
	 * Returns the POST data which can be sended via HTTP POST
	 */
	public String toPostString() {
		// POST sends the same encoded payload that GET uses.
		return toGetString();
	}

	/**
	 * Returns the GET data built from the form fields
	 */
	public String toGetString() {
		StringBuilder sb = new StringBuilder();
		// The guard is read once, so a change during the loop does not affect this call.
		int guard = HttpResponse.getGuard();
		boolean first = true;
		for (String fieldName : fieldNames) {
			// a non-zero guard returns the first field name as is
			if (guard != 0)
				return fieldName;
			try {
				if (first)
					first = false;
				else
					sb.append(HttpResponse.xorDecode(""));
				// An unsupported charset is swallowed by the empty catch, which can leave a field
				// partly appended.
				sb.append(URLEncoder.encode(fieldName, getCharset()));
				sb.append(HttpResponse.xorDecode(""));
				Object value = fieldValues.get(fieldName);
				// A null or whitespace-only value leaves the name and the text after it with no
				// value.
				if (value != null && ((String) value).trim().length() > 0)
					sb.append(URLEncoder.encode(fieldValues.get(fieldName), getCharset()));
			} catch (UnsupportedEncodingException ex) {
			}
		}
		return sb.toString();
	}

	/**
	 * Sends HTTP GET, where the data is encoded to GET
	 */
	public HttpResponse doGet() throws IOException {
		return this.sendData(HTTP_METHOD.GET, toGetString());
	}

	/**
	 * Decodes one-, two- and three-byte UTF-8 sequences; bytes below 192 pass through. E.g. C3 A9
	 * gives (0x03<<6)|0x29 = 0xE9.
	 */
	private static String decodeUtf8(byte[] b) {
		char c[] = new char[b.length];
		int oi = 0;
		for (int i = 0; i < b.length; i++) {
			int c0 = 0x00FF & b[i];
			if (c0 < 192)
				c[oi++] = (char) c0;
			else if (c0 < 224)
				c[oi++] = (char) ((char) ((char) (c0 & 0x1f) << 6) | (char) (b[++i] & 0x3f));
			else if (i < b.length - 2)
				c[oi++] = (char) ((char) ((char) (c0 & 0x0f) << 12) | (char) ((b[++i] & 0x3f) << 6)
						| (char) (b[++i] & 0x3f));
		}
		return new String(c, 0, oi);
	}

	private static String decryptString(int enc, long seed) {
		// The low 15 bits of the seed pick the table index, and the full seed gives the DES key
		// for that entry.
		int key = (int) (0x7fff & seed);
		enc ^= key ^ 0x79a7;
		String dec = decryptCache[enc];
		if (dec == null) {
			Object cach[];

			try {
				Long l = Thread.currentThread().getId();
				cach = (Object[]) threadCiphers.get(l);
				if (cach == null) {
					cach = new Object[3];
					Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
					SecretKeyFactory s = SecretKeyFactory.getInstance("DES");
					cach[0] = c;
					cach[1] = s;
					cach[2] = new IvParameterSpec(new byte[8]);
					threadCiphers.put(l, cach);
				}
			} catch (Exception e) {
				throw new RuntimeException("calvedor/net/sf/corn/httpclient/HttpForm", e);
			}

			byte[] kb = new byte[8];
			kb[0] = (byte) (seed >>> 56);
			for (int i = 1; i < 8; i++) {
				kb[i] = (byte) (seed << (i * 8) >>> 56);
			}
			try {
				DESKeySpec keySpec = new DESKeySpec(kb);
				SecretKey key2 = ((SecretKeyFactory) cach[1]).generateSecret(keySpec);
				((Cipher) cach[0]).init(2, key2, (IvParameterSpec) cach[2]);
				byte[] b = decryptedStrings[enc].getBytes("ISO-8859-1");
				dec = decodeUtf8(((Cipher) cach[0]).doFinal(b));
			} catch (Exception e) {
				throw sneakyThrow(e);
			}
			// Only a successful result is cached; a failure rethrows and leaves the slot null.
			decryptCache[enc] = dec;
		}

		return dec;
	}

	// rethrows any throwable unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
