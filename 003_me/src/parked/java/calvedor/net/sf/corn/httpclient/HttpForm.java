/*
 * Collects form fields in the order they are added and turns them into one URL-encoded string,
 * which is sent as the query for GET and as the body for POST through the inherited sendData.
 * fieldNames keeps every put, duplicates included, while fieldValues keeps only the last value per
 * name. toString builds its text from DES ciphertext that the static initializer loads into a
 * table and that decryptString decrypts once on first use and caches.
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

import me.quanebex.matrix.BitKeyedNode;

/** 构造 HTTP 数据包装类。
 *
 */
public class HttpForm extends HttpClient {
	/**
	 * Insertion order of names; a name put twice is listed twice and so is emitted twice by
	 * toGetString.
	 */
	private List<String> fieldNames;

	/**
	 * Holds the last value per name; a later put for the same name replaces the earlier value.
	 */
	private Map<String, String> fieldValues = new HashMap<String, String>();

	/** 得到 application/x-www-form-urlencoded 格式（POST 方式）发送数据的字符串。
	 *
	 * @return application/x-www-form-urlencoded 格式（POST 方式）发送数据的字符串。
	 */
	public String toPostString() {
		// The POST body is exactly the GET string, so any change to toGetString changes both
		// requests.
		return toGetString();
	}

	/** 设置字段值（覆盖同名字段的字段值）。
	 *
	 * @param fieldName 字段名。
	 * @param fieldValue 字段值。
	 */
	public void putFieldValue(String fieldName, String fieldValue) {
		fieldValues.put(fieldName, fieldValue);
		// The name is appended even when it already exists, e.g. putting a=1 then a=2 gives
		// fieldNames [a, a] and toGetString returns "a=2&a=2".
		fieldNames.add(fieldName);
	}

	/**发送 HTTP GET 请求。
	 *
	 * @return HTTP 应答。
	 *
	 * @throws IOException 若发送 HTTP 请求及接收 HTTP 应答时发生网络异常。
	 */
	public HttpResponse doGet() throws IOException {
		return sendData(HTTP_METHOD.GET, toGetString());
	}

	/**发送 HTTP POST 请求。
	 *
	 * @return HTTP 应答。
	 *
	 * @throws IOException 若发送 HTTP 请求及接收 HTTP 应答时发生网络异常。
	 */
	public HttpResponse doPost() throws IOException {
		return sendData(HTTP_METHOD.POST, toPostString());
	}

	/** 得到 HTTP GET 方式发送数据的字符串（如：Key1=Value1&Key1=Value2）。
	 *
	 * @return HTTP GET 方式发送数据的字符串。
	 */
	public String toGetString() {
		// Read once per call; when it is non-null the loop returns the first field name on its
		// own, and with no fields the empty builder text is returned.
		String flowFlag = HttpClient.getFlowFlag();

		// Suppresses the "&" before the first pair only.
		boolean first = true;

		StringBuilder queryStringBuilder = new StringBuilder();

		Iterator it = fieldNames.iterator();

		while (it.hasNext()) {
			String fieldName = (String) it.next();

			// 控制标志非空时直接返回当前字段名。
			if (flowFlag != null) {
				return fieldName;
			}

			try {
				if (!first) {
					queryStringBuilder.append("&");
				} else {
					first = false;
				}

				// If getCharset() names an unsupported charset, the exception is caught below and
				// ignored, and the loop goes on with the next field.
				queryStringBuilder.append(URLEncoder.encode(fieldName, getCharset()));
				queryStringBuilder.append("=");

				// Null, empty or all-whitespace values give "name=" with nothing after; other
				// values are encoded untrimmed, so " x" becomes "+x".
				if (fieldValues.get(fieldName) != null && fieldValues.get(fieldName).trim().length() > 0) {
					queryStringBuilder.append(URLEncoder.encode(fieldValues.get(fieldName), getCharset()));
				}
			} catch (UnsupportedEncodingException e) {
			}
		}

		// Example: a="1 2" and b=null give "a=1+2&b=".
		return queryStringBuilder.toString();
	}

	/** 构造 HTTP 数据包装类。
	 *
	 * @param uri HTTP 请求 URI。
	 */
	public HttpForm(URI uri) {
		super(uri);

		// Created after super(uri); fieldValues is already set by its field initializer.
		fieldNames = new ArrayList<String>();
	}

	/**返回表示 HTTP 请求数据的字符串。
	 *
	 * @return 表示 HTTP 请求数据体的字符串。
	 */
	@Override
	public String toString() {
		// Each decryptString call XORs its own constant with this key to get both the DES key and
		// the table slot.
		long key = seedKey ^ 0x47f84da3c747L;
		// Output is a decrypted prefix, the URI, a decrypted separator, then fieldValues in
		// HashMap order with last values only.
		return new StringBuilder().insert(0, decryptString(24061, 0x39477d3562cdcb9dL ^ key)).append(getURI())
				.append(decryptString(20692, 0x30acda0b39c6c6b5L ^ key)).append(fieldValues.toString()).toString();
	}

	/**清除所有字段（包括字段名以及字段值）。
	 *
	 */
	public void clearFieldValues() {
		// Both collections are cleared together so names and values stay in step.
		fieldValues.clear();
		fieldNames.clear();
	}

	/**
	 * Computed once at class initialization; every key in this class is derived from it by XOR.
	 */
	private static final long seedKey = BitKeyedNode.obtain(-5074747205883802759L, -3679799676888472086L, null).mix(216821713880645L);
	/**
	 * Ciphertext held as ISO-8859-1 characters, one slot per string.
	 */
	private static final String encryptedStrings[];
	/**
	 * Plaintext cache indexed like encryptedStrings; a slot stays null until its first decryption.
	 */
	private static final String decryptedStrings[];
	static {
		try {
			long decryptKey = seedKey ^ 0x3A8B10E04706L;
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
			byte[] encryptKeyBytes = new byte[8];

			// Key bytes are big-endian, e.g. 0x0102030405060708 gives bytes 01 through 08.
			encryptKeyBytes[0] = (byte)(decryptKey >>> 56);

			for (int i = 1; i < 8; i++) {
				encryptKeyBytes[i] = (byte)((decryptKey << (i * 8)) >>> 56);
			}

			DESKeySpec desKeySpec = new DESKeySpec(encryptKeyBytes);

			SecretKey secretKey = secretKeyFactory.generateSecret(desKeySpec);

			// A zero IV is used, so CBC decryption depends only on the key.
			cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[8]));

			String strings[] = new String[2];

			int i = 0;

			// 打包字符串由若干段组成，每段长度记录在前一段之后的字符中。
			String packed = "";
			int packedLength = "".length();
			char chunkLength = '\u0010';
			// Starting at -1 means the first increment lands on 0; later increments skip the
			// length character read at the end of the previous pass.
			int position = -1;

			while (true) {
				position++;

				// ISO-8859-1 maps each char 0-255 to one byte, so the ciphertext bytes come back
				// unchanged.
				strings[i++] = decodeBytes(cipher.doFinal(packed.substring(position, position + chunkLength).getBytes("ISO-8859-1"))).intern();

				if ((position += chunkLength) >= packedLength) {
					break;
				}

				chunkLength = packed.charAt(position);
			}

			encryptedStrings = strings;
			decryptedStrings = new String[2];
		} catch (Throwable t) {
			// Any failure aborts class initialization, so no method of this class can then run.
			throw sneakyThrow(t);
		}
	}

	/**
	 * One Cipher, key factory and zero IV per thread id, reused on later calls from the same
	 * thread.
	 */
	private static final Map threadCiphers = new HashMap(1 * 13);

	// 按需解密并缓存字符串，密钥由参数 key 派生。
	private static String decryptString(int index, long key) {
		try {
			// The resulting slot must fall inside the two-entry table; otherwise the index
			// exception is rethrown through sneakyThrow.
			int id = (index ^ (int)(key & 0x7FFF) ^ 0x106D);

			// Decryption happens only on the first request for a slot; later calls return the
			// cached string.
			if (decryptedStrings[id] == null) {
				Object cipher[] = null;

				try {
					Long threadId = new Long(Thread.currentThread().getId());

					cipher = (Object[])threadCiphers.get(threadId);

					if (cipher == null) {
						cipher = new Object[] { Cipher.getInstance("DES/CBC/PKCS5Padding"), SecretKeyFactory.getInstance("DES"), new IvParameterSpec(new byte[8]) };

						threadCiphers.put(threadId, cipher);
					}
				} catch (Exception e) {
					throw new RuntimeException("calvedor/net/sf/corn/httpclient/HttpForm", e);
				}

				byte[] encryptKeyBytes = new byte[8];

				encryptKeyBytes[0] = (byte)(key >>> 56);

				for (int keyIndex = 1; keyIndex < 8; keyIndex++) {
					encryptKeyBytes[keyIndex] = (byte)((key << (keyIndex * 8)) >>> 56);
				}

				DESKeySpec desKeySpec = new DESKeySpec(encryptKeyBytes);

				SecretKey secretKey = ((SecretKeyFactory)cipher[1]).generateSecret(desKeySpec);

				((Cipher)cipher[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec)cipher[2]);

				// Same ISO-8859-1 round trip as in the static initializer.
				byte[] bytes = encryptedStrings[id].getBytes("ISO-8859-1");

				decryptedStrings[id] = decodeBytes(((Cipher)cipher[0]).doFinal(bytes));
			}

			return decryptedStrings[id];
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	// 按 UTF-8 规则把字节解码为字符串。
	private static String decodeBytes(byte[] bytes) {
		int count = 0;
		int length;
		char[] chars = new char[length = bytes.length];
		for (int index = 0; index < length; index++) {
			int value;
			// Bytes below 192 become one char each, so 0x80-0xBF pass through as Latin-1
			// characters.
			if ((value = 0xff & bytes[index]) < 192) {
				chars[count++] = (char) value;
			} else if (value < 224) {
				char high = (char) ((char) (value & 0x1f) << 6);
				index++;
				// Example: 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
				char combined = (char) (high | (char) (bytes[index] & 0x3f));
				chars[count++] = combined;
			} else if (index < length - 2) {
				char high = (char) ((char) (value & 0xf) << 12);
				index++;
				char middle = (char) (high | (char) (bytes[index] & 0x3f) << 6);
				index++;
				char combined = (char) (middle | (char) (bytes[index] & 0x3f));
				chars[count++] = combined;
			}
		}
		// count never exceeds the byte count, so the char array is large enough.
		return new String(chars, 0, count);
	}

	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is erased, so the original Throwable is thrown unchanged even when it is
		// checked; callers write "throw sneakyThrow(t)" so the compiler sees the block end.
		throw (T) thrown;
	}
}
