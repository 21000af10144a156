/*
 * Holds the outcome of one HTTP exchange: error flag, status code, message, body, cookies and
 * header map, set through one of two constructors and read back through getters. k scrambles a
 * string by xoring each char from the end with 13 and 34 in turn, so applying it twice gives back
 * the input. The toString labels use the same two-pass DES table as HttpForm, here with four
 * slots. A static flag, set to 26 during class init, is read through a(), and HttpForm.toGetString
 * uses it to choose its path.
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

import me.quanebex.matrix.ad;

public class HttpResponse {

    private boolean error;

    private int code;

    private String message;

    private String data;

    /**
     * Stored as the reference passed in and returned as is by getCookies, so changes made by the
     * caller show through.
     */
    private List<HttpCookie> cookies;

    private Map<String, List<String>> headerFields = null;

    // xors the characters from the end, alternating the keys 13 and 34
    public static String k(String input) {
        char[] out = new char[input.length()];
        int last = input.length() - 1;
        for (int pos = last; pos >= 0; pos--) {
            // Positions are counted from the end: for "abc", c is xored with 13, b with 34 and a
            // with 13; 'a' (97) xor 13 is 108, 'l'.
            out[pos] = (char) (input.charAt(pos) ^ 13);
            // This break ends the loop on odd lengths, where the final pair has only one char.
            if (--pos < 0) {
                break;
            }
            out[pos] = (char) (input.charAt(pos) ^ 34);
        }
        return new String(out);
    }

    @Override
    public String toString() {
        long seed = SEED ^ 0x436214754265L;
        // Each label is decrypted and then passed through HttpClient.k before the field values are
        // appended.
        return HttpClient.k(decrypt(30298, 0x67f9a2a8396bcfbeL ^ seed)) + this.error + HttpClient.k(decrypt(14352, 0x70fd82bae49101f6L ^ seed)) + this.code + HttpClient.k(decrypt(17903, 0x636208d4dd947c0aL ^ seed)) + this.message + HttpClient.k(decrypt(14309, 0x70b103d626068e02L ^ seed)) + this.data;
    }

    public boolean hasError() {
        return this.error;
    }

    /**
     * The only constructor that sets error from its argument; the other always sets it to false.
     */
    public HttpResponse(boolean error, int code, String data, String message, List<HttpCookie> cookies, Map<String, List<String>> headerFields) {
        this.error = error;
        this.code = code;
        this.data = data;
        this.message = message;
        this.cookies = cookies;
        this.headerFields = headerFields;
    }

    public String getData() {
        return this.data;
    }

    public HttpResponse(int code, String data, String message, List<HttpCookie> cookies, Map<String, List<String>> headerFields) {
        this.error = false;
        this.code = code;
        this.data = data;
        this.message = message;
        this.cookies = cookies;
        this.headerFields = headerFields;
    }

    public Map<String, List<String>> getHeaderFields() {
        return this.headerFields;
    }

    public String getMessage() {
        return this.message;
    }

    public int getCode() {
        return this.code;
    }

    public List<HttpCookie> getCookies() {
        return this.cookies;
    }

    private static final long SEED = ad.a(2858279616777845170L, -1560033241781227807L, null).a(198954436127909L);
    private static final String[] ENC_STRINGS;
    private static final String[] DEC_STRINGS;
    private static final Map THREAD_CIPHERS;
    static {
        // This must run before the fields below; flag is declared further down with no
        // initializer, so the 26 stays, but adding "= 0" there would reset it after this block.
        b(26);
        ENC_STRINGS = decryptStrings();
        DEC_STRINGS = new String[4];
        THREAD_CIPHERS = new HashMap(13);
    }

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
        // Xoring in the low 15 bits of the seed and 24304 must give a slot in 0..3.
        index ^= ((int)(seed & 0x7fff)) ^ 24304;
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
                throw new RuntimeException("calvedor/net/sf/corn/httpclient/HttpResponse", e);
            }
            byte[] in = new byte[8];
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

    /**
     * Sets the flag that a() tests, which changes how HttpForm.toGetString behaves.
     */
    public static void b(int value) {
        flag = value;
    }

    public static int b() {
        return flag;
    }

    // decrypts the chunks of two length-prefixed blobs, one after the other
    private static String[] decryptStrings() {
        try {
            long seed = SEED ^ 0x257f5588585L;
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
            // Four slots shared by both blobs, filled in order through i.
            String[] ret = new String[4];
            String blob = "";
            int i = 0, pos = -1, arrLen = "".length();
            boolean second = false;
            // The first chunk of the first blob is 16 chars long and the first chunk of the second
            // is 32; after each chunk, the char at pos gives the next length.
            for (int len = '\u0010'; ; ) {
                pos++;
                in = blob.substring(pos, pos + len).getBytes("ISO-8859-1");
                ret[i++] = decodeUtf(cipher.doFinal(in)).intern();
                if ((pos += len) < arrLen) {
                    len = blob.charAt(pos);
                    continue;
                }
                if (second) {
                    return ret;
                }
                // Once the first blob runs out, the state resets for the second blob; pos goes
                // back to -1 so the pos++ lands on 0.
                blob = "";
                arrLen = "".length();
                len = ' ';
                pos = -1;
                second = true;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // rethrows any throwable without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static int flag;

    /**
     * Returns 0 while flag is nonzero, which is the case after class init sets it to 26, and 112
     * once b(0) has been called.
     */
    public static int a() {
        int test = b();
        do {
            if (test == 0) break;
            return 0;
        } while (true);
        return 112;
    }
}
