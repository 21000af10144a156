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

import me.quanebex.matrix.BitKey;

public class HttpResponse {
	private String message;
	private Map<String, List<String>> headerFields = null;
	private boolean error;
	private int code;
	private List<HttpCookie> cookies;
	private String data;

	/**
	 * The getter for the message info
	 * 
	 * @return Message from server
	 */
	public String getMessage() {
		return message;
	}

	public Map<String, List<String>> getHeaderFields() {
		return headerFields;
	}

	/**
	 * The getter for the data of this page
	 * 
	 * @return Data from server
	 */
	public String getData() {
		return data;
	}

	/**
	 * The getter for the code of this page
	 * 
	 * @return The code of the page
	 */
	public int getCode() {
		return code;
	}

	/**
	 * The getter for error generated.
	 * 
	 * @return True if error generated
	 */
	public boolean hasError() {
		return error;
	}

	/**
	 * The constructor for a full mode.
	 * 
	 * @param code
	 *            HTTP status code
	 * @param data
	 *            Received data from HTTP server.
	 * @param message
	 *            A HTTP status message
	 * @param cookies
	 *            List of Cookies if sended
	 */
	public HttpResponse(int code, String data, String message, List<HttpCookie> cookies,
			Map<String, List<String>> headerFields) {
		error = false;
		this.code = code;
		this.data = data;
		this.message = message;
		this.cookies = cookies;
		this.headerFields = headerFields;
	}

	/**
	 * The getter for cookies
	 * 
	 * @return List of cookies
	 */
	public List<HttpCookie> getCookies() {
		return cookies;
	}

	/**
	 * The constructor for a mode with error.
	 * 
	 * @param error
	 *            True if an error occurred.
	 * @param code
	 *            HTTP status code
	 * @param data
	 *            Received data from HTTP server.
	 * @param message
	 *            A HTTP status message
	 * @param cookies
	 *            List of Cookies if sended
	 */
	public HttpResponse(boolean error, int code, String data, String message, List<HttpCookie> cookies,
			Map<String, List<String>> headerFields) {
		super();
		this.error = error;
		this.code = code;
		this.data = data;
		this.message = message;
		this.cookies = cookies;
		this.headerFields = headerFields;
	}

	/**
	 * Converts a HttpResponse to string
	 */
	public String toString() {
		long seed = seedKey ^ 0x107195E06FE8L;
		return HttpClient.decodeString(decryptString(9298, 0x1C93996BBE862093L ^ seed)) + error
				+ xorDecode(decryptString(5662, 0x3258BCC7D96192DDL ^ seed)) + code
				+ HttpClient.decodeString(decryptString(176, 0x763ABE6D4C378472L ^ seed)) + message
				+ xorDecode(decryptString(2153, 0x7F4B7AB75E3B8CA9L ^ seed)) + data;
	}

	private static int guard = 0;

	public static void setGuard(int value) {
		guard = value;
	}

	public static int getGuard() {
		return guard;
	}

	static {
		setGuard(0);
	}

	public static int checkGuard() {
		if (getGuard() == 0)
			return 104;
		else
			return 0;
	}

	private static final long seedKey = BitKey.createWith(405782806853832443L, 2543349791693383461L, null)
			.advance(279576913335100L);
	private static final String[] decryptedStrings;
	private static final String[] decryptCache = new String[4];
	private static final Map threadCiphers = new HashMap(13);

	static {
		try {
			long seed = seedKey ^ 0x2F8EB8EAE7EDL;
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] kb = new byte[8];
			kb[0] = (byte) (seed >>> 56);
			for (int i = 1; i < 8; i++) {
				kb[i] = (byte) (seed << (i * 8) >>> 56);
			}
			cipher.init(2, keyFactory.generateSecret(new DESKeySpec(kb)), new IvParameterSpec(new byte[8]));
			String[] strings = new String[4];
			int count = 0;
			String packed = "";
			int length = "".length();
			char chunkLength = '\u0010';
			int pos = -1;
			boolean secondPart = false;
			// each chunk is prefixed by the length of the next one
			while (true) {
				pos++;
				String chunk = packed.substring(pos, pos + chunkLength);
				strings[count++] = decodeUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
				if ((pos += chunkLength) < length) {
					chunkLength = packed.charAt(pos);
					continue;
				}
				if (secondPart)
					break;
				// continue with the second packed block
				packed = "";
				length = "".length();
				chunkLength = ' ';
				pos = -1;
				secondPart = true;
			}
			decryptedStrings = strings;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	private static RuntimeException asRuntime(RuntimeException ex) {
		return ex;
	}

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
		int key = (int) (0x7fff & seed);
		enc ^= key ^ 0x6dd6;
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
				throw new RuntimeException("calvedor/net/sf/corn/httpclient/HttpResponse", e);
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
			decryptCache[enc] = dec;
		}

		return dec;
	}

	public static String xorDecode(String ss) {
		char[] cc = ss.toCharArray();
		int len = cc.length;
		// the key alternates between 75 and 45, starting at the last character
		int key = 75;
		for (int i = len - 1; i >= 0; i--) {
			cc[i] ^= key;
			key = key == 75 ? 45 : 75;
		}
		return new String(cc);
	}

	// rethrows any throwable unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
