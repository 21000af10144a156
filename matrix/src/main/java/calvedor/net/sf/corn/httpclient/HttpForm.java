/*
 * Builds a URL-encoded form string from named fields and sends it through the inherited HttpClient
 * as either GET or POST. Values live in a map while names are kept in call order in a separate
 * list, so toGetString emits pairs in the order putFieldValue was called, and doPost reuses that
 * same string. The static initializer derives a DES key from KeySeedFactory and fills
 * cipherStrings. toString then asks decryptString for its label text, which decrypts a table entry
 * with a per-thread Cipher and caches it in stringCache.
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

import me.quanebex.matrix.KeySeedFactory;

/**
 * HttpForm is a wrapper class for HttpClient to encapsulate building of http
 * post data from html form fields.
 */
public class HttpForm extends HttpClient {
    /**
     * Keyed by field name, so putting a name a second time replaces its earlier value here.
     */
    private Map<String, String> fieldValues = new HashMap<String, String>();
    /**
     * Duplicates are kept, so a name put twice is emitted twice with its latest value:
     * put("a","1") then put("a","2") gives "a=2&a=2".
     */
    private List<String> fieldNames = new ArrayList<String>();
    /**
     * Derived once in the static block and XORed with per-use constants to build DES keys and
     * tokens.
     */
    private static final long keySeed;
    private static final String[] cipherStrings;
    /**
     * Same length as the table; each slot holds its decrypted text after the first lookup.
     */
    private static final String[] stringCache;
    /**
     * Maps a thread id to {Cipher, SecretKeyFactory, IvParameterSpec}, so each thread reuses its
     * own Cipher object across calls.
     */
    private static final Map threadCiphers;

    /**
     * The POST body is identical to the query string, so both share the same encoding and field
     * order.
     */
    public String toPostString() {
        return toGetString();
    }

    public HttpForm(URI url) {
        super(url);
    }

    @Override
    public String toString() {
        // The mask is XORed into each token, so the tokens passed to decryptString depend on
        // keySeed.
        long seed = keySeed ^ 0x30824fe19cb0L;
        return new StringBuilder()
            .insert(0, decryptString(30453, 0x4643596e6c1f2881L ^ seed))
            .append(getURI())
            .append(decryptString(28365, 0x7d27e2dc00b930b8L ^ seed))
            .append(this.fieldValues.toString())
            .toString();
    }

    public void clearFieldValues() {
        // Both collections are cleared together so the name list never refers to a missing map
        // entry.
        this.fieldValues.clear();
        this.fieldNames.clear();
    }

    public void putFieldValue(String fieldName, String fieldValue) {
        this.fieldValues.put(fieldName, fieldValue);
        this.fieldNames.add(fieldName);
    }

    public String toGetString() {
        StringBuilder sb = new StringBuilder();

        boolean isFirst = true;

        // Read once before the loop, so the same value applies to every field.
        int flag = b();

        Iterator fieldIterator = this.fieldNames.iterator();

        while (fieldIterator.hasNext()) {
            String fieldName = (String)fieldIterator.next();
            // a zero flag from HttpClient.b() yields the first field name
            if (flag == 0) {
                return fieldName;
            }

            try {
                // A separator goes before every pair but the first: fields a=1 and b=2 give
                // "a=1&b=2".
                if (isFirst) {
                    isFirst = false;
                } else {
                    sb.append("&");
                }
                sb.append(URLEncoder.encode(fieldName, getCharset()));
                // "=" is always written, so a null or blank value still yields "name=".
                sb.append("=");

                // A value that is only whitespace is dropped, but a non-blank value is encoded
                // untrimmed, with its spaces kept.
                if ((this.fieldValues.get(fieldName) != null) && (this.fieldValues.get(fieldName).trim().length() > 0))

                    sb.append(URLEncoder.encode((String)this.fieldValues.get(fieldName), getCharset()));
            } catch (UnsupportedEncodingException e) {
                // the field is skipped
            }
        }

        // With no fields the result is the empty string.
        return sb.toString();
    }

    public HttpResponse doPost()
        throws IOException {
        return sendData(HttpClient.HTTP_METHOD.POST, toPostString());
    }

    public HttpResponse doGet()
        throws IOException {
        return sendData(HttpClient.HTTP_METHOD.GET, toGetString());
    }
    /**
     * Decodes bytes as UTF-8 by hand: bytes below 192 map directly, 192 to 223 start a two-byte
     * sequence, and higher bytes start a three-byte one when two more bytes remain. For example,
     * 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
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
        // s counts the chars written, so the string can be shorter than the byte array.
        return new String(r, 0, s);
    }

    static {
        // keySeed must be set first, because the key below is built from it.
        keySeed = KeySeedFactory.create(1245749222159640674L, -9155571488092588776L, null).derive(202986341559866L);

        try
        {
            long seed = keySeed ^ 0x2275565b67ddL;
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
            byte[] keyBits = new byte[8];
            // The key bytes are the seed in big-endian order: byte i holds bits 63-8i down to
            // 56-8i.
            keyBits[0] = ((byte)(int)(seed >>> 56));
            for (int i = 1; i < 8; i++) {
                keyBits[i] = ((byte)(int)(seed << 8 * i >>> 56));
            }
            DESKeySpec keySpec = new DESKeySpec(keyBits);
            SecretKey key = skf.generateSecret(keySpec);
            // Mode 2 is Cipher.DECRYPT_MODE, with an all-zero IV.
            cipher.init(2, key, new IvParameterSpec(
                new byte[8]));

            String string = "";
            String[] ca = 
                new String[2];
            int len = string.length();
            int iBase = 0;
            // Chunks are length-prefixed; the first one has a fixed length of 16, and the char
            // after each chunk gives the next length, which the ++iIndex at the top of the loop
            // then skips.
            char offsetChar = '\020';
            int iIndex = -1;
            while (len > 0) {
                ++iIndex;
                String offsetString = 
                    string.substring(iIndex, iIndex + offsetChar);

                // ISO-8859-1 maps each char to one byte, turning the chunk back into raw cipher
                // bytes.
                byte[] strB = offsetString.getBytes("ISO-8859-1");
                String s = decodeUtf8(cipher.doFinal(strB)).intern();
                ca[(iBase++)] = s;
                iIndex += offsetChar;
                if (iIndex >= len) {
                    break;
                }
                offsetChar = string.charAt(iIndex);
            }
            cipherStrings = ca;

            stringCache = new String[2];
        } catch (Throwable t) {
            throw rethrow(t);
        }
        
        threadCiphers = new HashMap(13);
    }

    private static UnsupportedEncodingException passThrough(UnsupportedEncodingException that)
    {
        return that;
    }

    /**
     * Returns "$" plus the index while the first table entry is null. Otherwise it unmasks the
     * index with the token's low 15 bits and 0x2F0E: for example, index 0x2F0F with low bits
     * 0x0001 gives 0. It then decrypts that entry with a key taken from all 64 token bits.
     */
    private static String decryptString(int index, long token)
    {
        if (cipherStrings[0] == null) return "$" + index;
        try
        {
            int tb = (int)(token & 0x00007FFF);
            index = index ^ tb ^ 0x2F0E;
            // The cache check means each entry is decrypted at most once, unless two threads race
            // on it.
            if (stringCache[index] == null)
            {
                Object[] ca = null;
                try
                {
                    Long id = Thread.currentThread().getId();
                    if ((ca = (Object[])threadCiphers.get(id)) == null) {
                        ca = new Object[3];
                        ca[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        ca[1] = SecretKeyFactory.getInstance("DES");
                        ca[2] = new IvParameterSpec(new byte[8]);
                        threadCiphers.put(id, ca);
                    }
                } catch (Exception e) {
                    throw new RuntimeException(
                        "calvedor/net/sf/corn/httpclient/HttpForm", e);
                }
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
     * T is inferred as an unchecked type at the call sites, so checked exceptions escape
     * undeclared; callers write "throw rethrow(t)" so the compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
