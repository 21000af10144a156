/*
 * Turns class descriptors, method names and field names into replacement names. It does this by
 * hashing a lookup key and finding that hash in namesByHash, whose values are stored masked and
 * are unmasked with a digest of the key plus salt. remapDescriptor, mapMethodName and mapFieldName
 * each build a key from an internal class name, the delimiter and, for members, the member name
 * and parameter types, then pass it to lookupMapped, which caches both hits and misses by key.
 * When an owner's own key misses, the member methods retry the same suffix under each supertype,
 * in a depth-first order collected once per class name. All three return their input unchanged
 * while digest is null, when nothing matches, or when any Throwable is thrown inside them; every
 * lookup resets and reuses the single shared MessageDigest.
 */
package me.quanebex.matrix;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Hashtable;
import java.util.Vector;

// Maps class, method and field names through hashed lookup tables, also
// searching the supertypes of a class when its own entry is missing.
public class NameRemapper {

    private static int mode;
    // 盐值
    private static String salt;
    // 字符编码
    private static String charset;
    // 摘要算法
    private static MessageDigest digest;
    // 名称映射表
    private static Hashtable namesByHash;
    // 类名映射表
    private static Hashtable classNames;
    // 调试模式
    private static final boolean debugMode = false;
    // 名称分隔符
    private static String delimiter;
    // 缓存映射名称
    private static Hashtable cache;
    // 缓存超类
    private static Hashtable supertypeCache;
    // 加密字符串表 (its payload is empty: nothing is loaded into it)
    private static final String[] encodedTable = new String[10];
    // 解密字符串缓存
    private static final String[] decodedCache = new String[10];

    // 加载映射名称表
    private static void registerDefaults(Hashtable table) {
        // Each call decodes one slot of the string table and parses its records into the given
        // table. The first argument picks the slot through decodeString's XOR, for example -5377 ^
        // 0xffffeafe masked to 16 bits gives 1, -5378 gives 0 and -5385 gives 9. The ten calls
        // therefore read slots 0 to 9, each once, and the second argument supplies that slot's key
        // bits.
        loadEntries(table, decodeString(-5377, 27566));
        loadEntries(table, decodeString(-5382, -15173));
        loadEntries(table, decodeString(-5385, 27643));
        loadEntries(table, decodeString(-5386, -8370));
        loadEntries(table, decodeString(-5383, -22666));
        loadEntries(table, decodeString(-5378, -1939));
        loadEntries(table, decodeString(-5380, -25821));
        loadEntries(table, decodeString(-5379, -11949));
        loadEntries(table, decodeString(-5381, 8431));
        loadEntries(table, decodeString(-5384, -32705));
    }

    // Further table loaders; they add no entries.
    private static void registerSecondTable(Hashtable table) { }
    private static void registerThirdTable(Hashtable table) { }
    private static void registerFourthTable(Hashtable table) { }
    private static void registerFifthTable(Hashtable table) { }
    private static void registerSixthTable(Hashtable table) { }
    private static void registerSeventhTable(Hashtable table) { }
    private static void registerEighthTable(Hashtable table) { }
    private static void registerNinthTable(Hashtable table) { }
    private static void registerTenthTable(Hashtable table) { }
    private static void registerEleventhTable(Hashtable table) { }

    private static void loadEntries(Hashtable table, String data) {
        int length = data.length();
        int pos = 0;
        // A do-while reads at least one record, so empty data throws from charAt(0) instead of
        // returning with nothing added.
        do {
            // The length is the char's numeric value, so one record part can be up to 65535 chars
            // long; a length running past the end makes substring throw.
            char keyLength = data.charAt(pos++);
            String key = data.substring(pos, pos + keyLength);
            int valuePos = pos + key.length();
            char valueLength = data.charAt(valuePos++);
            String encodedValue = data.substring(valuePos, valuePos + valueLength);
            pos = valuePos + encodedValue.length();
            // Radix-36 parsing accepts a leading minus sign, which lets stored numbers match the
            // signed BigInteger that lookupMapped builds from a digest whose first byte is
            // negative.
            table.put(new BigInteger(encodedValue, 36), key);
        } while (pos < length);
    }

    /**
     * Maps a class name given as a bare name, a dotted name or a descriptor with optional array
     * brackets and L...; wrapping, then rebuilds the same shape around the mapped name. Example:
     * "[[Lcom.x.Foo;" gives 2 dimensions and core "com.x.Foo", which is looked up as "com/x/Foo"
     * plus delimiter. A hit of "a/b" comes back as "[[La.b;".
     */
    public static String remapDescriptor(String descriptor) {
        if(digest == null) return descriptor;
        try {
            // lastIndexOf returns -1 when there is no bracket, so the count is 0; for well-formed
            // input the index after the last '[' equals the number of leading brackets.
            int arrayDims = descriptor.lastIndexOf("[") + 1;
            String core = descriptor.substring(arrayDims);
            // Arrays of a one-char core, such as "[I", are primitive arrays and are never mapped.
            // A bare "I" with no brackets still reaches the lookup below, as "I" plus delimiter.
            if (arrayDims > 0 && core.length() == 1) {
                return descriptor;
            } else {
                int wrapped = 0;
                // Only the L...; form is unwrapped, and the flag makes the rebuild put both
                // markers back. An empty core makes charAt(0) throw, which the catch turns into
                // the unchanged descriptor.
                if (core.charAt(0) == 'L' && core.charAt(core.length() - 1) == ';') {
                    wrapped = 1;
                    core = core.substring(1, core.length() - 1);
                }
                // Names from Class.getName use dots, and the table keys use slashes. The flag
                // records the input style so the result can be converted back to it.
                int dotted = core.indexOf('.') <= -1 ? 0 : 1;
                if (dotted != 0) {
                    core = core.replace('.', '/');
                }
                // A class key is the slash form followed by one delimiter, with no member part. It
                // differs from member keys, which put the delimiter between the owner and the
                // member name.
                String mapped = lookupMapped(new StringBuffer(String.valueOf(core)).append(delimiter).toString());
                if (mapped != null) {
                    // Converts only when the input was dotted, so slash input keeps a slash
                    // result.
                    if (dotted != 0) {
                        mapped = mapped.replace('/', '.');
                    }
                    // Rebuilds brackets, then L, the mapped name and ; in that order, matching how
                    // they were removed.
                    StringBuffer buffer = new StringBuffer();
                    for (int dim = 0; dim < arrayDims; dim++) {
                        buffer.append('[');
                    }
                    if (wrapped != 0) {
                        buffer.append('L');
                    }
                    buffer.append(mapped);
                    if (wrapped != 0) {
                        buffer.append(';');
                    }
                    return buffer.toString();
                }
                // A miss returns the original string itself, not a rebuilt copy.
                return descriptor;
            }
        } catch (Throwable e) {
            return descriptor;
        }
    }

    /**
     * Looks up owner path, delimiter, name, delimiter, then each parameter's name followed by a
     * delimiter. For owner com.x.Foo, name "run" and params {String.class}, the key is "com/x/Foo"
     * d "run" d "java/lang/String" d. If that misses, the suffix after "com/x/Foo" is retried
     * under each supertype, and the original name is returned when nothing matches.
     */
    public static String mapMethodName(String name, Class owner, Class[] params) {
        if(digest == null) return name;
        if (owner == null) {
            return name;
        } else {
            try {
                String ownerPath = owner.getName().replace('.', '/');
                StringBuffer buffer = new StringBuffer();
                buffer.append(delimiter);
                buffer.append(name);
                buffer.append(delimiter);
                // Null and empty parameter arrays produce the same key, ending in the delimiter
                // after the name.
                if (params != null && params.length > 0) {
                    for (int i = 0; i < params.length; i++) {
                        Class paramType = params[i];
                        // A class with an entry in classNames contributes its stored string; any
                        // other contributes its getName with slashes, so an array parameter gives
                        // a form like "[Ljava/lang/String;".
                        buffer.append(classNames.containsKey(paramType) ? (String)classNames.get(paramType) : paramType.getName().replace('.', '/'));
                        buffer.append(delimiter);
                    }
                }
                // The suffix excludes the owner so findInHierarchy can prefix each supertype's
                // name to it unchanged.
                String signature = buffer.toString();
                String mapped = lookupMapped(new StringBuffer(String.valueOf(ownerPath)).append(signature).toString());
                if (mapped != null) {
                    return mapped;
                } else {
                    // Supertypes are tried only after the owner's own key misses, so an entry on
                    // the owner wins over any inherited one.
                    String inherited = findInHierarchy(owner, signature);
                    if (inherited != null) {
                        return inherited;
                    }
                    return name;
                }
            } catch (Throwable e) {
                return name;
            }
        }
    }

    /**
     * Works like mapMethodName but with the suffix delimiter plus name only. For owner com.x.Foo
     * and field "count", the key is "com/x/Foo" d "count", then each supertype's name plus d
     * "count".
     */
    public static String mapFieldName(Class owner, String name) {
        if(digest == null) return name;
        if (owner == null) {
            return name;
        } else {
            try {
                String ownerPath = owner.getName().replace('.', '/');
                StringBuffer buffer = new StringBuffer();
                buffer.append(delimiter);
                buffer.append(name);
                // Field keys have no trailing delimiter while method keys always end with one, so
                // a field and a method of the same name build different keys.
                String signature = buffer.toString();
                String mapped = lookupMapped(new StringBuffer(String.valueOf(ownerPath)).append(signature).toString());
                if (mapped != null) {
                    return mapped;
                } else {
                    String inherited = findInHierarchy(owner, signature);
                    if (inherited != null) {
                        return inherited;
                    }
                    return name;
                }
            } catch (Throwable e) {
                return name;
            }
        }
    }

    /**
     * Returns the decoded name for a full key, or null when there is none. It hashes the key's
     * bytes in charset with the shared digest, then looks up the signed BigInteger of the hash.
     * Each result, hit or miss, is cached by key string, so a key is hashed at most once while its
     * cache entry stays.
     */
    private static String lookupMapped(String key) {
        String value = (String)cache.get(key);
        // The second test holds whenever the first does, so this amounts to value == null. A
        // cached miss is "" and skips the hashing.
        if (value == null && value != "") {
            // Resetting first drops anything left in the shared digest by an earlier call.
            digest.reset();
            try {
                // If charset is unsupported the exception is swallowed and the update is skipped,
                // so the hash is taken over no input.
                digest.update(key.getBytes(charset));
            } catch (UnsupportedEncodingException e) { }

            byte[] hash = digest.digest();
            // The single-argument constructor reads the bytes as two's complement, so a hash with
            // its top bit set becomes a negative number.
            BigInteger hashKey = new BigInteger(hash);
            value = (String)namesByHash.get(hashKey);
            if (value != null) {
                // Table values are masked, so they are unmasked with the lookup key before
                // caching; later calls get the plain name from the cache.
                value = decodeWithKey(key, value);
                cache.put(key, value);
            } else {
                // The literal "" marks a miss. The check below compares by reference against that
                // same literal, so a stored miss is returned as null.
                cache.put(key, "");
            }
        }
        if (value == "") {
            return null;
        } else {
            return value;
        }
    }

    /**
     * Unmasks a stored name by XOR with the digest of key + salt. The same routine also masks,
     * since XOR with the same bytes twice restores the input. The mask depends on the full lookup
     * key, so a stored value only decodes correctly under the key it was looked up with.
     */
    private static String decodeWithKey(String key, String encoded) {
        digest.reset();
        byte[] saltBytes = null;
        try {
            // The salt is appended after the key, so the mask comes from the key string followed
            // by the salt string, encoded in charset.
            saltBytes = (new StringBuffer(String.valueOf(key))).append(salt).toString()
                    .getBytes(charset);
        } catch (UnsupportedEncodingException e) { }

        digest.update(saltBytes);
        byte[] keyBytes = digest.digest();
        char[] chars = encoded.toCharArray();
        StringBuffer buffer = new StringBuffer(chars.length);
        int i = 0;
        for (int i1 = chars.length; i < i1; i++) {
            char ch = chars[i];
            byte keyByte;
            // Both branches pick the same byte for indexes inside the digest, and the modulo makes
            // the mask repeat past its end. With a 16-byte digest, char 17 reuses byte 1.
            if (i < keyBytes.length - 1) {
                keyByte = keyBytes[i];
            } else {
                keyByte = keyBytes[i % keyBytes.length];
            }
            // The byte is sign-extended before the cast to char, so a byte of -1 becomes 0xFFFF
            // and flips the high 8 bits too. For example 'a' (0x61) becomes 0xFF9E, and the
            // reverse XOR restores it.
            buffer.append((char)(ch ^ (char)keyByte));
        }
        return buffer.toString();
    }

    /**
     * Prefixes the suffix with each supertype's internal name in collection order and returns the
     * first hit. It returns null when the class has no supertypes or none of them matches.
     */
    private static String findInHierarchy(Class owner, String suffix) {
        Vector supertypes = getSupertypes(owner);
        int size = supertypes.size();
        for (int i = 0; i < size; i++) {
            String supertype = (String)supertypes.elementAt(i);
            String lookup = lookupMapped(new StringBuffer(String.valueOf(supertype)).append(suffix).toString());
            if (lookup != null) {
                return lookup;
            }
        }
        return null;
    }

    /**
     * Applies the same rule as the parameter names in mapMethodName: a stored classNames value
     * first, otherwise getName with dots turned into slashes.
     */
    private static String mapClassName(Class c) {
        if (classNames.containsKey(c)) {
            return (String)classNames.get(c);
        } else {
            return c.getName().replace('.', '/');
        }
    }

    /**
     * Results are cached under getName, so a class's supertype list is computed once and the same
     * Vector is returned on every later call.
     */
    private static Vector getSupertypes(Class c) {
        String name = c.getName();
        Vector cached = (Vector)supertypeCache.get(name);
        if (cached != null) {
            return cached;
        } else {
            Vector supertypes = new Vector();
            // A fresh seen table per class keeps the walk from one class separate from the walks
            // of others.
            collectSupertypes(c, supertypes, new Hashtable());
            supertypeCache.put(name, supertypes);
            return supertypes;
        }
    }

    /**
     * Appends supertypes depth-first: the superclass and all of its own supertypes come before c's
     * interfaces. For class C extends B implements I, where B implements J, the list is B,
     * java/lang/Object, J, I. The class passed in is never added itself.
     */
    private static void collectSupertypes(Class c, Vector supertypes, Hashtable seen) {
        Class superclass = c.getSuperclass();
        // The seen table stops a type reached by more than one path, such as an interface
        // inherited twice, from being added or walked again.
        if (superclass != null && !seen.containsKey(superclass)) {
            supertypes.addElement(superclass.getName().replace('.', '/'));
            seen.put(superclass, superclass);
            collectSupertypes(superclass, supertypes, seen);
        }
        // Interfaces follow the superclass branch, in the order getInterfaces returns them.
        Class[] interfaces = c.getInterfaces();
        for (int i = 0; i < interfaces.length; i++) {
            Class iface = interfaces[i];
            if (!seen.containsKey(iface)) {
                supertypes.addElement(iface.getName().replace('.', '/'));
                seen.put(iface, iface);
                collectSupertypes(iface, supertypes, seen);
            }
        }
    }

    /**
     * Converts a runtime class name to slash form without consulting classNames.
     */
    private static String internalName(Class c) {
        return c.getName().replace('.', '/');
    }

    /**
     * Decodes one slot of encodedTable with the given key bits and caches the result, so each slot
     * is decoded at most once. The low 16 bits of key ^ 0xffffeafe select the slot, and keyBits
     * supplies two starting key bytes that a per-slot shift adjusts.
     */
    private static String decodeString(int key, int keyBits) {
        // The index must fall in 0 to 9 to fit the ten-slot arrays; the registerDefaults arguments
        // give exactly those values.
        int cacheIndex = (key ^ 0xffffeafe) & 65535;
        if (NameRemapper.decodedCache[cacheIndex] == null) {
            char[] chars = NameRemapper.encodedTable[cacheIndex].toCharArray();
            int shift;
            // The low byte of the slot's first char selects a shift from a fixed table. The
            // default branch covers the remaining value, 255.
            switch (chars[0] & 255) {
                case 0 : {
                    shift = 207;
                    break;
                }
                case 1 : {
                    shift = 5;
                    break;
                }
                case 2 : {
                    shift = 152;
                    break;
                }
                case 3 : {
                    shift = 211;
                    break;
                }
                case 4 : {
                    shift = 26;
                    break;
                }
                case 5 : {
                    shift = 252;
                    break;
                }
                case 6 : {
                    shift = 88;
                    break;
                }
                case 7 : {
                    shift = 242;
                    break;
                }
                case 8 : {
                    shift = 156;
                    break;
                }
                case 9 : {
                    shift = 105;
                    break;
                }
                case 10 : {
                    shift = 108;
                    break;
                }
                case 11 : {
                    shift = 30;
                    break;
                }
                case 12 : {
                    shift = 49;
                    break;
                }
                case 13 : {
                    shift = 37;
                    break;
                }
                case 14 : {
                    shift = 230;
                    break;
                }
                case 15 : {
                    shift = 61;
                    break;
                }
                case 16 : {
                    shift = 115;
                    break;
                }
                case 17 : {
                    shift = 10;
                    break;
                }
                case 18 : {
                    shift = 24;
                    break;
                }
                case 19 : {
                    shift = 250;
                    break;
                }
                case 20 : {
                    shift = 75;
                    break;
                }
                case 21 : {
                    shift = 22;
                    break;
                }
                case 22 : {
                    shift = 149;
                    break;
                }
                case 23 : {
                    shift = 185;
                    break;
                }
                case 24 : {
                    shift = 251;
                    break;
                }
                case 25 : {
                    shift = 135;
                    break;
                }
                case 26 : {
                    shift = 219;
                    break;
                }
                case 27 : {
                    shift = 41;
                    break;
                }
                case 28 : {
                    shift = 86;
                    break;
                }
                case 29 : {
                    shift = 70;
                    break;
                }
                case 30 : {
                    shift = 79;
                    break;
                }
                case 31 : {
                    shift = 209;
                    break;
                }
                case 32 : {
                    shift = 231;
                    break;
                }
                case 33 : {
                    shift = 236;
                    break;
                }
                case 34 : {
                    shift = 71;
                    break;
                }
                case 35 : {
                    shift = 143;
                    break;
                }
                case 36 : {
                    shift = 102;
                    break;
                }
                case 37 : {
                    shift = 239;
                    break;
                }
                case 38 : {
                    shift = 40;
                    break;
                }
                case 39 : {
                    shift = 39;
                    break;
                }
                case 40 : {
                    shift = 67;
                    break;
                }
                case 41 : {
                    shift = 77;
                    break;
                }
                case 42 : {
                    shift = 204;
                    break;
                }
                case 43 : {
                    shift = 225;
                    break;
                }
                case 44 : {
                    shift = 217;
                    break;
                }
                case 45 : {
                    shift = 38;
                    break;
                }
                case 46 : {
                    shift = 172;
                    break;
                }
                case 47 : {
                    shift = 3;
                    break;
                }
                case 48 : {
                    shift = 81;
                    break;
                }
                case 49 : {
                    shift = 148;
                    break;
                }
                case 50 : {
                    shift = 138;
                    break;
                }
                case 51 : {
                    shift = 47;
                    break;
                }
                case 52 : {
                    shift = 184;
                    break;
                }
                case 53 : {
                    shift = 120;
                    break;
                }
                case 54 : {
                    shift = 213;
                    break;
                }
                case 55 : {
                    shift = 53;
                    break;
                }
                case 56 : {
                    shift = 123;
                    break;
                }
                case 57 : {
                    shift = 247;
                    break;
                }
                case 58 : {
                    shift = 146;
                    break;
                }
                case 59 : {
                    shift = 228;
                    break;
                }
                case 60 : {
                    shift = 139;
                    break;
                }
                case 61 : {
                    shift = 255;
                    break;
                }
                case 62 : {
                    shift = 162;
                    break;
                }
                case 63 : {
                    shift = 223;
                    break;
                }
                case 64 : {
                    shift = 200;
                    break;
                }
                case 65 : {
                    shift = 182;
                    break;
                }
                case 66 : {
                    shift = 241;
                    break;
                }
                case 67 : {
                    shift = 95;
                    break;
                }
                case 68 : {
                    shift = 194;
                    break;
                }
                case 69 : {
                    shift = 18;
                    break;
                }
                case 70 : {
                    shift = 195;
                    break;
                }
                case 71 : {
                    shift = 110;
                    break;
                }
                case 72 : {
                    shift = 237;
                    break;
                }
                case 73 : {
                    shift = 56;
                    break;
                }
                case 74 : {
                    shift = 74;
                    break;
                }
                case 75 : {
                    shift = 4;
                    break;
                }
                case 76 : {
                    shift = 127;
                    break;
                }
                case 77 : {
                    shift = 60;
                    break;
                }
                case 78 : {
                    shift = 84;
                    break;
                }
                case 79 : {
                    shift = 245;
                    break;
                }
                case 80 : {
                    shift = 19;
                    break;
                }
                case 81 : {
                    shift = 254;
                    break;
                }
                case 82 : {
                    shift = 136;
                    break;
                }
                case 83 : {
                    shift = 11;
                    break;
                }
                case 84 : {
                    shift = 171;
                    break;
                }
                case 85 : {
                    shift = 188;
                    break;
                }
                case 86 : {
                    shift = 197;
                    break;
                }
                case 87 : {
                    shift = 116;
                    break;
                }
                case 88 : {
                    shift = 133;
                    break;
                }
                case 89 : {
                    shift = 99;
                    break;
                }
                case 90 : {
                    shift = 101;
                    break;
                }
                case 91 : {
                    shift = 100;
                    break;
                }
                case 92 : {
                    shift = 91;
                    break;
                }
                case 93 : {
                    shift = 64;
                    break;
                }
                case 94 : {
                    shift = 7;
                    break;
                }
                case 95 : {
                    shift = 94;
                    break;
                }
                case 96 : {
                    shift = 163;
                    break;
                }
                case 97 : {
                    shift = 128;
                    break;
                }
                case 98 : {
                    shift = 190;
                    break;
                }
                case 99 : {
                    shift = 150;
                    break;
                }
                case 100 : {
                    shift = 44;
                    break;
                }
                case 101 : {
                    shift = 203;
                    break;
                }
                case 102 : {
                    shift = 31;
                    break;
                }
                case 103 : {
                    shift = 90;
                    break;
                }
                case 104 : {
                    shift = 157;
                    break;
                }
                case 105 : {
                    shift = 166;
                    break;
                }
                case 106 : {
                    shift = 224;
                    break;
                }
                case 107 : {
                    shift = 227;
                    break;
                }
                case 108 : {
                    shift = 62;
                    break;
                }
                case 109 : {
                    shift = 45;
                    break;
                }
                case 110 : {
                    shift = 140;
                    break;
                }
                case 111 : {
                    shift = 137;
                    break;
                }
                case 112 : {
                    shift = 6;
                    break;
                }
                case 113 : {
                    shift = 87;
                    break;
                }
                case 114 : {
                    shift = 181;
                    break;
                }
                case 115 : {
                    shift = 129;
                    break;
                }
                case 116 : {
                    shift = 68;
                    break;
                }
                case 117 : {
                    shift = 58;
                    break;
                }
                case 118 : {
                    shift = 216;
                    break;
                }
                case 119 : {
                    shift = 232;
                    break;
                }
                case 120 : {
                    shift = 69;
                    break;
                }
                case 121 : {
                    shift = 234;
                    break;
                }
                case 122 : {
                    shift = 176;
                    break;
                }
                case 123 : {
                    shift = 80;
                    break;
                }
                case 124 : {
                    shift = 167;
                    break;
                }
                case 125 : {
                    shift = 1;
                    break;
                }
                case 126 : {
                    shift = 66;
                    break;
                }
                case 127 : {
                    shift = 65;
                    break;
                }
                case 128 : {
                    shift = 160;
                    break;
                }
                case 129 : {
                    shift = 180;
                    break;
                }
                case 130 : {
                    shift = 142;
                    break;
                }
                case 131 : {
                    shift = 212;
                    break;
                }
                case 132 : {
                    shift = 17;
                    break;
                }
                case 133 : {
                    shift = 173;
                    break;
                }
                case 134 : {
                    shift = 59;
                    break;
                }
                case 135 : {
                    shift = 201;
                    break;
                }
                case 136 : {
                    shift = 96;
                    break;
                }
                case 137 : {
                    shift = 48;
                    break;
                }
                case 138 : {
                    shift = 141;
                    break;
                }
                case 139 : {
                    shift = 192;
                    break;
                }
                case 140 : {
                    shift = 174;
                    break;
                }
                case 141 : {
                    shift = 215;
                    break;
                }
                case 142 : {
                    shift = 210;
                    break;
                }
                case 143 : {
                    shift = 104;
                    break;
                }
                case 144 : {
                    shift = 107;
                    break;
                }
                case 145 : {
                    shift = 206;
                    break;
                }
                case 146 : {
                    shift = 16;
                    break;
                }
                case 147 : {
                    shift = 144;
                    break;
                }
                case 148 : {
                    shift = 114;
                    break;
                }
                case 149 : {
                    shift = 249;
                    break;
                }
                case 150 : {
                    shift = 13;
                    break;
                }
                case 151 : {
                    shift = 118;
                    break;
                }
                case 152 : {
                    shift = 168;
                    break;
                }
                case 153 : {
                    shift = 83;
                    break;
                }
                case 154 : {
                    shift = 145;
                    break;
                }
                case 155 : {
                    shift = 92;
                    break;
                }
                case 156 : {
                    shift = 186;
                    break;
                }
                case 157 : {
                    shift = 25;
                    break;
                }
                case 158 : {
                    shift = 33;
                    break;
                }
                case 159 : {
                    shift = 170;
                    break;
                }
                case 160 : {
                    shift = 153;
                    break;
                }
                case 161 : {
                    shift = 126;
                    break;
                }
                case 162 : {
                    shift = 191;
                    break;
                }
                case 163 : {
                    shift = 179;
                    break;
                }
                case 164 : {
                    shift = 222;
                    break;
                }
                case 165 : {
                    shift = 42;
                    break;
                }
                case 166 : {
                    shift = 183;
                    break;
                }
                case 167 : {
                    shift = 98;
                    break;
                }
                case 168 : {
                    shift = 177;
                    break;
                }
                case 169 : {
                    shift = 76;
                    break;
                }
                case 170 : {
                    shift = 2;
                    break;
                }
                case 171 : {
                    shift = 154;
                    break;
                }
                case 172 : {
                    shift = 131;
                    break;
                }
                case 173 : {
                    shift = 35;
                    break;
                }
                case 174 : {
                    shift = 253;
                    break;
                }
                case 175 : {
                    shift = 220;
                    break;
                }
                case 176 : {
                    shift = 125;
                    break;
                }
                case 177 : {
                    shift = 235;
                    break;
                }
                case 178 : {
                    shift = 218;
                    break;
                }
                case 179 : {
                    shift = 28;
                    break;
                }
                case 180 : {
                    shift = 14;
                    break;
                }
                case 181 : {
                    shift = 34;
                    break;
                }
                case 182 : {
                    shift = 54;
                    break;
                }
                case 183 : {
                    shift = 238;
                    break;
                }
                case 184 : {
                    shift = 214;
                    break;
                }
                case 185 : {
                    shift = 169;
                    break;
                }
                case 186 : {
                    shift = 187;
                    break;
                }
                case 187 : {
                    shift = 165;
                    break;
                }
                case 188 : {
                    shift = 106;
                    break;
                }
                case 189 : {
                    shift = 97;
                    break;
                }
                case 190 : {
                    shift = 132;
                    break;
                }
                case 191 : {
                    shift = 36;
                    break;
                }
                case 192 : {
                    shift = 175;
                    break;
                }
                case 193 : {
                    shift = 21;
                    break;
                }
                case 194 : {
                    shift = 113;
                    break;
                }
                case 195 : {
                    shift = 205;
                    break;
                }
                case 196 : {
                    shift = 161;
                    break;
                }
                case 197 : {
                    shift = 111;
                    break;
                }
                case 198 : {
                    shift = 9;
                    break;
                }
                case 199 : {
                    shift = 78;
                    break;
                }
                case 200 : {
                    shift = 199;
                    break;
                }
                case 201 : {
                    shift = 196;
                    break;
                }
                case 202 : {
                    shift = 27;
                    break;
                }
                case 203 : {
                    shift = 8;
                    break;
                }
                case 204 : {
                    shift = 55;
                    break;
                }
                case 205 : {
                    shift = 164;
                    break;
                }
                case 206 : {
                    shift = 112;
                    break;
                }
                case 207 : {
                    shift = 155;
                    break;
                }
                case 208 : {
                    shift = 134;
                    break;
                }
                case 209 : {
                    shift = 46;
                    break;
                }
                case 210 : {
                    shift = 151;
                    break;
                }
                case 211 : {
                    shift = 159;
                    break;
                }
                case 212 : {
                    shift = 226;
                    break;
                }
                case 213 : {
                    shift = 82;
                    break;
                }
                case 214 : {
                    shift = 12;
                    break;
                }
                case 215 : {
                    shift = 178;
                    break;
                }
                case 216 : {
                    shift = 189;
                    break;
                }
                case 217 : {
                    shift = 29;
                    break;
                }
                case 218 : {
                    shift = 73;
                    break;
                }
                case 219 : {
                    shift = 117;
                    break;
                }
                case 220 : {
                    shift = 43;
                    break;
                }
                case 221 : {
                    shift = 229;
                    break;
                }
                case 222 : {
                    shift = 147;
                    break;
                }
                case 223 : {
                    shift = 221;
                    break;
                }
                case 224 : {
                    shift = 51;
                    break;
                }
                case 225 : {
                    shift = 119;
                    break;
                }
                case 226 : {
                    shift = 103;
                    break;
                }
                case 227 : {
                    shift = 121;
                    break;
                }
                case 228 : {
                    shift = 72;
                    break;
                }
                case 229 : {
                    shift = 193;
                    break;
                }
                case 230 : {
                    shift = 233;
                    break;
                }
                case 231 : {
                    shift = 202;
                    break;
                }
                case 232 : {
                    shift = 208;
                    break;
                }
                case 233 : {
                    shift = 122;
                    break;
                }
                case 234 : {
                    shift = 85;
                    break;
                }
                case 235 : {
                    shift = 124;
                    break;
                }
                case 236 : {
                    shift = 198;
                    break;
                }
                case 237 : {
                    shift = 248;
                    break;
                }
                case 238 : {
                    shift = 63;
                    break;
                }
                case 239 : {
                    shift = 52;
                    break;
                }
                case 240 : {
                    shift = 23;
                    break;
                }
                case 241 : {
                    shift = 57;
                    break;
                }
                case 242 : {
                    shift = 244;
                    break;
                }
                case 243 : {
                    shift = 20;
                    break;
                }
                case 244 : {
                    shift = 93;
                    break;
                }
                case 245 : {
                    shift = 0;
                    break;
                }
                case 246 : {
                    shift = 50;
                    break;
                }
                case 247 : {
                    shift = 246;
                    break;
                }
                case 248 : {
                    shift = 158;
                    break;
                }
                case 249 : {
                    shift = 109;
                    break;
                }
                case 250 : {
                    shift = 130;
                    break;
                }
                case 251 : {
                    shift = 89;
                    break;
                }
                case 252 : {
                    shift = 243;
                    break;
                }
                case 253 : {
                    shift = 32;
                    break;
                }
                case 254 : {
                    shift = 15;
                    break;
                }
                default : {
                    shift = 240;
                    break;
                }
            }
            // The low byte of keyBits minus the shift, wrapped into 0 to 255. With hypothetical
            // low byte 0x34 and shift 0x20, the result is 0x14; with a shift of 0x40 it is -12 +
            // 256 = 244.
            int lowKey = (keyBits & 255) - shift;
            if (lowKey < 0) {
                lowKey += 256;
            }
            // The second byte of keyBits gets the same treatment, for example 0x12 - 0x20 = -14,
            // which wraps to 242.
            int highKey = ((keyBits & 65535) >>> 8) - shift;
            if (highKey < 0) {
                highKey += 256;
            }
            // Even positions, including the first char that chose the shift, are XORed with the
            // low key, and odd positions with the high key, so two independent key streams
            // interleave.
            for (int pos = 0; pos < chars.length; pos++) {
                int parity = pos % 2;
                char ch = chars[pos];
                if (parity == 0) {
                    chars[pos] = (char)(ch ^ lowKey);
                    // After each use the key is rotated right by 3 within 8 bits and mixed with
                    // the char just decoded, so every later char depends on all earlier ones in
                    // the same parity. For example, 0x14 rotates to 0x82.
                    lowKey = ((lowKey >>> 3 | lowKey << 5) ^ chars[pos]) & 255;
                } else {
                    chars[pos] = (char)(ch ^ highKey);
                    highKey = ((highKey >>> 3 | highKey << 5) ^ chars[pos]) & 255;
                }
            }
            // Interning makes equal decoded strings share one instance, and the cached slot is
            // returned on every later call.
            NameRemapper.decodedCache[cacheIndex] = new String(chars).intern();
        }
        return NameRemapper.decodedCache[cacheIndex];
    }
}
