/*
 * Holds the result of one HTTP exchange: an error flag, the status code, the response body, an
 * error message, the cookies and the header map, all set once by a constructor and only read
 * afterwards. One constructor takes the error flag, and the other always records no error.
 * toString joins the error flag, code, message and body with labels taken from a four-entry
 * DES-encrypted string table. The static initializer decrypts the packed ciphertext into that
 * table, and decrypt decrypts an entry lazily the first time it is asked for and then returns the
 * cached plaintext.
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

import me.quanebex.matrix.ae;

/**
 * Result of HTTP client operations
 */
public class 
HttpResponse {
    /**
     * error flag
     */
    private boolean error;
    /**
     * error message
     */
    private String message;
    /**
     * HTTP status code
     */
    private int code;
    /**
     * Data, recieved from HTTP server
     */
    private String data;
    /**
     * Cookies, received from server.
     */
    private List<HttpCookie> cookies;

    /**
     * HTTP Headers from connection, as received from server.
     */
    private Map<String, List<String>> headerFields = null;

    /**
     * Key material for the encrypted string table.
     */
    private static final long KEY = ae.a(8861874825202897465L, 4663982294323951635L, null).a(83824281680567L);
    /**
     * Ciphertext per entry, one char per byte, loaded during class initialization.
     */
    private static final String[] ENCRYPTED_STRINGS;
    /**
     * Lazily filled plaintext, same size and index as ENCRYPTED_STRINGS.
     */
    private static final String[] DECRYPTED_STRINGS;
    /**
     * Per-thread cipher objects used for lazy string decryption.
     */
    private static final Map CIPHER_CACHE = new HashMap<>(13);

    static {
        // An exception from any step propagates as thrown and aborts class initialization.
        try {
            // The seed decides the DES key; its 8 bytes are taken most significant first.
            long seed = KEY ^ 0x441771f21ef0L;
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (seed >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (seed << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Room for four entries, which the two packed segments share.
            String[] encrypted = new String[4];
            int count = 0;
            String packed = "";
            int packedLength = packed.length();
            // The first chunk of the first segment is 32 chars long (the space char's value);
            // later lengths are read from the packed text.
            char chunkLength = ' ';
            int pos = -1;
            // two packed segments are read one after the other
            outer:
            while (true) {
                pos++;
                String chunk = packed.substring(pos, pos + chunkLength);
                int segment = -1;
                while (true) {
                    String decoded = decode(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    switch (segment) {
                        case 0:
                            encrypted[count++] = decoded;
                            if ((pos += chunkLength) < packedLength) {
                                chunkLength = packed.charAt(pos);
                                break;
                            }
                            // When the second segment runs out, loading stops.
                            break outer;
                        default:
                            // In the first segment, each chunk either leads to the next one via
                            // the outer loop or, at the end, switches to the second segment.
                            encrypted[count++] = decoded;
                            if ((pos += chunkLength) < packedLength) {
                                chunkLength = packed.charAt(pos);
                                continue outer;
                            }
                            // Resetting packed, its length, the chunk length and pos starts the
                            // second segment from its beginning.
                            packed = "";
                            packedLength = packed.length();
                            chunkLength = '\u0010';
                            pos = -1;
                            break;
                    }
                    // The first chunk of the second segment is read here and then decrypted by the
                    // inner loop in its case 0.
                    pos++;
                    chunk = packed.substring(pos, pos + chunkLength);
                    segment = 0;
                }
            }
            ENCRYPTED_STRINGS = encrypted;
            // Entries start as null and are decrypted only when toString needs them.
            DECRYPTED_STRINGS = new String[4];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Constructor.
     * @param error Error flag
     * @param code HTTP status code
     * @param data Data, recieved from HTTP server
     * @param message error message, if present
     * @param cookies Cookies, received from server.
     * @param headerFields Headers from connection.
     */
    public HttpResponse(boolean error, int code, String data, String message,
                        List<HttpCookie> cookies, Map<String, List<String>> headerFields) {
        // Cookies and headers are stored as the same references passed in, with no copy made here.
        this.error = error;
        this.code = code;
        this.data = data;
        this.message = message;
        this.cookies = cookies;
        this.headerFields = headerFields;
    }

    /**
     * Constructor for a response without error.
     * @param code HTTP status code
     * @param data Data, recieved from HTTP server
     * @param message error message, if present
     * @param cookies Cookies, received from server.
     * @param headerFields Headers from connection.
     */
    public HttpResponse(int code, String data, String message, List<HttpCookie> cookies, Map<String, List<String>> headerFields) {
        // Same as the full constructor with error set to false.
        error = false;
        this.code = code;
        this.data = data;
        this.message = message;
        this.cookies = cookies;
        this.headerFields = headerFields;
    }

    /**
     * Error flag
     */
    public boolean hasError() {
        return error;
    }

    /**
     * HTTP status code
     */
    public int getCode() {
        return code;
    }

    /**
     * Returns data recevied from server.
     */
    public String getData() {
        return data;
    }

    /**
     * Returns cookies, received from server.
     */
    public List<HttpCookie> getCookies() {
        return cookies;
    }

    /**
     * Returns the header map given to the constructor, which may be null.
     */
    public Map<String, List<String>> getHeaderFields() {
        return headerFields;
    }

    /**
     * Returns error message.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Returns dumped class fields data.
     */
    @Override
    public String toString() {
        // The four labels come from decrypt, each keyed by XOR with this derived key.
        long key = KEY ^ 0x73cde939b10fL;
        return  decrypt(32725, 0x7697c852fcace334L ^ key) + error +
                decrypt(13295, 0x63248a315794af0cL ^ key) + code +
                decrypt(23616, 0x31103b008444c0a0L ^ key) + message +
                decrypt(20654, 0x45c283e8ecc94c4cL ^ key) + data;
    }

    /**
     * Decodes the modified UTF-8 bytes produced by the string decryption.
     */
    private static String decode(byte[] bytes) {
        // Turns decrypted bytes back into chars: bytes under 192 stand alone, 192–223 join the
        // next byte, and 224 and up join the next two if they exist.
        int count = 0;
        int length;
        char[] chars = new char[length = bytes.length];
        for (int i = 0; i < length; i++) {
            int value;
            if ((value = 0xff & bytes[i]) < 192) {
                chars[count++] = (char) value;
            } else if (value < 224) {
                char high = (char) ((char) (value & 0x1f) << 6);
                i++;
                char combined = (char) (high | (char) (bytes[i] & 0x3f));
                chars[count++] = combined;
            } else if (i < length - 2) {
                char high = (char) ((char) (value & 0xf) << 12);
                i++;
                char middle = (char) (high | (char) (bytes[i] & 0x3f) << 6);
                i++;
                char combined = (char) (middle | (char) (bytes[i] & 0x3f));
                chars[count++] = combined;
            }
        }
        // Only the first count chars are used, since multi-byte sequences yield fewer chars than
        // bytes.
        return new String(chars, 0, count);
    }

    /**
     * Lazily decrypts and caches an entry of the encrypted string table.
     */
    private static String decrypt(int id, long key) {
        try {
            // id, the low 15 bits of key and a constant are XORed together to give a slot in the
            // four-entry table.
            int index = id ^ (int) (key & 0x7fffL) ^ 0x30b0;
            if (DECRYPTED_STRINGS[index] == null) {
                Object[] cryptoObjects;
                try {
                    // Each thread keeps its own Cipher, key factory and zero IV under its id,
                    // created on first use.
                    Long threadId = Thread.currentThread().getId();
                    cryptoObjects = (Object[]) CIPHER_CACHE.get(threadId);
                    if (cryptoObjects == null) {
                        cryptoObjects = new Object[3];
                        cryptoObjects[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cryptoObjects[1] = SecretKeyFactory.getInstance("DES");
                        cryptoObjects[2] = new IvParameterSpec(new byte[8]);
                        CIPHER_CACHE.put(threadId, cryptoObjects);
                    }
                } catch (Exception e) {
                    // Missing DES support is reported as a RuntimeException naming this class.
                    throw new RuntimeException("calvedor/net/sf/corn/httpclient/HttpResponse", e);
                }
                // DES key bytes come from the long, highest byte first, as in the static
                // initializer.
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (int) (key >>> 56);
                for (int i = 1; i < 8; i++) {
                    keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) cryptoObjects[1]).generateSecret(spec);
                ((Cipher) cryptoObjects[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) cryptoObjects[2]);
                // Each char gives back one raw ciphertext byte.
                byte[] encryptedBytes = ENCRYPTED_STRINGS[index].getBytes("ISO-8859-1");
                // The plaintext is stored so later calls for this slot skip decryption.
                DECRYPTED_STRINGS[index] = decode(((Cipher) cryptoObjects[0]).doFinal(encryptedBytes));
            }
            return DECRYPTED_STRINGS[index];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Throws the given Throwable as though unchecked, so checked exceptions need no throws clause.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
