package me.quanebex.matrix;

public class Settings {
	
	public boolean enabled = false;

	// XOR-decodes the string from the last character backwards, alternating between two keys
	public static String decodeString(String enc) {
		char[] c = enc.toCharArray();
		// Characters are taken from the end: the last uses firstKey, the one before it secondKey,
		// and so on.
		for(int i = c.length - 1,firstKey = 3<<3^3,secondKey = 5<<3^3;i>=0;i--) {
			
			try {
				c[i]=(char) (c[i]^firstKey);}catch(RuntimeException e){
					throw e;}i--;
						// An odd-length string ends here, its first character taking firstKey.
						if(i<0)break;
							c[i]=(char) (c[i]^secondKey);
		}
		return new String(c);
	}

}
