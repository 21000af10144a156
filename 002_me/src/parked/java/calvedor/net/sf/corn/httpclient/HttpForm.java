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

import me.quanebex.matrix.MatrixNode;

/**
 * Class that creates data that must be sent to the server from HTML-form.
 * <p>The class is a subclass of class HttpClient.</p>
 */
public class HttpForm extends HttpClient {

    private Map<String, String> fields = new HashMap<String, String>();
    private List<String> fieldsOrder;

    /**
     * Constructor of the class. Creates instance of class with the set URL.
     *
     * @param uri URL for sending data to server
     */
    public HttpForm(URI uri) {
        super(uri);
        fieldsOrder = new ArrayList<String>();
    }

    /**
     * Method for putting in field-value pair for POST of GET method.
     *
     * @param field Name of HTML field
     * @param value Value of HTML filed
     */
    public void putFieldValue(String field, String value) {
        fields.put(field, value);
        fieldsOrder.add(field);
    }

    /**
     * Method for launching sending POST-query to the server.
     *
     * @return HttpResponse object with server answer
     * @throws IOException In case of errors (of communication with server or http)
     */
    public HttpResponse doPost()
            throws IOException {
        return sendData(HTTP_METHOD.POST, toPostString());
    }

    /**
     * Formation of string contains data for POST-method.
     *
     * @return Generated string for POST method (the string contains information enumerated by character &)
     */
    public String toPostString() {
        return toGetString();
    }

    /**
     * Method for launching sending GET-query to the server.
     *
     * @return HttpResponse object with server answer
     * @throws IOException In case of errors (of communication with server or http)
     */
    public HttpResponse doGet()
            throws IOException {
        return sendData(HTTP_METHOD.GET, toGetString());
    }

    /**
     * Formation of string contains data for GET-method.
     *
     * @return Generated string for GET method (the string contains information enumerated
     * by character &)
     */
    public String toGetString() {
        StringBuilder sb = new StringBuilder();
        boolean isF = true;
        for (String key : fieldsOrder) {
            try {
                if (!isF) sb.append("&");
                isF = false;

                sb.append(URLEncoder.encode(key, getCharset())).append("=");
                if (fields.get(key) != null && fields.get(key).trim().length() > 0)
                    sb.append(URLEncoder.encode(fields.get(key), getCharset()));
            } catch (UnsupportedEncodingException ex) {
                // the field is skipped when its encoding fails
            }
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        long keyBase = seed ^ 0x46e4fccd44cdL;
        return new StringBuilder().insert(0, decryptString(4201, 0x23195bf732c4de54L ^ keyBase)).append(getURI())
                .append(decryptString(27766, 0x72332c0869d6224aL ^ keyBase)).append(fields.toString()).toString();
    }

    /**
     * Method clears fields data (fields cleaning is made)
     */
    public void clearFieldValues() {
        fields.clear();
        fieldsOrder.clear();
    }

    private static final long seed = MatrixNode.create(990539629240643402L,-610734251936083767L,null).advance(100825354375703L);
    private static final String decryptedStrings[];
    private static final String decryptedCache[];
    private static final Map cipherCache = new HashMap( 13 );
    private static String decodeUtf8 (byte[] input)
{
	int aidx = 0, tidx = 0,
	    atop = input.length;
	char data[] = new char [atop];
	int b, b1, b2;
	while( aidx < atop ) {
		if( (b = 0xff & input[aidx]) < 0xc0 ) // b0xxxxxx
			data[tidx++] = (char)b;
		else if( b < 0xe0 ) { // b110xxxx
			b1 = 0x3f & input[++aidx];
			data[tidx++] = (char)(((b & 0x1f) << 6) | b1);
		}
		else if( aidx < atop - 2 ) { // b1110xxxx
			b1 = 0x3f & input[++aidx];
			b2 = 0x3f & input[++aidx];
			data[tidx++] = (char)(((b & 0x0f) << 12) | (b1 << 6) | b2);
		}
		aidx++;
	}
	return new String( data, 0, tidx );
}
// Decrypts and caches the string at the index derived from value and seed; the DES key is built from seed
private static String decryptString( int value, long seed )
{
	try {
		final int index = value ^ (int)(seed & 0x7fff) ^ 21319;
		if( decryptedCache[index] == null ) {
			Object[] cache;
			try {
				final Long id = Thread.currentThread().getId();
				if( (cache = (Object[])cipherCache.get( id )) == null ) {
					cipherCache.put( id, cache = new Object[] {
						Cipher.getInstance( "DES/CBC/PKCS5Padding" ),
						SecretKeyFactory.getInstance( "DES" ),
						new IvParameterSpec( new byte[8]),
					});
				}
			}
			catch( Exception e ) {
				throw new RuntimeException( "calvedor/net/sf/corn/httpclient/HttpForm", e );
			}
			final byte keyValue[] = new byte[8];
			for( int i=0; i<8; i++ ) {
				keyValue[i] = (byte)(seed << (i << 3) >>> 56);
			}
			final DESKeySpec keySpec = new DESKeySpec( keyValue );
			final SecretKey key = ((SecretKeyFactory)cache[1]).generateSecret( keySpec );
			((Cipher)cache[0]).init( Cipher.DECRYPT_MODE, key, (IvParameterSpec)cache[2] );
			final byte[] encryptedBytes = decryptedStrings[index].getBytes( "ISO-8859-1" );
			final byte[] decryptedBytes = ((Cipher)cache[0]).doFinal( encryptedBytes );
			String decoded = decodeUtf8( decryptedBytes );
			decryptedCache[index] = decoded;
		}
		return decryptedCache[index];
	}
	catch (Throwable thrown) { throw sneakyThrow(thrown); }
}
// Splits the packed data into segments (first 16 chars, then the length given by the next char) and decrypts each
static {
	try {
		long keySeed = seed ^ 0x6da5817693d6L;
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		SecretKeyFactory factory = SecretKeyFactory.getInstance( "DES" );
		final byte[] byteData = new byte[8];
		for(int b=0; b<8; b++) {
			byteData[b] = (byte)(keySeed << (b << 3) >>> 56);
		}
		DESKeySpec desKeySpec = new DESKeySpec(byteData);
		cipher.init(2,factory.generateSecret(desKeySpec),new IvParameterSpec(new byte[8]));
		String[] buffer = new String[2]; int i = 0;
		String s = "";
		int length = "".length();
		int l = 16;
		int x = -1;
		while (true) {
			x++;
			String digest = decodeUtf8(cipher.doFinal(s.substring(x, x + l).getBytes("ISO-8859-1"))).intern();
			buffer[i++] = digest;
			if ((x += l) >= length) break;
			l = s.charAt(x);
		}
		decryptedStrings = buffer;
		decryptedCache = new String[2];
	}
	catch (Throwable thrown) { throw sneakyThrow(thrown); }
}
// Rethrows any throwable without declaring it
private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
	throw (T) thrown;
}
}
