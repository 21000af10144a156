/*
 * Holds the result of one HTTP exchange: an error flag, status code, body, message, cookies and
 * header map. These are set only by the constructors and read through getters, and the list and
 * map are stored as given. toString labels each value with text from decryptString. That method
 * uses the same table, per-thread Cipher and cache scheme as HttpForm, but with its own key seed,
 * a four-entry table and its own index mask.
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

import me.quanebex.matrix.KeySeedFactory;

/**
 * HttpResponse is a wrapper for the results of an http communication.
 */
public class HttpResponse
{
    /**
     * True only when the six-argument constructor was given true.
     */
    private boolean error;
    private int code;
    private String data;
    private String message;
    private List<HttpCookie> cookies;
    /**
     * Stored as passed in, so getHeaderFields returns null if the constructor received null.
     */
    private Map<String, List<String>> headerFields = null;
    private static final long keySeed;
    private static final String[] cipherStrings;
    private static final String[] stringCache;
    private static final Map threadCiphers;

    public HttpResponse(boolean error, int code, String data, String message, List<HttpCookie> cookies, Map<String, List<String>> headerFields) {
        this.error = error;
        this.code = code;
        this.data = data;
        this.message = message;
        this.cookies = cookies;
        this.headerFields = headerFields;
    }

    /**
     * Marks the response as not in error; the other fields are stored unchanged.
     */
    public HttpResponse(int code, String data, String message, List<HttpCookie> cookies, Map<String, List<String>> headerFields) {
        this.error = false;
        this.code = code;
        this.data = data;
        this.message = message;
        this.cookies = cookies;
        this.headerFields = headerFields;
    }

    @Override
    public String toString() {
        // The mask folds keySeed into each token, so every label lookup depends on the seed.
        long seed = keySeed ^ 0x6cf5dbb6eacfL;
        return new StringBuilder()
            .insert(0, decryptString(1301, 0x414d89e3ab231141L ^ seed))
            .append(this.error)
            .append(decryptString(15928, 0x6018e019dcd7aa6eL ^ seed))
            .append(this.code)
            .append(decryptString(32762, 0x58852dcc90a1ebafL ^ seed))
            .append(this.message)
            .append(decryptString(27450, 0x552ea844dd4d7f6dL ^ seed))
            .append(this.data)
            .toString();
    }

    /**
     * Returns the caller's map itself, so changes to it are seen by every holder of this response.
     */
    public Map<String, List<String>> getHeaderFields()
    {
        return this.headerFields;
    }

    public boolean hasError() {
        return this.error;
    }

    public String getData() {
        return this.data;
    }

    public int getCode() {
        return this.code;
    }

    public String getMessage() {
        return this.message;
    }

    public List<HttpCookie> getCookies() {
        return this.cookies;
    }
    /**
     * Same hand-written UTF-8 decoder as HttpForm's: one, two or three bytes per char, chosen by
     * the lead byte.
     */
    private static String decodeUtf8(byte[] b) {
        int i = 0; int s = 0;
        int len = b.length;
        char[] r = new char[len];
        while (i < len) {
            int c; if ((c = b[i] & 0xFF) < 192)
                r[(s++)] = ((char)c);
            else if (c < 224) {
                r[(s++)] = ((char)(((char)(c & 0x1F) << 6) | b[(++i)] & 0x3F));
            } else if (i < len - 2) {
                r[(s++)] = ((char)((char)(c & 0x0F) << '\f' | (char)(b[(++i)] & 0x3F) << '\006' | b[(++i)] & 0x3F));
            }

            i++;
        }
        return new String(r, 0, s);
    }

    static {
        // Must run before the key below is built, because the seed feeds it.
        keySeed = KeySeedFactory.create(346730894524139948L, 5642887333037986794L, null).derive(25584476489972L);

        try
        {
            long seed = keySeed ^ 0xc786fb6d306L;
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
            byte[] keyBits = new byte[8];
            // The key bytes are the seed's eight bytes in big-endian order.
            keyBits[0] = ((byte)(int)(seed >>> 56));
            for (int i = 1; i < 8; i++) {
                keyBits[i] = ((byte)(int)(seed << 8 * i >>> 56));
            }
            DESKeySpec keySpec = new DESKeySpec(keyBits);
            SecretKey key = skf.generateSecret(keySpec);
            // Decrypt mode (2) with a zero IV, the same as HttpForm.
            cipher.init(2, key, new IvParameterSpec(
                new byte[8]));

            int nCases; 
            String string = "";
            String[] ca = 
                new String[4];
            int len = string.length();
            int iBase = 0;
            // The first chunk of the first packed string has a fixed length of 16; later lengths
            // are read from the char after each chunk.
            char offsetChar = '\020';
            int iIndex = -1;
            outer:
            while (len > 0)
            {
                ++iIndex;
                String offsetString = 
                    string.substring(iIndex, iIndex + offsetChar);

                // -1 while reading the first block, 0 for the second
                nCases = -1;

                while (true)
                {
                    byte[] strB = offsetString.getBytes("ISO-8859-1");
                    String s = decodeUtf8(cipher.doFinal(strB)).intern();
                    switch (nCases)
                    {
                    // This branch handles the second string, leaving the outer loop when it has no
                    // chars left.
                    case 0: 
                        ca[(iBase++)] = s;
                        iIndex += offsetChar;
                        if (iIndex < len) {
                            offsetChar = string.charAt(iIndex);
                            break;
                        }
                        break outer;
                    // This branch handles the first packed string. Once that string is consumed,
                    // parsing switches to a second string whose first chunk length is 32 (a space
                    // char), and nCases becomes 0.
                    default: 
                        ca[(iBase++)] = s;
                        iIndex += offsetChar;
                        if (iIndex < len) {
                            offsetChar = string.charAt(iIndex);
                            continue outer;
                        }
                        string = "";
                        len = string.length();
                        offsetChar = ' ';
                        iIndex = -1;
                        break;
                    }
                    ++iIndex;
                    offsetString = string.substring(iIndex, iIndex + offsetChar);
                    nCases = 0;
                }
            }
            // Entries fill in the order their chunks appear across both strings.
            cipherStrings = ca;

            stringCache = new String[4];
        } catch (Throwable t) {
            throw rethrow(t);
        }
        
        threadCiphers = new HashMap(13);
    }

    /**
     * Returns "$" plus the index when the first table entry is null. Otherwise it unmasks the
     * index with the token's low 15 bits and 0x123F, then decrypts and caches that entry.
     */
    private static String decryptString(int index, long token)
    {
        if (cipherStrings[0] == null) return "$" + index;
        try
        {
            int tb = (int)(token & 0x00007FFF);
            // The mask 0x123F differs from HttpForm's, so a token only works with this class's
            // table.
            index = index ^ tb ^ 0x123F;
            if (stringCache[index] == null)
            {
                Object[] ca = null;
                try
                {
                    Long id = Thread.currentThread().getId();
                    // The first call on a thread creates its Cipher bundle; later calls on that
                    // thread reuse it.
                    if ((ca = (Object[])threadCiphers.get(id)) == null) {
                        ca = new Object[3];
                        ca[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        ca[1] = SecretKeyFactory.getInstance("DES");
                        ca[2] = new IvParameterSpec(new byte[8]);
                        threadCiphers.put(id, ca);
                    }
                } catch (Exception e) {
                    throw new RuntimeException(
                        "calvedor/net/sf/corn/httpclient/HttpResponse", e);
                }
                // The per-string key comes from the token's eight bytes, not from keySeed
                // directly.
                byte[] keyBits = new byte[8];
                keyBits[0] = ((byte)(int)(token >>> 56));
                for (int i = 1; i < 8; i++) {
                    keyBits[i] = ((byte)(int)(token << 8 * i >>> 56));
                }
                DESKeySpec keySpec = new DESKeySpec(keyBits);
                SecretKey key = ((SecretKeyFactory)ca[1]).generateSecret(keySpec);
                ((Cipher)ca[0]).init(2, key, (IvParameterSpec)ca[2]);
                byte[] strB = cipherStrings[index].getBytes("ISO-8859-1");
                stringCache[index] = decodeUtf8(
                    ((Cipher)ca[0]).doFinal(strB));
            }
            return stringCache[index];
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * This lets the static block and decryptString propagate checked exceptions without declaring
     * them.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
