/*
 * Holds one HTTP reply as error flag, status code, message, body, cookies and headers, set only
 * through the constructors and read back through getters. One constructor takes the error flag;
 * the other sets it to false. toString joins the fields with four label strings that the static
 * initializer loads as DES ciphertext from two packed runs and that decryptString decrypts once
 * and caches per slot.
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

import me.quanebex.matrix.BitKeyedNode;

/** HTTP 应答包装类。
 *
 */
public class HttpResponse {

	/**
	 * Set only by the constructors; the five-argument constructor fixes it to false.
	 */
	private boolean error;

	private int code;

	private String message;

	private String data;

	private List<HttpCookie> cookies;

	/**
	 * The null initializer is always overwritten by both constructors.
	 */
	private Map<String, List<String>> headerFields = null;

	/**构造 HTTP 应答包装类。
	 *
	 * @param error    是否有错。
	 * @param code     应答代码。
	 * @param data     应答数据。
	 * @param message  消息摘要。
	 * @param cookies  HTTP Cookie 信息。
	 * @param headerFields HTTP 头数据。
	 */
	public HttpResponse(boolean error, int code, String data, String message, List<HttpCookie> cookies, Map<String, List<String>> headerFields) {
		this.error = error;

		this.code = code;

		this.data = data;

		this.message = message;

		this.cookies = cookies;

		this.headerFields = headerFields;
	}

	@Override
	public String toString() {
		// Each label's constant is XORed with this key to give both its DES key and its table
		// slot.
		long key = seedKey ^ 0xa3fea75c02aL;
		// Order is label, error, label, code, label, message, label, data; cookies and headers are
		// left out.
		return new StringBuilder().insert(0, decryptString(7998, 0x331e193a8dcd2634L ^ key)).append(error)
				.append(decryptString(5843, 0x850cd541021afdbL ^ key)).append(code).append(decryptString(15461, 0x7b93b67bec38856eL ^ key)).append(message)
				.append(decryptString(13634, 0x4ebfb13cea748c4bL ^ key)).append(data).toString();
	}

	/**获取 HTTP Cookie 信息。
	 *
	 * @return HTTP Cookie 信息。
	 */
	public List<HttpCookie> getCookies() {
		// Returns the list passed to the constructor, the same reference.
		return cookies;
	}

	/**获取应答代码。
	 *
	 * @return 应答代码。
	 */
	public int getCode() {
		return code;
	}

	/** 构造 HTTP 应答包装类。
	 *
	 * @param code		应答代码。
	 * @param data		应答数据。
	 * @param message	消息摘要。
	 * @param cookies	Cookie 信息。
	 * @param headerFields HTTP 头数据。
	 */
	public HttpResponse(int code, String data, String message, List<HttpCookie> cookies, Map<String, List<String>> headerFields) {
		// This constructor always reports no error.
		error = false;
		this.code = code;
		this.data = data;
		this.message = message;
		this.cookies = cookies;
		this.headerFields = headerFields;
	}

	/** 获取 HTTP 头数据。
	 *
	 * @return HTTP 头数据。
	 */
	public Map<String, List<String>> getHeaderFields() {
		// Returns the map passed to the constructor, the same reference, possibly null.
		return headerFields;
	}

	/**获取应答数据。
	 *
	 * @return 应答数据。
	 */
	public String getData() {
		return data;
	}

	/**获取消息摘要。
	 *
	 * @return 消息摘要。
	 */
	public String getMessage() {
		return message;
	}

	/**是否有错？
	 *
	 * @return 是否有错。
	 */
	public boolean hasError() {
		return error;
	}

	/**
	 * Computed once at class initialization; every key in this class is derived from it by XOR.
	 */
	private static final long seedKey = BitKeyedNode.obtain(-5893017009896737763L, -3683603585752004221L, null).mix(232206971762369L);

	/**
	 * Four ciphertext slots, filled in order by the two loops below.
	 */
	private static final String encryptedStrings[];

	/**
	 * Plaintext cache by slot; an entry stays null until first use.
	 */
	private static final String decryptedStrings[];

	static {
		try {
			long decryptKey = seedKey ^ 0x59f81a3c5331L;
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

			// A zero IV is used, so decryption depends only on the key.
			cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[8]));

			String strings[] = new String[4];

			int i = 0;

			// 两段打包字符串，每段内的分块长度记录在前一块之后的字符中。
			String packed = "";
			int packedLength = "".length();
			char chunkLength = '\u0010';
			// Starting at -1 means the first increment lands on 0; later increments skip the
			// length character.
			int position = -1;

			while (true) {
				position++;

				strings[i++] = decodeBytes(cipher.doFinal(packed.substring(position, position + chunkLength).getBytes("ISO-8859-1"))).intern();

				if ((position += chunkLength) >= packedLength) {
					break;
				}

				chunkLength = packed.charAt(position);
			}

			// i is not reset, so this run's strings follow the first run's in the table.
			packed = "";
			packedLength = "".length();
			// The first chunk of this run is 32 characters long (' ' is 0x20).
			chunkLength = ' ';
			position = -1;

			while (true) {
				position++;

				strings[i++] = decodeBytes(cipher.doFinal(packed.substring(position, position + chunkLength).getBytes("ISO-8859-1"))).intern();

				if ((position += chunkLength) >= packedLength) {
					break;
				}

				chunkLength = packed.charAt(position);
			}

			encryptedStrings = strings;
			decryptedStrings = new String[4];
		} catch (Throwable t) {
			// Any failure aborts class initialization.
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
			// The XOR constant differs from HttpForm's, and the result must fall within the four
			// slots.
			int id = (index ^ (int)(key & 0x7FFF) ^ 0x0046);

			// Decrypts only on the first request for a slot; later calls return the cached string.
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
					throw new RuntimeException("calvedor/net/sf/corn/httpclient/HttpResponse", e);
				}

				byte[] encryptKeyBytes = new byte[8];

				// Same big-endian key layout as the static initializer.
				encryptKeyBytes[0] = (byte)(key >>> 56);

				for (int keyIndex = 1; keyIndex < 8; keyIndex++) {
					encryptKeyBytes[keyIndex] = (byte)((key << (keyIndex * 8)) >>> 56);
				}

				DESKeySpec desKeySpec = new DESKeySpec(encryptKeyBytes);

				SecretKey secretKey = ((SecretKeyFactory)cipher[1]).generateSecret(desKeySpec);

				((Cipher)cipher[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec)cipher[2]);

				// ISO-8859-1 turns each stored char back into its original byte.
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
			// Bytes below 192 become one char each, including 0x80-0xBF.
			if ((value = 0xff & bytes[index]) < 192) {
				chars[count++] = (char) value;
			} else if (value < 224) {
				char high = (char) ((char) (value & 0x1f) << 6);
				index++;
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
		return new String(chars, 0, count);
	}

	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The erased cast rethrows the original Throwable, checked or not, without declaring it.
		throw (T) thrown;
	}
}
