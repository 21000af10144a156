/*
 * Builds an HTML-form style query string from named fields and sends it to the server through the
 * inherited HttpClient.sendData, as a GET or a POST. putFieldValue records each name in insertion
 * order in fieldNames and its value in fieldValues, and toGetString walks fieldNames to join
 * URL-encoded name=value pairs with "&". toPostString returns the same string, so doPost and doGet
 * differ only in the HTTP method passed on. toString reads its fixed text from a small
 * DES-encrypted string table that the static initializer loads and decrypt fills in on first use.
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

import me.quanebex.matrix.ae;

public class 
HttpForm 
extends 
HttpClient {
    /**
     * List of filed values
     */
    private Map<String, String> fieldValues = new HashMap<String, String>();

    /**
     * List of filed names
     */
    private List<String> fieldNames = new ArrayList<String>();

    /**
     * Key material for the encrypted string table.
     */
    private static final long KEY = ae.a(5444399714983297176L, 2580972321265877784L, null).a(109607816381910L);
    /**
     * Ciphertext for each table entry, one char per byte, filled once by the static initializer.
     */
    private static final String[] ENCRYPTED_STRINGS;
    /**
     * Plaintext cache parallel to ENCRYPTED_STRINGS; a null slot means that entry has not yet been
     * decrypted.
     */
    private static final String[] DECRYPTED_STRINGS;
    /**
     * Per-thread cipher objects used for lazy string decryption.
     */
    private static final Map CIPHER_CACHE = new HashMap<>(13);

    static {
        // Any failure while loading the table is rethrown unchanged, so class initialization fails
        // and HttpForm cannot be used.
        try {
            long seed = KEY ^ 0x6a8bc9e6265fL;
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // The 64-bit seed is split big-endian into the 8 DES key bytes; for a seed of
            // 0x0102030405060708 the bytes are 01, 02, … 08.
            keyBytes[0] = (byte) (int) (seed >>> 56);
            for (int i = 1; i < 8; i++) {
                // Shifting left by i*8 drops the higher bytes, and the unsigned shift right by 56
                // leaves byte i alone.
                keyBytes[i] = (byte) (int) (seed << i * 8 >>> 56);
            }
            // The all-zero IV is the same one decrypt uses, so both paths decrypt alike.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            String[] encrypted = new String[2];
            int count = 0;
            String packed = "";
            int packedLength = packed.length();
            // The first chunk has a fixed length of 16 chars; every later chunk takes its length
            // from the char just before it.
            char chunkLength = '\u0010';
            int pos = -1;
            // each chunk is prefixed by its length, except the first one
            while (true) {
                pos++;
                // ISO-8859-1 turns each char into exactly one byte, giving back the raw
                // ciphertext.
                String decoded = decode(cipher.doFinal(packed.substring(pos, pos + chunkLength).getBytes("ISO-8859-1"))).intern();
                encrypted[count++] = decoded;
                // pos moves past the chunk just read; reaching the end of the packed string stops
                // the loop, otherwise the char at pos is the next length.
                if ((pos += chunkLength) >= packedLength) {
                    break;
                }
                chunkLength = packed.charAt(pos);
            }
            ENCRYPTED_STRINGS = encrypted;
            // Same size as the ciphertext table, so every index that is valid there is valid here.
            DECRYPTED_STRINGS = new String[2];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * The URI is handed to HttpClient, which keeps it and provides getURI, getCharset and
     * sendData.
     */
    public HttpForm(URI uri) {
        super(uri);
    }

    /**
     * Clear fields.
     */
    public void clearFieldValues() {
        // Both collections are cleared together so that fieldNames never names a key missing from
        // fieldValues.
        fieldValues.clear();
        fieldNames.clear();
    }

    /**
     * Sets POST method to URL and calls "sendData" for process to submit data to server.
     * @throws java.io.IOException If I/O error raise
     */
    public HttpResponse doPost() throws IOException {
        // The body is the same encoded name=value string that a GET would send.
        return sendData(HTTP_METHOD.POST, toPostString());
    }

    /**
     * Puts form value to form fields list.
     */
    public void putFieldValue(String name, String value) {
        // A repeated name is appended to fieldNames again while the map keeps only the latest
        // value, so that pair is written twice, both times with that value.
        fieldValues.put(name, value);
        fieldNames.add(name);
    }

    /**
     * Generates string to post in URL.
     * @return Generated URL parameters
     */
    public String toPostString() {
        return toGetString();
    }

    /**
     * Generates string to get parameters method.
     * @return Generated GET parameters
     */
    public String toGetString() {
        // For fields a="1" and b="x y" added in that order the result is "a=1&b=x+y"; with no
        // fields it is the empty string.
        final StringBuilder result = new StringBuilder();
        boolean firstField = true;
        for (String fieldName : fieldNames) {
            try {
                // The separator comes before every field except the first, so the string never
                // begins or ends with "&".
                if (!firstField) {
                    result.append("&");
                }
                firstField = false;
                result.append(URLEncoder.encode(fieldName, getCharset()));
                result.append("=");
                // A null or whitespace-only value still writes "name=" with nothing after the
                // equals sign.
                if (fieldValues.get(fieldName) != null && (fieldValues.get(fieldName)).trim().length() > 0) {
                    result.append(URLEncoder.encode(fieldValues.get(fieldName), getCharset()));
                }
            } catch (UnsupportedEncodingException ignore) {
            }
        }
        return result.toString();
    }

    /**
     * Sets GET method to URL and calls "sendData" for process to submit data to server.
     * @throws java.io.IOException If I/O error raise
     */
    public HttpResponse doGet() throws IOException {
        return sendData(HTTP_METHOD.GET, toGetString());
    }

    /**
     * Returns dumped class fields values
     */
    @Override
    public String toString() {
        // Each decrypt call gets its key by XOR with this derived value, and that key also picks
        // the table slot.
        long key = KEY ^ 0x1e55a277b46eL;
        return decrypt(14049, 0x16314e022b7c3d8aL ^ key) + super.getURI() + decrypt(21405, 0x6da83e3e333358f7L ^ key) + fieldValues.toString();
    }

    /**
     * Decodes the modified UTF-8 bytes produced by the string decryption.
     */
    private static String decode(byte[] bytes) {
        // Modified UTF-8 decoding: a byte below 192 is one char, 192–223 starts a two-byte char,
        // and 224 and above a three-byte char if two more bytes remain; for example 0xC3 0xA9
        // gives (0x03 << 6) | 0x29 = 0xE9.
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
        // count can be smaller than the byte count when multi-byte sequences merge into one char.
        return new String(chars, 0, count);
    }

    /**
     * Lazily decrypts and caches an entry of the encrypted string table.
     */
    private static String decrypt(int id, long key) {
        try {
            // The slot comes from id XOR the low 15 bits of key XOR a constant, and must land
            // inside the two-entry table.
            int index = id ^ (int) (key & 0x7fffL) ^ 0x346b;
            if (DECRYPTED_STRINGS[index] == null) {
                Object[] cryptoObjects;
                try {
                    // Cipher objects are kept per thread id, so a thread reuses its own Cipher and
                    // never shares one with another thread.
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
                    // Failure to get the DES algorithms is wrapped with the class path as the
                    // message.
                    throw new RuntimeException("calvedor/net/sf/corn/httpclient/HttpForm", e);
                }
                // The key bytes are split from the long exactly as in the static initializer.
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (int) (key >>> 56);
                for (int i = 1; i < 8; i++) {
                    keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) cryptoObjects[1]).generateSecret(spec);
                ((Cipher) cryptoObjects[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) cryptoObjects[2]);
                byte[] encryptedBytes = ENCRYPTED_STRINGS[index].getBytes("ISO-8859-1");
                DECRYPTED_STRINGS[index] = decode(((Cipher) cryptoObjects[0]).doFinal(encryptedBytes));
            }
            return DECRYPTED_STRINGS[index];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Because T is inferred as an unchecked type at the call site, any Throwable, checked or not,
     * passes through without being declared; the RuntimeException return type only lets callers
     * write "throw rethrow(...)".
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
