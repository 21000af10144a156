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

import me.quanebex.matrix.MatrixNode;

/**
 * Class for processing answer from server.
 */
public class HttpResponse {

    private int code;
    private String data;
    private String message;
    private boolean isError;
    private List<HttpCookie> cookies;
    private Map<String, List<String>> headerFields = null;

    /**
     * Constructor of the class. Creates instance of the class with the set parameters.
     *
     * @param err        true If server returned error
     * @param resultCode Code answer from server (it is also http answer code)
     * @param data       Data, received from server
     * @param message    Message, is received from server
     * @param cookies    List with cookies
     * @param fields     Header fields of http answer
     */
    public HttpResponse(boolean err, int resultCode, String data, String message, List<HttpCookie> cookies, Map<String, List<String>> fields) {
        this.isError = err;
        this.code = resultCode;
        this.data = data;
        this.message = message;
        this.cookies = cookies;
        this.headerFields = fields;
    }

    /**
     * Constructor of the class. Creates instance of the class with the set properties.
     *
     * @param resultCode Code answer from server (it is also http answer code)
     * @param data       Data, received from server (or error message)
     * @param message    Message, is received from server
     * @param cookies    List with cookies
     * @param fields     Headers fields of the http answer
     */
    public HttpResponse(int resultCode, String data, String message, List<HttpCookie> cookies, Map<String, List<String>> fields) {
        this.isError = false;
        this.code = resultCode;
        this.data = data;
        this.message = message;
        this.cookies = cookies;
        this.headerFields = fields;
    }

    /**
     * Method returns true if the server has returned error
     *
     * @return true If server returned error
     */
    public boolean hasError() {
        return isError;
    }

    /**
     * Method returns resulting http-code of the answer
     *
     * @return Resulting http-code of the answer
     */
    public int getCode() {
        return code;
    }

    /**
     * Method returns data, received from server
     *
     * @return Data, received from the server
     */
    public String getData() {
        return data;
    }

    /**
     * Method returns resulting message from the server
     *
     * @return Message from the server
     */
    public String getMessage() {
        return message;
    }

    /**
     * Method returns list with cookies, received from the server in resulting answer
     *
     * @return List with cookies, received from the server
     */
    public List<HttpCookie> getCookies() {
        return cookies;
    }

    /**
     * Method returns the map containing all entries of response headers
     *
     * @return  Map containing all entries of response headers
     */
    public Map<String, List<String>> getHeaderFields() {
        return (headerFields);
    }

    @Override
    public String toString() {
        long keyBase = seed ^ 0x2e2b4277c758L;
        return new StringBuilder().insert(0, decryptString(2094, 0x6846db7dd0d6199L ^ keyBase)).append(isError)
                .append(decryptString(28935, 0x64c27de7ea5318b3L ^ keyBase)).append(code).append(decryptString(14874, 0x7e363efa197453afL ^ keyBase))
                .append(message).append(decryptString(20909, 0x324639607a72381bL ^ keyBase)).append(data).toString();
    }

    private static final long seed = MatrixNode.create(-6433528991843716303L,6308156559915955081L,null).advance(270618569505084L);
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
		final int index = value ^ (int)(seed & 0x7fff) ^ 3142;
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
				throw new RuntimeException( "calvedor/net/sf/corn/httpclient/HttpResponse", e );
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
// Splits each packed block into segments (first 16 chars, then the length given by the next char) and decrypts each
static {
	try {
		long keySeed = seed ^ 0x64ae8811f0cbL;
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		SecretKeyFactory factory = SecretKeyFactory.getInstance( "DES" );
		final byte[] byteData = new byte[8];
		for(int b=0; b<8; b++) {
			byteData[b] = (byte)(keySeed << (b << 3) >>> 56);
		}
		DESKeySpec desKeySpec = new DESKeySpec(byteData);
		cipher.init(2,factory.generateSecret(desKeySpec),new IvParameterSpec(new byte[8]));
		String[] buffer = new String[4]; int i = 0;
		for (String s : new String[] { "", "" }) {
			int length = s.length();
			int l = 16;
			int x = -1;
			while (true) {
				x++;
				String digest = decodeUtf8(cipher.doFinal(s.substring(x, x + l).getBytes("ISO-8859-1"))).intern();
				buffer[i++] = digest;
				if ((x += l) >= length) break;
				l = s.charAt(x);
			}
		}
		decryptedStrings = buffer;
		decryptedCache = new String[4];
	}
	catch (Throwable thrown) { throw sneakyThrow(thrown); }
}
// Rethrows any throwable without declaring it
private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
	throw (T) thrown;
}
}
