/*
 * Maps class descriptors, method names and field names to replacement names found in a hash-keyed
 * table, returning the input unchanged whenever no entry matches. Each lookup key joins an owner's
 * internal name, the member name and any parameter types with a delimiter. The key is hashed with
 * the shared MessageDigest and the signed hash is looked up among BigInteger keys parsed from
 * length-prefixed blobs. A hit is decoded by XOR with a second digest of the key plus salt, then
 * cached. Methods and fields fall back to the owner's superclasses and interfaces in a cached
 * order.
 */
package matrix;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Hashtable;
import java.util.Vector;

public class MemberNameResolver {
  /**
   * Encoded blobs, indexed by the slot that decryptString computes from its first argument; while
   * slot 0 is null, decryptString returns a placeholder instead of decoding.
   */
  private static final String[] encodedStrings = new String[11];
  /**
   * Holds each blob after it is decoded and interned, at the same index, so each slot is decoded
   * at most once.
   */
  private static final String[] decodedStrings = new String[11];

  /**
   * Feeds the given table from eleven blobs; the index formula in decryptString maps the first
   * arguments to slots 0 through 10, one each, for example -30709 (0xFFFF880B) gives 10 and -30719
   * (0xFFFF8801) gives 0.
   */
  private static void registerDefaults(Hashtable reserved) {
    loadMappings(reserved, decryptString(-30709, -18157));
    loadMappings(reserved, decryptString(-30713, 14474));
    loadMappings(reserved, decryptString(-30714, -24136));
    loadMappings(reserved, decryptString(-30716, -2578));
    loadMappings(reserved, decryptString(-30717, -32025));
    loadMappings(reserved, decryptString(-30715, 32256));
    loadMappings(reserved, decryptString(-30719, 23604));
    loadMappings(reserved, decryptString(-30720, 16828));
    loadMappings(reserved, decryptString(-30718, 30907));
    loadMappings(reserved, decryptString(-30712, -5114));
    loadMappings(reserved, decryptString(-30711, -1827));
  }

  private static void registerReserved(Hashtable reserved) {
    
  }

  private static void registerAliases(Hashtable aliases) {
    
  }

  private static void registerFallbacks(Hashtable fallbacks) {
    
  }

  private static void registerOverrides(Hashtable overrides) {
    
  }

  private static void registerProxies(Hashtable proxies) {
    
  }

  private static void registerHooks(Hashtable hooks) {
    
  }

  private static void registerLegacy(Hashtable legacy) {
    
  }

  private static void registerArrays(Hashtable arrays) {
    
  }

  private static void registerWrappers(Hashtable wrappers) {
    
  }

  private static void registerCompat(Hashtable compat) {

  }

  // Each entry is a length-prefixed name followed by a length-prefixed base-36 digest key.
  private static void loadMappings(Hashtable table, String raw) {
    // Each prefix is a single char read as its numeric value, so a name or key may be up to 65535
    // chars long; the loop parses at least one entry before testing the end.
    int length = raw.length();

    int idx = 0;
    while (true) {
      int len = raw.charAt(idx++);
      String name = raw.substring(idx, idx + len);
      idx += name.length();

      int keyLen = raw.charAt(idx++);
      String key = raw.substring(idx, idx + keyLen);
      idx += key.length();

      // Radix 36 allows a leading minus sign, so the stored key can equal the signed BigInteger
      // that lookupMapping builds from raw digest bytes.
      BigInteger digestKey = new BigInteger(key, 36);
      // If a key appears twice, the later entry replaces the earlier one in the table.
      table.put(digestKey, name);

      if (idx >= length) {
        break;
      }
    }
  }

  private static int seed;
  private static String salt;
  private static String charset;

  /**
   * While this is null, mapDescriptor, mapMethod and mapField return their input unchanged;
   * lookupMapping and decodeWithKey both reset it before use.
   */
  private static MessageDigest digest;
  /**
   * Maps signed digest values to encoded names; a value found here is decoded by decodeWithKey
   * before anyone sees it.
   */
  private static Hashtable digestToName;
  /**
   * Per-class internal names that take precedence over Class.getName() when parameter types are
   * written into a method key.
   */
  private static Hashtable classNames;

  private static final boolean verbose = false;

  /**
   * Separates owner, member name and each parameter type inside a lookup key, so "a" + "bc" and
   * "ab" + "c" hash differently.
   */
  private static String delimiter;

  /**
   * Lookup key to decoded name, or "" for a key already found to have no entry.
   */
  private static Hashtable resolvedCache;
  /**
   * Class name to the ordered list of supertype internal names built by collectSupertypes.
   */
  private static Hashtable hierarchyCache;

  /**
   * Strips array brackets and the L...; wrapper, looks up the bare class name, then rebuilds the
   * same shape. For "[[Ljava/lang/String;" dim is 2 and the key is "java/lang/String" plus the
   * delimiter; a hit comes back as "[[L" + mapped + ";".
   */
  public static String mapDescriptor(String in) {
    if (digest == null) {
      return in;
    }

    try {
      // lastIndexOf returns -1 when there is no bracket, so dim is 0 for a non-array name and
      // otherwise counts the brackets up to the last one.
      int dim = in.lastIndexOf("[") + 1;
      String name = in.substring(dim);

      // A one-character name after brackets is a primitive element such as "[I", which has no
      // mapping.
      if (dim > 0 && name.length() == 1) {
        return in; 
      }

      boolean isObject = false;
      // An empty name throws here and the catch returns the input unchanged.
      if (name.charAt(0) == 'L' &&
          name.charAt(name.length() - 1) == ';') {
        isObject = true;
        name = name.substring(1, name.length() - 1);
      }

      // Dotted names such as those from Class.getName() are looked up in slash form and converted
      // back afterward, so the caller gets the style it passed in.
      boolean dotted = name.indexOf('.') > -1;
      if (dotted) {
        name = name.replace('.', '/');
      }

      // Class keys end with the delimiter, the same shape that mapField and mapMethod use for
      // member keys.
      String mapped = lookupMapping(name + delimiter);
      if (mapped == null) {
        return in;
      }

      if (dotted) {
        mapped = mapped.replace('/', '.');
      }

      StringBuffer buf = new StringBuffer();
      for (int i = 0; i < dim; ++i) {
        buf.append('[');
      }
      if (isObject) {
        buf.append('L');
      }
      buf.append(mapped);
      if (isObject) {
        buf.append(';');
      }

      return buf.toString();
    } catch (Throwable e) {
      return in;
    }
  }

  /**
   * Builds the suffix delimiter + name + delimiter, then each parameter type followed by a
   * delimiter, and tries it first with the owner's internal name and then with each supertype. A
   * method with no parameters yields "/name/"-style suffixes ending in the delimiter, which keeps
   * its key distinct from a field's.
   */
  public static String mapMethod(String in, Class owner, Class[] params) {
    if (digest == null || owner == null) {
      return in;
    }

    try {
      String ownerName = owner.getName().replace('.', '/');

      StringBuffer buf = new StringBuffer();
      buf.append(delimiter);
      buf.append(in);
      buf.append(delimiter);
      // Null and empty params give the same key.
      if (params != null && params.length > 0) {
        for (int i = 0; i < params.length; ++i) {
          Class p = params[i];
          // Parameter types use the same classNames-first rule as mapClassName, so a type listed
          // there contributes its stored name to the hash.
          if (classNames.containsKey(p)) {
            buf.append((String) classNames.get(p));
          } else {
            buf.append(p.getName().replace('.', '/'));
          }
          buf.append(delimiter);
        }
      }
      String suffix = buf.toString();

      String mapped = lookupMapping(ownerName + suffix);
      if (mapped != null) {
        return mapped;
      }

      // Inherited methods are found by re-hashing the same suffix against each supertype name,
      // nearest superclass first.
      mapped = lookupInherited(owner, suffix);
      if (mapped != null) {
        return mapped;
      }

      return in;
    } catch (Throwable e) {
      return in;
    }
  }

  /**
   * The key is owner + delimiter + field name, with no trailing delimiter, so a field never
   * collides with a no-argument method of the same name.
   */
  public static String mapField(Class owner, String in) {
    if (digest == null || owner == null) {
      return in;
    }

    try {
      String ownerName = owner.getName().replace('.', '/');
      StringBuffer buf = new StringBuffer();
      buf.append(delimiter);
      buf.append(in);
      String suffix = buf.toString();

      String mapped = lookupMapping(ownerName + suffix);
      if (mapped != null) {
        return mapped;
      }

      // Fields declared in a superclass or interface are found through the cached hierarchy, in
      // the same order as for methods.
      mapped = lookupInherited(owner, suffix);
      if (mapped != null) {
        return mapped;
      }

      return in;
    } catch (Throwable e) {
      return in;
    }
  }

  // Misses are cached as "" so the digest is computed only once per key.
  private static String lookupMapping(String key) {
    String mapped = (String) resolvedCache.get(key);
    if (mapped == null && mapped != "") {
      digest.reset();
      try {
        // If the charset name is unsupported, the exception is swallowed and the digest covers no
        // bytes.
        digest.update(key.getBytes(charset));
      } catch (UnsupportedEncodingException e) {

      }
      byte[] hash = digest.digest();
      // The one-argument BigInteger constructor reads the hash as a signed two's-complement
      // number, which is the form loadMappings parses from base 36.
      BigInteger hashKey = new BigInteger(hash);
      mapped = (String) digestToName.get(hashKey);

      if (mapped != null) {
        // Only hits are decoded; the decoded name, not the stored one, goes into the cache.
        mapped = decodeWithKey(key, mapped);
  
        resolvedCache.put(key, mapped);
      } else {
        resolvedCache.put(key, "");
      }
    } 
    if (mapped == "") { 
      mapped = null;
    }
    return mapped;
  }

  /**
   * XORs each char of the stored name with a byte of the digest of key + salt, reusing the digest
   * bytes cyclically. Because it depends on the full lookup key, the same stored text decodes
   * differently for different owners or signatures.
   */
  private static String decodeWithKey(String key, String mapped) {
    digest.reset();

    byte[] bytes = null;
    try {
      bytes = (key + salt).getBytes(charset);
    } catch (UnsupportedEncodingException e) {

    }
    digest.update(bytes);
    byte[] keyBuffer = digest.digest();

    char[] chars = mapped.toCharArray();
    StringBuffer out = new StringBuffer(chars.length);

    int charLength = chars.length;
    for (int i = 0; i < charLength; ++i) {
      char c = chars[i];
      byte byteKey = 0;
      // Both branches pick the same byte for indices below the digest length; past it, i % length
      // wraps back to the first bytes.
      if (i < keyBuffer.length - 1) {
        byteKey = keyBuffer[i];
      } else {
        byteKey = keyBuffer[i % keyBuffer.length];
      }
      // Casting a negative byte to char sign-extends it, so a byte of 0x85 XORs with 0xFF85 and
      // flips the high bits of the char as well.
      c = (char) (c ^ (char) byteKey);
      out.append(c);
    }

    return out.toString();
  }

  /**
   * Returns the first match in hierarchy order, so a mapping on a nearer superclass hides one on a
   * farther ancestor or an interface.
   */
  private static String lookupInherited(Class owner, String suffix) {
    Vector hierarchy = getHierarchy(owner);

    int length = hierarchy.size();
    for (int i = 0; i < length; ++i) {
      String supername = (String) hierarchy.elementAt(i);
      String mapped = lookupMapping(supername + suffix);
      if (mapped != null) {
        return mapped;
      }
    }
    return null;
  }

  /**
   * Looks up the class in classNames first and falls back to its slash-separated Class.getName().
   */
  private static String mapClassName(Class c) {
    if (classNames.containsKey(c)) {
      return (String) classNames.get(c);
    }
    return c.getName().replace('.', '/');
  }

  /**
   * Computed once per class name and then served from hierarchyCache, so later lookups skip the
   * reflection calls.
   */
  private static Vector getHierarchy(Class c) {
    String name = c.getName();
    Vector hierarchy = (Vector) hierarchyCache.get(name);
    if (hierarchy != null) {
      return hierarchy;
    }

    hierarchy = new Vector();
    collectSupertypes(c, hierarchy, new Hashtable());
    hierarchyCache.put(name, hierarchy);
    return hierarchy;
  }
  
  /**
   * Adds the superclass, then recurses through its ancestors and their interfaces, and only then
   * adds the class's own interfaces. For class C extends B implements I, where B implements J, the
   * order is B, then B's ancestors, J, then I.
   */
  private static void collectSupertypes(Class c, Vector out, Hashtable seen) {
    Class superclass = c.getSuperclass();
    // The seen table stops an interface reached through several paths from being listed or walked
    // twice; Object and interfaces have no superclass, which ends this branch.
    if (superclass != null && !seen.containsKey(superclass)) {
      out.addElement(superclass.getName().replace('.', '/'));
      seen.put(superclass, superclass);
      collectSupertypes(superclass, out, seen);
    }
    
    // For an interface, getInterfaces returns its superinterfaces, so interface chains are walked
    // too.
    Class[] interfaces = c.getInterfaces();
    for (int i = 0; i < interfaces.length; ++i) {
      Class intf = interfaces[i];
      if (!seen.containsKey(intf)) {
        out.addElement(intf.getName().replace('.', '/'));
        seen.put(intf, intf);
        collectSupertypes(intf, out, seen);
      }
    }
  }

  /**
   * Converts a Class.getName() result such as "java.lang.String" to its slash form
   * "java/lang/String".
   */
  private static String internalName(Class c) {
    return c.getName().replace('.', '/');
  }

  /**
   * Decodes the blob at the slot derived from blobKey using two byte keys derived from textKey and
   * a starting value chosen by the blob's first char, then caches the result.
   */
  private static String decryptString(int blobKey, int textKey) {
    // Until slot 0 is filled, callers get "$" followed by blobKey, for example "$-30709".
    if (encodedStrings[0] == null) return "$" + blobKey;
    // XOR with 0xFFFF8801 then masking to 16 bits turns the negative argument into a small index:
    // -30711 is 0xFFFF8809, giving 8.
    int index = (blobKey ^ 0xFFFF8801) & 0x0000FFFF;

    if (decodedStrings[index] != null) {
      return decodedStrings[index];
    }

    char[] chars = encodedStrings[index].toCharArray();

    // Only the low 8 bits of the first char select the starting value, so every char maps to one
    // of 256 cases.
    int state = (int) chars[0] & 0xFF;
    
   int initialKey = 0;
    // Fixed table from that byte to a starting value; any value not listed, which is only 0xff,
    // takes the default.
    switch (state) {
      case 0x00: initialKey = 0x22; break;
      case 0x01: initialKey = 0x3c; break;
      case 0x02: initialKey = 0xf0; break;
      case 0x03: initialKey = 0x8a; break;
      case 0x04: initialKey = 0x6b; break;
      case 0x05: initialKey = 0x50; break;
      case 0x06: initialKey = 0x70; break;
      case 0x07: initialKey = 0x36; break;
      case 0x08: initialKey = 0x67; break;
      case 0x09: initialKey = 0x46; break;
      case 0x0a: initialKey = 0x65; break;
      case 0x0b: initialKey = 0xb9; break;
      case 0x0c: initialKey = 0x13; break;
      case 0x0d: initialKey = 0x5c; break;
      case 0x0e: initialKey = 0xcd; break;
      case 0x0f: initialKey = 0x95; break;
      case 0x10: initialKey = 0xca; break;
      case 0x11: initialKey = 0xde; break;
      case 0x12: initialKey = 0x7d; break;
      case 0x13: initialKey = 0x43; break;
      case 0x14: initialKey = 0x21; break;
      case 0x15: initialKey = 0x3a; break;
      case 0x16: initialKey = 0x5e; break;
      case 0x17: initialKey = 0x3e; break;
      case 0x18: initialKey = 0x5b; break;
      case 0x19: initialKey = 0x57; break;
      case 0x1a: initialKey = 0x62; break;
      case 0x1b: initialKey = 0x76; break;
      case 0x1c: initialKey = 0xd3; break;
      case 0x1d: initialKey = 0x81; break;
      case 0x1e: initialKey = 0x03; break;
      case 0x1f: initialKey = 0x56; break;
      case 0x20: initialKey = 0x89; break;
      case 0x21: initialKey = 0xd6; break;
      case 0x22: initialKey = 0x74; break;
      case 0x23: initialKey = 0xcb; break;
      case 0x24: initialKey = 0xe4; break;
      case 0x25: initialKey = 0xe0; break;
      case 0x26: initialKey = 0x35; break;
      case 0x27: initialKey = 0xfb; break;
      case 0x28: initialKey = 0xdc; break;
      case 0x29: initialKey = 0xa5; break;
      case 0x2a: initialKey = 0x5f; break;
      case 0x2b: initialKey = 0x1c; break;
      case 0x2c: initialKey = 0x29; break;
      case 0x2d: initialKey = 0xbb; break;
      case 0x2e: initialKey = 0x94; break;
      case 0x2f: initialKey = 0x30; break;
      case 0x30: initialKey = 0xe8; break;
      case 0x31: initialKey = 0x51; break;
      case 0x32: initialKey = 0xc3; break;
      case 0x33: initialKey = 0x37; break;
      case 0x34: initialKey = 0x91; break;
      case 0x35: initialKey = 0xf3; break;
      case 0x36: initialKey = 0x0e; break;
      case 0x37: initialKey = 0x1e; break;
      case 0x38: initialKey = 0xec; break;
      case 0x39: initialKey = 0x0a; break;
      case 0x3a: initialKey = 0xd7; break;
      case 0x3b: initialKey = 0xd0; break;
      case 0x3c: initialKey = 0xcc; break;
      case 0x3d: initialKey = 0xdf; break;
      case 0x3e: initialKey = 0x92; break;
      case 0x3f: initialKey = 0xc0; break;
      case 0x40: initialKey = 0xd1; break;
      case 0x41: initialKey = 0x34; break;
      case 0x42: initialKey = 0x8e; break;
      case 0x43: initialKey = 0xb0; break;
      case 0x44: initialKey = 0x17; break;
      case 0x45: initialKey = 0x0d; break;
      case 0x46: initialKey = 0x54; break;
      case 0x47: initialKey = 0x23; break;
      case 0x48: initialKey = 0xab; break;
      case 0x49: initialKey = 0xaa; break;
      case 0x4a: initialKey = 0x4e; break;
      case 0x4b: initialKey = 0x84; break;
      case 0x4c: initialKey = 0x2c; break;
      case 0x4d: initialKey = 0xcf; break;
      case 0x4e: initialKey = 0x16; break;
      case 0x4f: initialKey = 0xae; break;
      case 0x50: initialKey = 0xe7; break;
      case 0x51: initialKey = 0xa0; break;
      case 0x52: initialKey = 0x9b; break;
      case 0x53: initialKey = 0xc9; break;
      case 0x54: initialKey = 0x4b; break;
      case 0x55: initialKey = 0x55; break;
      case 0x56: initialKey = 0x1d; break;
      case 0x57: initialKey = 0x04; break;
      case 0x58: initialKey = 0xfe; break;
      case 0x59: initialKey = 0x79; break;
      case 0x5a: initialKey = 0x63; break;
      case 0x5b: initialKey = 0xa4; break;
      case 0x5c: initialKey = 0x20; break;
      case 0x5d: initialKey = 0x97; break;
      case 0x5e: initialKey = 0xf7; break;
      case 0x5f: initialKey = 0x02; break;
      case 0x60: initialKey = 0x33; break;
      case 0x61: initialKey = 0xd4; break;
      case 0x62: initialKey = 0x6d; break;
      case 0x63: initialKey = 0xa9; break;
      case 0x64: initialKey = 0x9e; break;
      case 0x65: initialKey = 0x69; break;
      case 0x66: initialKey = 0x7e; break;
      case 0x67: initialKey = 0xb7; break;
      case 0x68: initialKey = 0xb8; break;
      case 0x69: initialKey = 0xa3; break;
      case 0x6a: initialKey = 0x47; break;
      case 0x6b: initialKey = 0x9a; break;
      case 0x6c: initialKey = 0xac; break;
      case 0x6d: initialKey = 0x40; break;
      case 0x6e: initialKey = 0x59; break;
      case 0x6f: initialKey = 0x96; break;
      case 0x70: initialKey = 0x86; break;
      case 0x71: initialKey = 0x00; break;
      case 0x72: initialKey = 0x1b; break;
      case 0x73: initialKey = 0x27; break;
      case 0x74: initialKey = 0x09; break;
      case 0x75: initialKey = 0xe9; break;
      case 0x76: initialKey = 0x41; break;
      case 0x77: initialKey = 0x60; break;
      case 0x78: initialKey = 0xe6; break;
      case 0x79: initialKey = 0x8b; break;
      case 0x7a: initialKey = 0x28; break;
      case 0x7b: initialKey = 0x66; break;
      case 0x7c: initialKey = 0x99; break;
      case 0x7d: initialKey = 0xfd; break;
      case 0x7e: initialKey = 0x3d; break;
      case 0x7f: initialKey = 0xc6; break;
      case 0x80: initialKey = 0xaf; break;
      case 0x81: initialKey = 0xb5; break;
      case 0x82: initialKey = 0xe5; break;
      case 0x83: initialKey = 0xee; break;
      case 0x84: initialKey = 0x72; break;
      case 0x85: initialKey = 0x68; break;
      case 0x86: initialKey = 0x83; break;
      case 0x87: initialKey = 0xb1; break;
      case 0x88: initialKey = 0x52; break;
      case 0x89: initialKey = 0x26; break;
      case 0x8a: initialKey = 0x64; break;
      case 0x8b: initialKey = 0x45; break;
      case 0x8c: initialKey = 0x42; break;
      case 0x8d: initialKey = 0x71; break;
      case 0x8e: initialKey = 0x0f; break;
      case 0x8f: initialKey = 0x49; break;
      case 0x90: initialKey = 0x31; break;
      case 0x91: initialKey = 0x39; break;
      case 0x92: initialKey = 0xbc; break;
      case 0x93: initialKey = 0xe2; break;
      case 0x94: initialKey = 0x2e; break;
      case 0x95: initialKey = 0xef; break;
      case 0x96: initialKey = 0xa7; break;
      case 0x97: initialKey = 0x4c; break;
      case 0x98: initialKey = 0x61; break;
      case 0x99: initialKey = 0xb4; break;
      case 0x9a: initialKey = 0xd5; break;
      case 0x9b: initialKey = 0x7f; break;
      case 0x9c: initialKey = 0x07; break;
      case 0x9d: initialKey = 0x08; break;
      case 0x9e: initialKey = 0xfc; break;
      case 0x9f: initialKey = 0x4d; break;
      case 0xa0: initialKey = 0x7a; break;
      case 0xa1: initialKey = 0x7b; break;
      case 0xa2: initialKey = 0xb3; break;
      case 0xa3: initialKey = 0x87; break;
      case 0xa4: initialKey = 0x4f; break;
      case 0xa5: initialKey = 0x2f; break;
      case 0xa6: initialKey = 0x6f; break;
      case 0xa7: initialKey = 0xa6; break;
      case 0xa8: initialKey = 0xf6; break;
      case 0xa9: initialKey = 0x2a; break;
      case 0xaa: initialKey = 0x4a; break;
      case 0xab: initialKey = 0xdb; break;
      case 0xac: initialKey = 0xb2; break;
      case 0xad: initialKey = 0xa8; break;
      case 0xae: initialKey = 0xad; break;
      case 0xaf: initialKey = 0xd2; break;
      case 0xb0: initialKey = 0x58; break;
      case 0xb1: initialKey = 0xda; break;
      case 0xb2: initialKey = 0xed; break;
      case 0xb3: initialKey = 0x01; break;
      case 0xb4: initialKey = 0x19; break;
      case 0xb5: initialKey = 0x78; break;
      case 0xb6: initialKey = 0x8d; break;
      case 0xb7: initialKey = 0x38; break;
      case 0xb8: initialKey = 0x1a; break;
      case 0xb9: initialKey = 0xbe; break;
      case 0xba: initialKey = 0x8c; break;
      case 0xbb: initialKey = 0xd8; break;
      case 0xbc: initialKey = 0xf9; break;
      case 0xbd: initialKey = 0xc2; break;
      case 0xbe: initialKey = 0x6e; break;
      case 0xbf: initialKey = 0xfa; break;
      case 0xc0: initialKey = 0x93; break;
      case 0xc1: initialKey = 0x77; break;
      case 0xc2: initialKey = 0xeb; break;
      case 0xc3: initialKey = 0x6a; break;
      case 0xc4: initialKey = 0xb6; break;
      case 0xc5: initialKey = 0xbd; break;
      case 0xc6: initialKey = 0x2b; break;
      case 0xc7: initialKey = 0x15; break;
      case 0xc8: initialKey = 0x0b; break;
      case 0xc9: initialKey = 0x80; break;
      case 0xca: initialKey = 0x82; break;
      case 0xcb: initialKey = 0x14; break;
      case 0xcc: initialKey = 0x6c; break;
      case 0xcd: initialKey = 0x32; break;
      case 0xce: initialKey = 0xc8; break;
      case 0xcf: initialKey = 0x48; break;
      case 0xd0: initialKey = 0x53; break;
      case 0xd1: initialKey = 0x25; break;
      case 0xd2: initialKey = 0xa1; break;
      case 0xd3: initialKey = 0x88; break;
      case 0xd4: initialKey = 0x11; break;
      case 0xd5: initialKey = 0x05; break;
      case 0xd6: initialKey = 0x10; break;
      case 0xd7: initialKey = 0x24; break;
      case 0xd8: initialKey = 0xc5; break;
      case 0xd9: initialKey = 0x12; break;
      case 0xda: initialKey = 0x5d; break;
      case 0xdb: initialKey = 0x06; break;
      case 0xdc: initialKey = 0xa2; break;
      case 0xdd: initialKey = 0xc7; break;
      case 0xde: initialKey = 0x1f; break;
      case 0xdf: initialKey = 0x75; break;
      case 0xe0: initialKey = 0x3f; break;
      case 0xe1: initialKey = 0xe1; break;
      case 0xe2: initialKey = 0x90; break;
      case 0xe3: initialKey = 0x98; break;
      case 0xe4: initialKey = 0x3b; break;
      case 0xe5: initialKey = 0xbf; break;
      case 0xe6: initialKey = 0x2d; break;
      case 0xe7: initialKey = 0xce; break;
      case 0xe8: initialKey = 0x18; break;
      case 0xe9: initialKey = 0xc1; break;
      case 0xea: initialKey = 0x8f; break;
      case 0xeb: initialKey = 0x9f; break;
      case 0xec: initialKey = 0x73; break;
      case 0xed: initialKey = 0xf2; break;
      case 0xee: initialKey = 0xf8; break;
      case 0xef: initialKey = 0x44; break;
      case 0xf0: initialKey = 0xff; break;
      case 0xf1: initialKey = 0x85; break;
      case 0xf2: initialKey = 0xba; break;
      case 0xf3: initialKey = 0x7c; break;
      case 0xf4: initialKey = 0x5a; break;
      case 0xf5: initialKey = 0xd9; break;
      case 0xf6: initialKey = 0xc4; break;
      case 0xf7: initialKey = 0xf1; break;
      case 0xf8: initialKey = 0xe3; break;
      case 0xf9: initialKey = 0xf4; break;
      case 0xfa: initialKey = 0x9c; break;
      case 0xfb: initialKey = 0x0c; break;
      case 0xfc: initialKey = 0xf5; break;
      case 0xfd: initialKey = 0xea; break;
      case 0xfe: initialKey = 0xdd; break;
      default:   initialKey = 0x9d; break;
    }

    // Decode with two alternating rolling XOR keys derived from textKey
    int textKey2 = (textKey & 0xFF) - initialKey;
    // Both subtractions wrap into 0..255. With textKey -18157 (0xB913) and a starting value of
    // 0x22, the low key is 0x13 - 0x22 = -15, giving 241, and the high key is 0xB9 - 0x22 = 151.
    if (textKey2 < 0) {
      textKey2 += 256;
    }

    int textKey3 = ((textKey & 0xFFFF) >>> 8) - initialKey;
    if (textKey3 < 0) {
      textKey3 += 256;
    }

    int charLength = chars.length;
    for (int i = 0; i < charLength; ++i) {
      // Even positions use the low key and odd positions the high key, each evolving on its own.
      int keyPhase = i % 2;
      char c = chars[i];

      if (keyPhase == 0) {
        chars[i] = (char) (c ^ textKey2);
        // Rotates the 8-bit key right by three and mixes in the char just decoded, so each
        // position's key depends on all earlier decoded chars of the same parity.
        textKey2 = (((textKey2 >>> 3) | (textKey2 << 5)) ^ chars[i]) & 0xFF;
      } else {
        chars[i] = (char) (c ^ textKey3);
        textKey3 = (((textKey3 >>> 3) | (textKey3 << 5)) ^ chars[i]) & 0xFF;
      }
    }

    // Interning lets equal decoded strings share one instance, and storing it means later calls
    // with the same blobKey return it without decoding.
    decodedStrings[index] = new String(chars).intern();

    return decodedStrings[index];
  }

}
