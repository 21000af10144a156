/*
 * Maps class, method and field names to replacement names by hashing a lookup key, finding the
 * digest in a table, and decoding the stored entry with a salted hash of that same key. The public
 * mappers build keys such as an internal class name plus separator plus member name, then call
 * lookup, and fall back to each supertype's name from getHierarchy when the class itself has no
 * entry. All state is static: the mc and ht caches fill lazily, and a null h1 makes every public
 * method return its input unchanged. The digest table is filled by parseMappings from strings
 * produced by decodeString.
 */
package matrix;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Hashtable;
import java.util.Vector;

public class NameMapper {

	private static int                   md;
	/**
	 * Appended to the lookup key only in decodeMapping, so the hash that selects an entry and the
	 * hash that decodes it differ.
	 */
	private static String                s1;  // salt
	/**
	 * Charset name passed to getBytes when turning lookup keys into digest input.
	 */
	private static String                cs;  // charset

	/**
	 * Shared by lookup and decodeMapping, each of which calls reset before feeding it; when null,
	 * every public mapping method returns its input unchanged.
	 */
	private static MessageDigest         h1;  // message digest instance
	/**
	 * Keys are BigInteger digest values and values are still-encoded mapping strings, filled by
	 * parseMappings.
	 */
	private static Hashtable             dt2; // digests table
	/**
	 * Class to internal-name overrides, consulted for method parameter types when building method
	 * keys.
	 */
	private static Hashtable             cnm; // class name mapping table

	private static final boolean         dz = false;
	/**
	 * Inserted between the class name, the member name and each parameter type in lookup keys, and
	 * appended after bare class names.
	 */
	private static String                sp;  // mapping separator

	/**
	 * Keyed by the full lookup string; a hit holds the decoded name and a miss holds the literal
	 * empty string, so each key is hashed at most once.
	 */
	private static Hashtable             mc;  // lookup cache
	/**
	 * Keyed by Class.getName(), holding the ordered internal names built by collectHierarchy.
	 */
	private static Hashtable             ht;  // class hierarchy cache

	/**
	 * Each call decodes one pooled string and parses its records into the table; the eleven first
	 * arguments map to pool slots 0 through 10 through decodeString's XOR with 6515.
	 */
	private static void loadMappings1(Hashtable table) {
		parseMappings(table, decodeString(6514, -16403));
		parseMappings(table, decodeString(6522, -7041));
		parseMappings(table, decodeString(6512, 16938));
		parseMappings(table, decodeString(6518, -24398));
		parseMappings(table, decodeString(6515, 28916));
		parseMappings(table, decodeString(6516, 26983));
		parseMappings(table, decodeString(6523, 19337));
		parseMappings(table, decodeString(6517, 26212));
		parseMappings(table, decodeString(6521, -24390));
		parseMappings(table, decodeString(6513, -32528));
		parseMappings(table, decodeString(6519, 31728));
	}
	private static void loadMappings2(Hashtable table) {}
	private static void loadMappings3(Hashtable table) {}
	private static void loadMappings4(Hashtable table) {}
	private static void loadMappings5(Hashtable table) {}
	private static void loadMappings6(Hashtable table) {}
	private static void loadMappings7(Hashtable table) {}
	private static void loadMappings8(Hashtable table) {}
	private static void loadMappings9(Hashtable table) {}
	private static void loadMappings10(Hashtable table) {}
	private static void loadMappings11(Hashtable table) {}

	/*
	 * Table is located in the form:
	 *    <mapping length><mapping><digest length><digest>
	 */
	private static void parseMappings(Hashtable table, String s) {
		// A string with no records throws at charAt(0), since the loop reads a record before
		// checking the length.
		int l = s.length();
		for(int j=0;;) {
			String m = s.substring(j + 1, j + s.charAt(j) + 1);
			String d = s.substring(j + 2 + m.length(), j + 2 + m.length() + s.charAt(j + 1 + m.length()));
			j = j + m.length() + d.length() + 2;
			// The digest text is read in base 36 and must equal the BigInteger that lookup builds
			// from raw digest bytes for the entry to be found.
			table.put(new BigInteger(d, 36), m);
			// Checked after each record, so the string must end exactly on a record boundary or
			// the next substring call throws.
			if (j >= l) return;
		}
	}

	/**
	 * Strips array brackets and the L...; wrapper, looks up the bare name in slash form, then
	 * rebuilds the same wrapper around the result; any exception, including one from an empty
	 * name, falls through to returning the input.
	 */
	public static String mapClassName(String name) {
		if (h1 == null) return name;
		try {
			// Determine array/object elements etc
			final int p = name.lastIndexOf("[") + 1;
			// For "[[Ljava.lang.String;" lastIndexOf gives 1, so p is 2 and sq is
			// "Ljava.lang.String;"; for a primitive array such as "[I", sq is "I" and the name is
			// returned as is.
			String sq = name.substring(p);
			// If array must be of object type
			if (p > 0 && sq.length() == 1) return name;
			final boolean jt = sq.charAt(0) == 'L' && sq.charAt(sq.length() - 1) == ';'; // Object type
			if (jt) sq = sq.substring(1, sq.length() - 1);

			final boolean h = sq.indexOf('.') > -1; // Has package
			if (h) sq = sq.replace('.', '/');

			// Class keys are the internal name followed by the separator, which keeps them apart
			// from member keys built on the same name.
			String mnt = lookup(sq + sp);
			if (mnt != null) {
				// Dots are restored only when the input used them, so a slash-form input gets a
				// slash-form result.
				if (h) mnt = mnt.replace('/', '.');
				StringBuffer sb = new StringBuffer();
				// Reapplies one bracket for each array dimension counted in p.
				for (int index = 0; index < p; index++) sb.append('[');
				if (jt) sb.append('L');
				sb.append(mnt);
				if (jt) sb.append(';');
				return sb.toString();
			}
		} catch (Throwable t) {}

		return name;
	}

	/**
	 * The descriptor form of the class name mapping, as its callers name it.
	 */
	public static String mapDescriptor(String name) {
		return mapClassName(name);
	}

	/**
	 * Looks up the declaring class first and then each supertype in getHierarchy order, returning
	 * the first hit; a null cls, a null h1 or any exception yields n unchanged.
	 */
	public static String mapMethodName(String n, Class cls, Class[] ps) {
		if (h1 == null || cls == null) return n; {
		try {
			String cn = cls.getName().replace('.', '/');
			StringBuffer sb = new StringBuffer();
			// Method keys take the form class, separator, name, separator, then each parameter
			// type followed by the separator, so a method with no parameters ends with name plus
			// separator.
			sb.append(sp); sb.append(n); sb.append(sp);
			if (ps != null && ps.length > 0) {
				for (int i=0;i<ps.length;++i) {
					Class cl = ps[i];
					// Parameter types use the cnm override when present, otherwise their own
					// internal name, so keys match whatever names the table was built with.
					sb.append(cnm.containsKey(cl) ? (String)cnm.get(cl) : cl.getName().replace('.', '/'));
					sb.append(sp);
				}
			}
			String ss = sb.toString();
			String m = lookup(cn + ss);
			if (m != null) return m;
			// Only the suffix is reused, so the same method signature is tried under each
			// superclass and interface name.
			m = lookupInHierarchy(cls, ss);
			if (m != null) return m;
		} catch (Throwable t) {}
		return n; }
	}

	/**
	 * Field keys are class, separator, field name with no trailing separator, which keeps them
	 * apart from method keys with no parameters.
	 */
	public static String mapFieldName(Class cls, String fn) {
		if (h1 == null || cls == null) return fn; {
		try {
			String cn = cls.getName().replace('.', '/');
			StringBuffer sb = new StringBuffer();
			sb.append(sp); sb.append(fn);
			String ss = sb.toString();
			String m = lookup(cn + ss);
			if (m != null) return m;
			m = lookupInHierarchy(cls, ss);
			if (m != null) return m;
		} catch (Throwable t) {}
		return fn; }
	}

	// Misses are cached as an empty string
	private static String lookup(String nd) {
		// A cached empty string skips the digest and is turned into null by the identity check
		// below.
		String r = (String)mc.get(nd);
		if (r == null) {
			if (r == "") return null;
			h1.reset();
			try {
			 	h1.update(nd.getBytes(cs));
			} catch (UnsupportedEncodingException _e) {}
			byte ba[] = h1.digest();
			// The digest bytes are read as a signed two's-complement number, so a digest whose
			// first byte has its top bit set gives a negative key.
			BigInteger bi = new BigInteger(ba);
			r = (String)dt2.get(bi);
			if (r != null) {
				r = decodeMapping(nd, r);
				mc.put(nd, r);
			} else {
				// The stored empty string is the same interned literal compared with == further
				// down, which is what makes the miss marker recognisable.
				mc.put(nd, "");
				return null;
			}
		}
		if (r == "") return null;
		return r;
	}

	/**
	 * XORs each char of the stored entry with the digest of key plus salt, cycling through the
	 * digest bytes when the entry is longer than the digest.
	 */
	private static String decodeMapping(String nd, String t) {
		h1.reset();
		byte nb[] = null;
		try {
			// The salt follows the key, so the decoding bytes differ from the digest that located
			// the entry.
			nb = new StringBuffer().append(nd).append(s1).toString().getBytes(cs);
		} catch (UnsupportedEncodingException _e) {}
		h1.update(nb);
		byte ba[] = h1.digest();
		char[] tc = t.toCharArray();
		StringBuffer b = new StringBuffer(tc.length);
		for(int i=0;i<tc.length;++i) {
			char c = tc[i];
			// For every index this takes ba[i % ba.length]; with a 20-byte digest, char 21 uses
			// byte 1.
			byte index = i < ba.length-1 ? ba[i] : ba[i % ba.length];
			// A negative byte becomes a char with its upper eight bits set, so those bits of the
			// char are flipped as well.
			b.append((char)(c^(char)index));
		}
		return b.toString();
	}

	/**
	 * Tries each supertype name in the cached order and stops at the first hit, so an entry on a
	 * nearer superclass shadows one on an interface.
	 */
	private static String lookupInHierarchy(Class cl, String ss) {
		Vector hr = getHierarchy(cl);
		final int s = hr.size();
		for(int i=0;i<s;++i) {
			String cn = (String)hr.elementAt(i);
			String m = lookup(cn + ss);
			if (m != null) return m;
		}
		return null;
	}

	private static String mappedInternalName(Class c) {
		return (cnm.containsKey(c)) ? (String)cnm.get(c) : c.getName().replace('.', '/');
	}

	/**
	 * The cache is keyed by class name, so classes of the same name share one cached list.
	 */
	private static Vector getHierarchy(Class c) {
		String cn = c.getName();
		Vector ch = (Vector)ht.get(cn);
		if (ch != null) {
			return ch;
		}
		Vector nc = new Vector();
		// The seen table lives only for this walk and keeps an interface reached through several
		// paths from being listed twice.
		collectHierarchy(c, nc, new Hashtable());
		ht.put(cn, nc);
		return nc;
	}

	/**
	 * Depth-first: the superclass and its whole ancestry come before this class's own interfaces,
	 * which sets the search order used by lookupInHierarchy.
	 */
	private static void collectHierarchy(Class c, Vector h, Hashtable seen) {
		Class sc = c.getSuperclass();
		if (sc != null && !seen.containsKey(sc)) {
			// Names are stored in slash form to match the internal names used in lookup keys.
			h.addElement(sc.getName().replace('.', '/'));
			seen.put(sc, sc);
			collectHierarchy(sc, h, seen);
		}
		// Interfaces of an interface are walked too, since getSuperclass returns null for them.
		Class[] ca = c.getInterfaces();
		for (int i=0;i<ca.length;++i) {
			Class nc = ca[i];
			if (!seen.containsKey(nc)) {
				h.addElement(nc.getName().replace('.', '/'));
				seen.put(nc, nc);
				collectHierarchy(nc, h, seen);
			}
		}
	}

	private static String internalName(Class c) {
		return c.getName().replace('.', '/');
	}

	/**
	 * Eleven slots, matching the range of indices that decodeString derives from its first
	 * argument.
	 */
	private static final String[] ra = new String[11]; // encoded string pool
	/**
	 * Filled on first decode of each slot and returned directly afterwards.
	 */
	private static final String[] rd = new String[11]; // decoded string cache

	// Sequence decryption
	private static String decodeString(int s, int k) {
		// When the pool's first slot is unset, a placeholder of "$" plus the number is returned
		// instead of decoding.
		if (ra[0] == null) return "$" + s;
		// The slot index is the first argument XOR 6515; for 6514 this gives 1 and for 6523 it
		// gives 8.
		int pa = (s ^ 6515) & 65535; // Address
		if (rd[pa] != null) return rd[pa];
		char[] sd = ra[pa].toCharArray();
		int key = 0;
		// The low byte of the first encoded char selects a key byte, and that char is then decoded
		// along with the rest.
		switch(((int)sd[0]) & 255) {
			case 0:
				key = 139;
				break;
			case 1:
				key = 179;
				break;
			case 2:
				key = 200;
				break;
			case 3:
				key = 41;
				break;
			case 4:
				key = 81;
				break;
			case 5:
				key = 240;
				break;
			case 6:
				key = 235;
				break;
			case 7:
				key = 143;
				break;
			case 8:
				key = 37;
				break;
			case 9:
				key = 25;
				break;
			case 10:
				key = 73;
				break;
			case 11:
				key = 217;
				break;
			case 12:
				key = 156;
				break;
			case 13:
				key = 38;
				break;
			case 14:
				key = 248;
				break;
			case 15:
				key = 223;
				break;
			case 16:
				key = 181;
				break;
			case 17:
				key = 170;
				break;
			case 18:
				key = 62;
				break;
			case 19:
				key = 51;
				break;
			case 20:
				key = 245;
				break;
			case 21:
				key = 209;
				break;
			case 22:
				key = 65;
				break;
			case 23:
				key = 104;
				break;
			case 24:
				key = 112;
				break;
			case 25:
				key = 47;
				break;
			case 26:
				key = 213;
				break;
			case 27:
				key = 6;
				break;
			case 28:
				key = 70;
				break;
			case 29:
				key = 207;
				break;
			case 30:
				key = 32;
				break;
			case 31:
				key = 221;
				break;
			case 32:
				key = 93;
				break;
			case 33:
				key = 196;
				break;
			case 34:
				key = 230;
				break;
			case 35:
				key = 216;
				break;
			case 36:
				key = 95;
				break;
			case 37:
				key = 18;
				break;
			case 38:
				key = 164;
				break;
			case 39:
				key = 60;
				break;
			case 40:
				key = 214;
				break;
			case 41:
				key = 11;
				break;
			case 42:
				key = 236;
				break;
			case 43:
				key = 132;
				break;
			case 44:
				key = 189;
				break;
			case 45:
				key = 154;
				break;
			case 46:
				key = 68;
				break;
			case 47:
				key = 172;
				break;
			case 48:
				key = 13;
				break;
			case 49:
				key = 115;
				break;
			case 50:
				key = 43;
				break;
			case 51:
				key = 133;
				break;
			case 52:
				key = 220;
				break;
			case 53:
				key = 126;
				break;
			case 54:
				key = 155;
				break;
			case 55:
				key = 9;
				break;
			case 56:
				key = 121;
				break;
			case 57:
				key = 197;
				break;
			case 58:
				key = 69;
				break;
			case 59:
				key = 229;
				break;
			case 60:
				key = 103;
				break;
			case 61:
				key = 160;
				break;
			case 62:
				key = 211;
				break;
			case 63:
				key = 141;
				break;
			case 64:
				key = 34;
				break;
			case 65:
				key = 224;
				break;
			case 66:
				key = 71;
				break;
			case 67:
				key = 219;
				break;
			case 68:
				key = 167;
				break;
			case 69:
				key = 14;
				break;
			case 70:
				key = 206;
				break;
			case 71:
				key = 254;
				break;
			case 72:
				key = 144;
				break;
			case 73:
				key = 210;
				break;
			case 74:
				key = 108;
				break;
			case 75:
				key = 48;
				break;
			case 76:
				key = 54;
				break;
			case 77:
				key = 78;
				break;
			case 78:
				key = 253;
				break;
			case 79:
				key = 176;
				break;
			case 80:
				key = 151;
				break;
			case 81:
				key = 27;
				break;
			case 82:
				key = 162;
				break;
			case 83:
				key = 33;
				break;
			case 84:
				key = 244;
				break;
			case 85:
				key = 7;
				break;
			case 86:
				key = 190;
				break;
			case 87:
				key = 225;
				break;
			case 88:
				key = 101;
				break;
			case 89:
				key = 173;
				break;
			case 90:
				key = 99;
				break;
			case 91:
				key = 174;
				break;
			case 92:
				key = 117;
				break;
			case 93:
				key = 109;
				break;
			case 94:
				key = 39;
				break;
			case 95:
				key = 83;
				break;
			case 96:
				key = 113;
				break;
			case 97:
				key = 148;
				break;
			case 98:
				key = 88;
				break;
			case 99:
				key = 142;
				break;
			case 100:
				key = 123;
				break;
			case 101:
				key = 199;
				break;
			case 102:
				key = 36;
				break;
			case 103:
				key = 122;
				break;
			case 104:
				key = 45;
				break;
			case 105:
				key = 56;
				break;
			case 106:
				key = 252;
				break;
			case 107:
				key = 166;
				break;
			case 108:
				key = 120;
				break;
			case 109:
				key = 12;
				break;
			case 110:
				key = 29;
				break;
			case 111:
				key = 57;
				break;
			case 112:
				key = 226;
				break;
			case 113:
				key = 165;
				break;
			case 114:
				key = 191;
				break;
			case 115:
				key = 59;
				break;
			case 116:
				key = 202;
				break;
			case 117:
				key = 63;
				break;
			case 118:
				key = 227;
				break;
			case 119:
				key = 66;
				break;
			case 120:
				key = 100;
				break;
			case 121:
				key = 204;
				break;
			case 122:
				key = 228;
				break;
			case 123:
				key = 92;
				break;
			case 124:
				key = 26;
				break;
			case 125:
				key = 114;
				break;
			case 126:
				key = 82;
				break;
			case 127:
				key = 118;
				break;
			case 128:
				key = 222;
				break;
			case 129:
				key = 250;
				break;
			case 130:
				key = 8;
				break;
			case 131:
				key = 163;
				break;
			case 132:
				key = 194;
				break;
			case 133:
				key = 147;
				break;
			case 134:
				key = 125;
				break;
			case 135:
				key = 94;
				break;
			case 136:
				key = 102;
				break;
			case 137:
				key = 234;
				break;
			case 138:
				key = 74;
				break;
			case 139:
				key = 79;
				break;
			case 140:
				key = 242;
				break;
			case 141:
				key = 50;
				break;
			case 142:
				key = 31;
				break;
			case 143:
				key = 72;
				break;
			case 144:
				key = 159;
				break;
			case 145:
				key = 111;
				break;
			case 146:
				key = 131;
				break;
			case 147:
				key = 178;
				break;
			case 148:
				key = 105;
				break;
			case 149:
				key = 241;
				break;
			case 150:
				key = 124;
				break;
			case 151:
				key = 208;
				break;
			case 152:
				key = 5;
				break;
			case 153:
				key = 49;
				break;
			case 154:
				key = 20;
				break;
			case 155:
				key = 169;
				break;
			case 156:
				key = 212;
				break;
			case 157:
				key = 180;
				break;
			case 158:
				key = 1;
				break;
			case 159:
				key = 146;
				break;
			case 160:
				key = 247;
				break;
			case 161:
				key = 198;
				break;
			case 162:
				key = 150;
				break;
			case 163:
				key = 16;
				break;
			case 164:
				key = 168;
				break;
			case 165:
				key = 239;
				break;
			case 166:
				key = 152;
				break;
			case 167:
				key = 255;
				break;
			case 168:
				key = 187;
				break;
			case 169:
				key = 182;
				break;
			case 170:
				key = 28;
				break;
			case 171:
				key = 42;
				break;
			case 172:
				key = 89;
				break;
			case 173:
				key = 46;
				break;
			case 174:
				key = 75;
				break;
			case 175:
				key = 91;
				break;
			case 176:
				key = 76;
				break;
			case 177:
				key = 119;
				break;
			case 178:
				key = 231;
				break;
			case 179:
				key = 233;
				break;
			case 180:
				key = 110;
				break;
			case 181:
				key = 130;
				break;
			case 182:
				key = 55;
				break;
			case 183:
				key = 193;
				break;
			case 184:
				key = 246;
				break;
			case 185:
				key = 85;
				break;
			case 186:
				key = 97;
				break;
			case 187:
				key = 0;
				break;
			case 188:
				key = 10;
				break;
			case 189:
				key = 237;
				break;
			case 190:
				key = 52;
				break;
			case 191:
				key = 157;
				break;
			case 192:
				key = 86;
				break;
			case 193:
				key = 203;
				break;
			case 194:
				key = 238;
				break;
			case 195:
				key = 53;
				break;
			case 196:
				key = 23;
				break;
			case 197:
				key = 175;
				break;
			case 198:
				key = 158;
				break;
			case 199:
				key = 171;
				break;
			case 200:
				key = 153;
				break;
			case 201:
				key = 137;
				break;
			case 202:
				key = 64;
				break;
			case 203:
				key = 35;
				break;
			case 204:
				key = 21;
				break;
			case 205:
				key = 24;
				break;
			case 206:
				key = 17;
				break;
			case 207:
				key = 251;
				break;
			case 208:
				key = 106;
				break;
			case 209:
				key = 90;
				break;
			case 210:
				key = 192;
				break;
			case 211:
				key = 195;
				break;
			case 212:
				key = 15;
				break;
			case 213:
				key = 185;
				break;
			case 214:
				key = 40;
				break;
			case 215:
				key = 58;
				break;
			case 216:
				key = 201;
				break;
			case 217:
				key = 183;
				break;
			case 218:
				key = 30;
				break;
			case 219:
				key = 4;
				break;
			case 220:
				key = 218;
				break;
			case 221:
				key = 96;
				break;
			case 222:
				key = 127;
				break;
			case 223:
				key = 161;
				break;
			case 224:
				key = 186;
				break;
			case 225:
				key = 77;
				break;
			case 226:
				key = 188;
				break;
			case 227:
				key = 249;
				break;
			case 228:
				key = 128;
				break;
			case 229:
				key = 44;
				break;
			case 230:
				key = 184;
				break;
			case 231:
				key = 135;
				break;
			case 232:
				key = 19;
				break;
			case 233:
				key = 243;
				break;
			case 234:
				key = 22;
				break;
			case 235:
				key = 138;
				break;
			case 236:
				key = 177;
				break;
			case 237:
				key = 2;
				break;
			case 238:
				key = 87;
				break;
			case 239:
				key = 145;
				break;
			case 240:
				key = 215;
				break;
			case 241:
				key = 67;
				break;
			case 242:
				key = 129;
				break;
			case 243:
				key = 232;
				break;
			case 244:
				key = 149;
				break;
			case 245:
				key = 84;
				break;
			case 246:
				key = 61;
				break;
			case 247:
				key = 98;
				break;
			case 248:
				key = 80;
				break;
			case 249:
				key = 116;
				break;
			case 250:
				key = 107;
				break;
			case 251:
				key = 205;
				break;
			case 252:
				key = 136;
				break;
			case 253:
				key = 3;
				break;
			case 254:
				key = 140;
				break;
			default:
				key = 134;
				break;
		}
		// The low byte of k minus the key, wrapped into 0..255, seeds the key for even positions;
		// with k = -16403 the low byte is 237, so a key of 240 gives 253.
		int hk = (k & 255) - key;
		if (hk < 0) hk += 256;
		// The second byte of k, 191 for k = -16403, minus the key and wrapped the same way seeds
		// the key for odd positions.
		int mk = ((k & 65535) >>> 8) - key;
		if (mk < 0) mk += 256;
		// Even and odd positions use separate running keys; after each char the key is rotated
		// right by three bits within a byte and XORed with the decoded char, so each char depends
		// on the ones before it of the same parity.
		for(int index = 0; index < sd.length; index++) {
			boolean z = (index % 2) != 0;
			int offset = index;
			char c = sd[offset];
			if (!z) {
				sd[offset] = (char)(c^hk);
				hk = ((hk>>>3|hk<<5)^sd[index])&255;
			} else {
				sd[offset] = (char)(c^mk);
				mk = ((mk>>>3|mk<<5)^sd[index])&255;
			}
		}
		// Interning makes equal decoded strings share one instance.
		rd[pa] = new String(sd).intern();
		return rd[pa];
	}
}
