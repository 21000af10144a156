/*
 * Collects named form fields and turns them into a URL-encoded string, which doGet and doPost pass
 * to sendData along with the HTTP method. Names go into a list and values into a map, so each
 * putFieldValue appends the name again while the map keeps only the latest value. The toString
 * labels are stored as DES ciphertext. The static block runs a first pass into ENC_STRINGS, and
 * decrypt runs a second pass on one entry the first time it is needed, caching the text in
 * DEC_STRINGS. Separators come from k, inherited from HttpClient.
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

import me.quanebex.matrix.ad;

public class HttpForm extends HttpClient {

    /**
     * Insertion order drives the output order, and a name added twice is listed twice. The list is
     * created in the constructor, so it must not be read before super(uri) returns.
     */
    private List<String> fieldNames;

    /**
     * A HashMap keeps no insertion order, so toString may show fields in a different order than
     * toGetString.
     */
    private Map<String, String> fieldValues = new HashMap();

    public String toGetString() {
        StringBuilder query = new StringBuilder();
        // HttpResponse.a() returns 0 while its flag is nonzero, and HttpResponse sets the flag to
        // 26 when it loads, so the loop normally runs over every field; with the flag at 0 it
        // returns 112 and the method returns the first name alone.
        int mode = HttpResponse.a();
        int first = 1;
        Iterator iter = this.fieldNames.iterator();
        String name;
        while (iter.hasNext()) {
            name = (String) iter.next();
            if (mode != 0) {
                return name;
            }
            try {
                // separator before every field but the first
                if (first == 0) {
                    query.append(k(""));
                }
                first = 0;
                // Both name and value are encoded with getCharset(); if that charset is
                // unsupported, the catch below skips the rest of this field and the loop goes on
                // with the next one.
                query.append(URLEncoder.encode(name, getCharset()));
                query.append(k(""));
                // A null or whitespace-only value is left out, so the field is sent as name plus
                // separator; e.g. a="1", b="  " gives a, separator, 1, field separator, b,
                // separator. With putFieldValue("a","1") then ("a","2"), "a" appears twice, both
                // times with 2.
                if (this.fieldValues.get(name) != null
                        && ((String) this.fieldValues.get(name)).trim().length() > 0) {
                    query.append(URLEncoder.encode((String) this.fieldValues.get(name), getCharset()));
                }
            } catch (UnsupportedEncodingException ignored) {
                // a field that cannot be encoded is left incomplete
            }
        }
        return query.toString();
    }


    public String toPostString() {
        // POST bodies use exactly the same encoding as GET queries.
        return toGetString();
    }

    /**
     * Clears both collections together so the name list never refers to values that are gone.
     */
    public void clearFieldValues() {
        this.fieldValues.clear();
        this.fieldNames.clear();
    }

    public HttpResponse doGet() throws IOException {
        return sendData(HttpClient.HTTP_METHOD.GET, toGetString());
    }

    public void putFieldValue(String name, String value) {
        this.fieldValues.put(name, value);
        this.fieldNames.add(name);
    }

    public HttpResponse doPost() throws IOException {
        return sendData(HttpClient.HTTP_METHOD.POST, toPostString());
    }

    public String toString() {
        // Each label's key is SEED xor this constant xor the per-call constant, and decrypt also
        // derives its table slot from it, so all three numbers must change together.
        long seed = SEED ^ 0x7a9fd477e478L;
        return k(decrypt(5691, 0x53bb7adac0deb5e6L ^ seed)) + getURI() + k(decrypt(25489, 0x67cf7c6d47d7c04dL ^ seed)) + this.fieldValues.toString();
    }
    public HttpForm(URI uri) {
        super(uri);
        this.fieldNames = new ArrayList();
    }
    /**
     * Declared before the static block so it is already computed when decryptStrings reads it.
     */
    private static final long SEED = ad.a(-5395244680918032629L, -7067661348379352992L, null).a(266284127716676L);
    private static final String[] ENC_STRINGS;
    private static final String[] DEC_STRINGS;
    private static final Map THREAD_CIPHERS;
    static {
        ENC_STRINGS = decryptStrings();
        // Two slots, one per entry that decryptStrings returns; decrypt indexes both arrays with
        // the same value.
        DEC_STRINGS = new String[2];
        // Holds one Cipher, key factory and zero IV per thread id, so a thread reuses its own
        // objects across calls.
        THREAD_CIPHERS = new HashMap(13);
    }

    /**
     * Decodes one-, two- and three-byte UTF-8 style sequences; e.g. 0xC3 0xA9 gives (3<<6)|0x29 =
     * 0xE9. Bytes below 192 are copied as single chars.
     */
    private static String decodeUtf(byte[] ba) {
        char[] out = new char[ba.length];
        int i = 0, j = 0, c;
        for (; i < out.length; i++) {
            if ((c = ba[i] & 0xFF) < 192) {
                out[j++] = (char) c;
            } else if (c < 224) {
                c = (c & 31) << 6;
                c |= ba[++i] & 63;
                out[j++] = (char) c;
            } else {
                // A three-byte lead with fewer than two bytes after it adds no char; j never
                // passes i, so out is always large enough.
                if (i < out.length - 2) {
                    c = (c & 15) << 12;
                    c |= (ba[++i] & 63) << 6;
                    c |= (ba[++i] & 63);
                    out[j++] = (char) c;
                }
            }
        }
        return new String(out, 0, j);
    }

    // decrypts one string table entry on first use, the DES key comes from the seed
    private static String decrypt(int index, long seed) {
        // Xoring in the low 15 bits of the seed and 56 recovers the slot, which must land in 0..1.
        index ^= ((int)(seed & 0x7fff)) ^ 56;
        if (null == DEC_STRINGS[index]) try {
            Object[] ciphers;
            try {
                final Long threadId = Thread.currentThread().getId();
                ciphers = (Object[]) THREAD_CIPHERS.get(threadId);
                if (null == ciphers) {
                    ciphers = new Object[] {Cipher.getInstance("DES/CBC/PKCS5Padding"),
                            SecretKeyFactory.getInstance("DES"),
                            new IvParameterSpec(new byte[8])};
                    THREAD_CIPHERS.put(threadId, ciphers);
                }
            } catch (Exception e) {
                throw new RuntimeException("calvedor/net/sf/corn/httpclient/HttpForm", e);
            }
            byte[] in = new byte[8];
            // Splits the seed into its eight bytes, high byte first, to make the DES key;
            // 0x0102030405060708 gives bytes 01 to 08.
            in[0] = (byte) (seed >>> 56);
            for (int i=1; i<8; ++i) {
                in[i] = (byte) ((seed << (8*i)) >>> 56);
            }
            final DESKeySpec keySpec = new DESKeySpec(in);
            SecretKey key = ((SecretKeyFactory) ciphers[1]).generateSecret(keySpec);
            ((Cipher) ciphers[0]).init(Cipher.DECRYPT_MODE, key, (IvParameterSpec) ciphers[2]);
            in = ENC_STRINGS[index].getBytes("ISO-8859-1");
            DEC_STRINGS[index] = decodeUtf(((Cipher) ciphers[0]).doFinal(in));
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
        return DEC_STRINGS[index];
    }

    // splits the length-prefixed blob into chunks and decrypts each of them
    private static String[] decryptStrings() {
        try {
            long seed = SEED ^ 0x155f6651a1f0L;
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] dk = new byte[8];
            dk[0] = (byte) (seed >>> 56);
            for (int i=1; i<8; ++i) {
                dk[i] = (byte) ((seed << (8*i)) >>> 56);
            }
            final DESKeySpec keySpec = new DESKeySpec(dk);
            SecretKey desKey = keyFactory.generateSecret(keySpec);
            cipher.init(Cipher.DECRYPT_MODE, desKey, new IvParameterSpec(new byte[8]));
            byte[] in;
            String[] ret = new String[2];
            // The first chunk is 32 chars long. After each chunk, the char at pos gives the next
            // chunk's length, and pos++ at the top of the loop steps past that length char.
            int i = 0, pos = -1, arrLen = "".length();
            for (int len = ' '; ; ) {
                pos++;
                in = "".substring(pos, pos + len).getBytes("ISO-8859-1");
                ret[i++] = decodeUtf(cipher.doFinal(in)).intern();
                if ((pos += len) >= arrLen) {
                    return ret;
                }
                len = "".charAt(pos);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // rethrows any throwable without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets checked exceptions pass through undeclared; the RuntimeException
        // return type lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
