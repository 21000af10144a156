/*
 * Resolves class, method and field names through a table keyed by message-digest hashes. A lookup
 * key is built from a class's internal name, a separator and a member or type name, then hashed;
 * the hash selects a stored name, which is XOR-unmasked with a second digest of the key plus a
 * salt. remapMethod and remapField try the declaring class first and then each superclass and
 * interface from getHierarchy, and remapDescriptor applies the same lookup to the class inside a
 * type descriptor. Results, misses included, are cached per key, and every public method returns
 * its input when digest is null or any Throwable is raised.
 */
package matrix;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds no instance state: every member is static, so the tables and caches are shared by all
 * callers in the class loader.
 */
public class NameRemapper {

    private static int counter;
    /**
     * Appended to each lookup key before the second digest in scramble, so the same stored name
     * unmasks to different text under different keys.
     */
    private static String salt;
    /**
     * Encoding used to turn key strings into digest input, both in lookupHashedName and in
     * scramble; both must use the same one or hashes will not match the table.
     */
    private static String charset;
    /**
     * Shared by the hashing and unmasking steps and reset before each use; while it is null,
     * remapMethod, remapField and remapDescriptor each return their argument untouched.
     */
    private static MessageDigest digest;

    /**
     * Maps BigInteger hash values to masked names; lookupHashedName builds its keys from signed
     * digest bytes, and parseEntries stores keys in that same BigInteger form.
     */
    private static Hashtable hashToName;
    /**
     * Maps Class objects to internal-name strings; when a parameter type has an entry here, that
     * string is used in the lookup key instead of its getName form.
     */
    private static Hashtable classNames;
    private static final boolean verbose = false;

    /**
     * Placed between owner, member name and each parameter name, so differently shaped keys
     * (class, field, method) cannot run together.
     */
    private static String separator;

    /**
     * Per full key string: holds the unmasked name on a hit, or the empty literal on a miss, so
     * each key is hashed at most once.
     */
    private static Hashtable lookupCache;
    /**
     * Maps a class's getName string to its ordered list of ancestor internal names, filled once
     * per name by getHierarchy.
     */
    private static Hashtable hierarchyCache;

    /**
     * Masked strings and their decoded, interned forms share indexes 0..10; decodeString fills
     * decodedNames lazily from encodedNames.
     */
    private static final String[] encodedNames = new String[11];
    private static final String[] decodedNames = new String[11];

    /**
     * Feeds eleven decoded strings into store through parseEntries, one per slot; the eleven index
     * arguments map through decodeString to the slots 0 through 10, each exactly once.
     */
    private static void registerMappings(Hashtable store) {
        // Trace of the index mapping: -4085 is 0xF00B in 16 bits, -4087 is 0xF009, and their XOR
        // gives slot 2.
        parseEntries(store, decodeString(-4085, 27937));
        parseEntries(store, decodeString(-4087, 30571));
        parseEntries(store, decodeString(-4082, 30840));
        parseEntries(store, decodeString(-4095, -10077));
        parseEntries(store, decodeString(-4084, 22524));
        parseEntries(store, decodeString(-4081, 15727));
        parseEntries(store, decodeString(-4083, 13086));
        parseEntries(store, decodeString(-4088, 30913));
        parseEntries(store, decodeString(-4096, -25891));
        parseEntries(store, decodeString(-4093, 16615));
        parseEntries(store, decodeString(-4086, -20046));
    }

    /**
     * Takes the table but adds nothing, like each of the following reserveSlot methods.
     */
    private static void reserveSlotB(Hashtable store) {
    }

    private static void reserveSlotC(Hashtable store) {
    }

    private static void reserveSlotD(Hashtable store) {
    }

    private static void reserveSlotE(Hashtable store) {
    }

    private static void reserveSlotF(Hashtable store) {
    }

    private static void reserveSlotG(Hashtable store) {
    }

    private static void reserveSlotH(Hashtable store) {
    }

    private static void reserveSlotI(Hashtable store) {
    }

    private static void reserveSlotJ(Hashtable store) {
    }

    private static void reserveSlotK(Hashtable store) {
    }

    // Each entry is a length-prefixed name followed by a length-prefixed base-36 hash.
    private static void parseEntries(Hashtable store, String data) {
        // Reads records back to back until pos reaches the end; because the loop is a do-while, an
        // empty string still tries to read a length and throws, and a later record with the same
        // hash replaces the earlier one in store.
        int pos = 0;
        int length = data.length();
        char digestLength;
        String registeredName;
        String digest;
        do {
            digestLength = data.charAt(pos++);
            registeredName = data.substring(pos, pos + digestLength);
            pos += registeredName.length();

            digestLength = data.charAt(pos++);
            // This local digest shadows the static MessageDigest field for the rest of the method;
            // here it is only the base-36 text of a hash.
            digest = data.substring(pos, pos + digestLength);

            pos += digest.length();
            // Base-36 parsing accepts a leading '-', which lets stored keys be negative and match
            // the signed BigInteger that lookupHashedName makes from digest bytes.
            store.put(new BigInteger(digest, 36), registeredName);
        } while (pos < length);
    }

    /**
     * Builds the key owner + separator + name + separator + each parameter name + separator, tries
     * it on the declaring class, then on its ancestors; the original name comes back when neither
     * finds a match.
     */
    public static String remapMethod(String methodName, Class declaringClass, Class[] paramTypes) {
        if (digest == null || declaringClass == null) {
            return methodName;
        }
        try {
            // Internal form with slashes, e.g. java.util.List becomes java/util/List, matching how
            // the table keys were hashed.
            String owner = declaringClass.getName().replace('.', '/');
            StringBuffer sb = new StringBuffer();
            sb.append(separator);
            sb.append(methodName);
            sb.append(separator);

            // With no parameters the key still ends in a separator after the name, e.g. owner sep
            // m sep; for class p.Q, method m and one String parameter it is p/Q sep m sep
            // java/lang/String sep.
            if (paramTypes != null && paramTypes.length > 0) {
                for (int i = 0; i < paramTypes.length; ++i) {
                    // A classNames entry wins over the parameter's own name, so a mapped type
                    // contributes its stored internal name to the hash input.
                    sb.append(classNames.containsKey(paramTypes[i])
                            ? (String) classNames.get(paramTypes[i])
                            : paramTypes[i].getName().replace('.', '/'));
                    sb.append(separator);
                }
            }

            String lookupKey = sb.toString();
            // Exact match on the declaring class is tried before any ancestor, so a hit there
            // hides matches further up the hierarchy.
            String mapped = lookupHashedName(new StringBuffer().append(owner).append(lookupKey).toString());
            if (mapped != null) {
                return mapped;
            } else {
                // Only the part after the owner is passed on, so lookupInHierarchy can prefix it
                // with each ancestor's internal name in turn.
                mapped = lookupInHierarchy(declaringClass, lookupKey);
                return mapped != null ? mapped : methodName;
            }
        } catch (Throwable t) {
        }
        // Reached when any Throwable is raised and swallowed above, for example a null element in
        // paramTypes.
        return methodName;
    }

    /**
     * Same two-stage lookup as remapMethod, with a key of owner + separator + field name.
     */
    public static String remapField(Class declaringClass, String fieldName) {
        if (digest == null || declaringClass == null) {
            return fieldName;
        }
        try {
            String owner = declaringClass.getName().replace('.', '/');
            StringBuffer sb = new StringBuffer();
            sb.append(separator);
            sb.append(fieldName);
            // No trailing separator here, unlike method keys, so a field and a no-argument method
            // of the same name hash differently.
            String memberKey = sb.toString();
            String mapped = lookupHashedName(new StringBuffer().append(owner).append(memberKey).toString());
            if (mapped != null) {
                return mapped;
            } else {
                // Searches superclasses and interfaces, so a field inherited from an ancestor is
                // still found when asked for on a subclass.
                mapped = lookupInHierarchy(declaringClass, memberKey);
                return mapped != null ? mapped : fieldName;
            }
        } catch (Throwable t) {
        }
        return fieldName;
    }

    /**
     * Accepts a bare class name, a dotted or slashed name, or an array or L...; descriptor, and
     * returns it with the class part replaced when the table has an entry for it.
     */
    public static String remapDescriptor(String descriptor) {
        if (digest == null) {
            return descriptor;
        }
        try {
            // Number of leading brackets: "[[I" gives lastIndexOf 1, so dimensions is 2 and
            // baseType is "I"; with no '[' the result is -1 + 1 = 0.
            int dimensions = descriptor.lastIndexOf("[") + 1;
            String baseType = descriptor.substring(dimensions);
            // A one-char base after brackets is a primitive array such as "[I" and has no class
            // name to map; a bare "I" with no brackets still goes on to lookup.
            if (dimensions > 0 && baseType.length() == 1) {
                return descriptor;
            } else {
                boolean isObject = false;
                // "Ljava.lang.String;" becomes "java.lang.String" here, with isObject recording
                // that the L and ; must be put back; an empty descriptor throws at charAt(0) and
                // falls through to the catch.
                if (baseType.charAt(0) == 'L' && baseType.charAt(baseType.length() - 1) == ';') {
                    isObject = true;
                    baseType = baseType.substring(1, baseType.length() - 1);
                }

                // Dotted names are hashed in slash form, and hasDots remembers to turn the result
                // back to dots so the caller gets the style it passed in.
                boolean hasDots = baseType.indexOf('.') > -1;
                String className = hasDots ? baseType.replace('.', '/') : baseType;
                // Class keys are the internal name followed by one separator, with no member part.
                String stackMapFrameType = lookupHashedName(new StringBuffer()
                        .append(className).append(separator).toString());
                if (stackMapFrameType != null) {
                    // Restores dotted form only when the input used dots; slashed input keeps the
                    // slashes from the table.
                    stackMapFrameType = hasDots
                            ? stackMapFrameType.replace('/', '.') : stackMapFrameType;
                    StringBuffer result = new StringBuffer();
                    // Rebuilds the descriptor around the new name: "[Ljava.lang.String;" keeps its
                    // one bracket and its L and ; wrapper.
                    for (int i = 0; i < dimensions; ++i) {
                        result.append('[');
                    }
                    if (isObject) {
                        result.append('L');
                    }
                    result.append(stackMapFrameType);
                    if (isObject) {
                        result.append(';');
                    }
                    return result.toString();
                } else {
                    return descriptor;
                }
            }
        } catch (Throwable e) {
        }
        // Reached only after a Throwable, for example a null or empty descriptor; the input is
        // returned as given.
        return descriptor;
    }

    // Looks the key's digest up in the mapping table; a cached "" marks a known miss.
    private static String lookupHashedName(String key) {
        // Checks the cache, otherwise hashes the key, looks the signed hash up in hashToName,
        // unmasks a hit with scramble, and caches either the name or the empty literal.
        String result = (String) lookupCache.get(key);
        // The second test adds nothing to the first: a cached empty string is non-null, so a known
        // miss skips rehashing and is turned into null below.
        if (result == null && result != "") {
            digest.reset();
            try {
                // If the charset is not supported, the exception is swallowed and nothing is fed
                // in, so the digest of empty input is what gets looked up.
                digest.update(key.getBytes(charset));
            } catch (UnsupportedEncodingException e) {
            }

            byte[] outputBytes = digest.digest();
            // The one-argument constructor reads the bytes as signed two's complement, so a digest
            // whose first byte has its top bit set gives a negative key.
            BigInteger hash = new BigInteger(outputBytes);
            result = (String) hashToName.get(hash);
            if (result != null) {
                // scramble resets and reuses the same digest, so it must run only after the hash
                // bytes above have been taken out.
                result = scramble(key, result);
                lookupCache.put(key, result);
            } else {
                // Only the empty literal is stored for misses, which is what lets the identity
                // test below tell a miss from a real name.
                lookupCache.put(key, "");
            }
        }
        // Identity comparison works here because the "" stored above is the interned literal, the
        // same object as this one.
        if (result == "") {
            return null;
        }
        else {
            return result;
        }
    }

    /**
     * XORs each char of the stored name with a byte from the digest of key + salt; applying it
     * twice with the same key and salt gives back the input.
     */
    private static String scramble(String key, String name) {
        digest.reset();
        byte[] inputBytes = null;
        try {
            inputBytes = new StringBuffer()
                    .append(key).append(salt).toString().getBytes(charset);
        } catch (UnsupportedEncodingException e) {
        }
        digest.update(inputBytes);
        byte[] outputBytes = digest.digest();

        char[] nameChars = name.toCharArray();
        StringBuffer mappedName = new StringBuffer(nameChars.length);
        for (int i = 0; i < nameChars.length; ++i) {
            char current = nameChars[i];
            char padded;
            // Both branches pick byte i % length for indexes inside the digest; past its end the
            // bytes wrap, so with a 20-byte digest index 25 uses byte 5.
            if (i < outputBytes.length - 1) {
                padded = (char) outputBytes[i];
            } else {
                padded = (char) outputBytes[i % outputBytes.length];
            }
            // Casting a negative byte to char sign-extends it, so byte -1 becomes 0xFFFF and flips
            // the high eight bits of the name char as well.
            mappedName.append((char) (current ^ padded));
        }

        return mappedName.toString();
    }

    /**
     * Tries each ancestor in getHierarchy order, prefixing suffix with that ancestor's internal
     * name, and returns the first hit; the class itself is not in the list, so its own key is left
     * to the caller.
     */
    private static String lookupInHierarchy(Class clazz, String suffix) {
        Vector hierarchyClasses = getHierarchy(clazz);
        int size = hierarchyClasses.size();
        for (int i = 0; i < size; ++i) {
            String className = (String) hierarchyClasses.elementAt(i);
            String mappedName = lookupHashedName(new StringBuffer()
                    .append(className).append(suffix).toString());
            if (mappedName != null) {
                return mappedName;
            }
        }
        return null;
    }

    /**
     * Same classNames-first rule as the parameter names in remapMethod, falling back to getName
     * with dots replaced by slashes.
     */
    private static String getInternalName(Class clazz) {
        return classNames.containsKey(clazz) ? (String) classNames.get(clazz)
                : clazz.getName().replace('.', '/');
    }

    /**
     * Builds the ancestor list once per class name and returns the cached Vector on later calls,
     * so callers share it and only read it.
     */
    private static Vector getHierarchy(Class clazz) {
        String className = clazz.getName();
        Vector result = (Vector) hierarchyCache.get(className);
        if (result != null) {
            return result;
        } else {
            result = new Vector();
            // A new visited table per build keeps classes seen on one hierarchy from being skipped
            // on another.
            collectHierarchy(clazz, result, new Hashtable());
            hierarchyCache.put(className, result);
            return result;
        }
    }

    private static void collectHierarchy(Class clazz, Vector result, Hashtable checkedClazzes) {
        Class superClass = clazz.getSuperclass();
        Class[] interfaces;
        // Marking each class before recursing keeps an interface reached by two paths from being
        // listed or walked twice.
        if (superClass != null && !checkedClazzes.containsKey(superClass)) {
            result.addElement(superClass.getName().replace('.', '/'));
            checkedClazzes.put(superClass, superClass);
            collectHierarchy(superClass, result, checkedClazzes);
        }

        // Only directly declared interfaces are returned here; inherited ones are reached by the
        // recursive calls.
        interfaces = clazz.getInterfaces();

        for (int i = 0; i < interfaces.length; ++i) {
            Class iface = interfaces[i];
            if (!checkedClazzes.containsKey(iface)) {
                result.addElement(iface.getName().replace('.', '/'));
                checkedClazzes.put(iface, iface);
                collectHierarchy(iface, result, checkedClazzes);
            }
        }

    }

    /**
     * Plain dotted-to-slashed conversion, without the classNames lookup that getInternalName does.
     */
    private static String toInternalName(Class clazz) {
        return clazz.getName().replace('.', '/');
    }

    // Decodes and caches an entry of the encoded string table.
    private static String decodeString(int index, int key) {
        // Before encodedNames is filled, returns "$" followed by the raw index, e.g. "$-4085",
        // without touching either array.
        if (encodedNames[0] == null) return "$" + index;
        // Maps the call's index to an array slot: -4087 is 0xF009 in 16 bits and maps to 0, -4096
        // is 0xF000 and maps to 9.
        index = (index ^ -4087) & '\uffff';
        if (decodedNames[index] == null) {
            char[] chars = encodedNames[index].toCharArray();
            // The low byte of the first masked char selects one of 256 XOR values from the switch
            // below; that char is itself unmasked in the loop.
            int in = chars[0] & 255;
            int xor;
            switch (in) {
                case 0:
                    xor = 201;
                    break;
                case 1:
                    xor = 137;
                    break;
                case 2:
                    xor = 58;
                    break;
                case 3:
                    xor = 35;
                    break;
                case 4:
                    xor = 110;
                    break;
                case 5:
                    xor = 200;
                    break;
                case 6:
                    xor = 105;
                    break;
                case 7:
                    xor = 83;
                    break;
                case 8:
                    xor = 3;
                    break;
                case 9:
                    xor = 184;
                    break;
                case 10:
                    xor = 154;
                    break;
                case 11:
                    xor = 88;
                    break;
                case 12:
                    xor = 69;
                    break;
                case 13:
                    xor = 185;
                    break;
                case 14:
                    xor = 102;
                    break;
                case 15:
                    xor = 108;
                    break;
                case 16:
                    xor = 136;
                    break;
                case 17:
                    xor = 40;
                    break;
                case 18:
                    xor = 158;
                    break;
                case 19:
                    xor = 206;
                    break;
                case 20:
                    xor = 91;
                    break;
                case 21:
                    xor = 47;
                    break;
                case 22:
                    xor = 2;
                    break;
                case 23:
                    xor = 254;
                    break;
                case 24:
                    xor = 231;
                    break;
                case 25:
                    xor = 249;
                    break;
                case 26:
                    xor = 188;
                    break;
                case 27:
                    xor = 253;
                    break;
                case 28:
                    xor = 70;
                    break;
                case 29:
                    xor = 93;
                    break;
                case 30:
                    xor = 71;
                    break;
                case 31:
                    xor = 42;
                    break;
                case 32:
                    xor = 186;
                    break;
                case 33:
                    xor = 211;
                    break;
                case 34:
                    xor = 180;
                    break;
                case 35:
                    xor = 142;
                    break;
                case 36:
                    xor = 17;
                    break;
                case 37:
                    xor = 87;
                    break;
                case 38:
                    xor = 14;
                    break;
                case 39:
                    xor = 92;
                    break;
                case 40:
                    xor = 205;
                    break;
                case 41:
                    xor = 120;
                    break;
                case 42:
                    xor = 141;
                    break;
                case 43:
                    xor = 214;
                    break;
                case 44:
                    xor = 147;
                    break;
                case 45:
                    xor = 31;
                    break;
                case 46:
                    xor = 138;
                    break;
                case 47:
                    xor = 139;
                    break;
                case 48:
                    xor = 238;
                    break;
                case 49:
                    xor = 0;
                    break;
                case 50:
                    xor = 187;
                    break;
                case 51:
                    xor = 192;
                    break;
                case 52:
                    xor = 222;
                    break;
                case 53:
                    xor = 72;
                    break;
                case 54:
                    xor = 217;
                    break;
                case 55:
                    xor = 56;
                    break;
                case 56:
                    xor = 163;
                    break;
                case 57:
                    xor = 62;
                    break;
                case 58:
                    xor = 95;
                    break;
                case 59:
                    xor = 99;
                    break;
                case 60:
                    xor = 121;
                    break;
                case 61:
                    xor = 107;
                    break;
                case 62:
                    xor = 106;
                    break;
                case 63:
                    xor = 51;
                    break;
                case 64:
                    xor = 109;
                    break;
                case 65:
                    xor = 15;
                    break;
                case 66:
                    xor = 67;
                    break;
                case 67:
                    xor = 209;
                    break;
                case 68:
                    xor = 219;
                    break;
                case 69:
                    xor = 234;
                    break;
                case 70:
                    xor = 215;
                    break;
                case 71:
                    xor = 57;
                    break;
                case 72:
                    xor = 16;
                    break;
                case 73:
                    xor = 216;
                    break;
                case 74:
                    xor = 131;
                    break;
                case 75:
                    xor = 226;
                    break;
                case 76:
                    xor = 162;
                    break;
                case 77:
                    xor = 176;
                    break;
                case 78:
                    xor = 213;
                    break;
                case 79:
                    xor = 144;
                    break;
                case 80:
                    xor = 28;
                    break;
                case 81:
                    xor = 122;
                    break;
                case 82:
                    xor = 24;
                    break;
                case 83:
                    xor = 68;
                    break;
                case 84:
                    xor = 74;
                    break;
                case 85:
                    xor = 156;
                    break;
                case 86:
                    xor = 100;
                    break;
                case 87:
                    xor = 224;
                    break;
                case 88:
                    xor = 197;
                    break;
                case 89:
                    xor = 23;
                    break;
                case 90:
                    xor = 183;
                    break;
                case 91:
                    xor = 19;
                    break;
                case 92:
                    xor = 196;
                    break;
                case 93:
                    xor = 125;
                    break;
                case 94:
                    xor = 97;
                    break;
                case 95:
                    xor = 237;
                    break;
                case 96:
                    xor = 61;
                    break;
                case 97:
                    xor = 43;
                    break;
                case 98:
                    xor = 114;
                    break;
                case 99:
                    xor = 130;
                    break;
                case 100:
                    xor = 143;
                    break;
                case 101:
                    xor = 202;
                    break;
                case 102:
                    xor = 194;
                    break;
                case 103:
                    xor = 123;
                    break;
                case 104:
                    xor = 157;
                    break;
                case 105:
                    xor = 233;
                    break;
                case 106:
                    xor = 112;
                    break;
                case 107:
                    xor = 113;
                    break;
                case 108:
                    xor = 133;
                    break;
                case 109:
                    xor = 241;
                    break;
                case 110:
                    xor = 73;
                    break;
                case 111:
                    xor = 117;
                    break;
                case 112:
                    xor = 66;
                    break;
                case 113:
                    xor = 118;
                    break;
                case 114:
                    xor = 250;
                    break;
                case 115:
                    xor = 245;
                    break;
                case 116:
                    xor = 60;
                    break;
                case 117:
                    xor = 160;
                    break;
                case 118:
                    xor = 155;
                    break;
                case 119:
                    xor = 32;
                    break;
                case 120:
                    xor = 228;
                    break;
                case 121:
                    xor = 20;
                    break;
                case 122:
                    xor = 179;
                    break;
                case 123:
                    xor = 190;
                    break;
                case 124:
                    xor = 235;
                    break;
                case 125:
                    xor = 21;
                    break;
                case 126:
                    xor = 169;
                    break;
                case 127:
                    xor = 218;
                    break;
                case 128:
                    xor = 49;
                    break;
                case 129:
                    xor = 27;
                    break;
                case 130:
                    xor = 248;
                    break;
                case 131:
                    xor = 111;
                    break;
                case 132:
                    xor = 36;
                    break;
                case 133:
                    xor = 223;
                    break;
                case 134:
                    xor = 10;
                    break;
                case 135:
                    xor = 59;
                    break;
                case 136:
                    xor = 34;
                    break;
                case 137:
                    xor = 191;
                    break;
                case 138:
                    xor = 247;
                    break;
                case 139:
                    xor = 240;
                    break;
                case 140:
                    xor = 229;
                    break;
                case 141:
                    xor = 12;
                    break;
                case 142:
                    xor = 96;
                    break;
                case 143:
                    xor = 116;
                    break;
                case 144:
                    xor = 22;
                    break;
                case 145:
                    xor = 129;
                    break;
                case 146:
                    xor = 50;
                    break;
                case 147:
                    xor = 80;
                    break;
                case 148:
                    xor = 199;
                    break;
                case 149:
                    xor = 38;
                    break;
                case 150:
                    xor = 76;
                    break;
                case 151:
                    xor = 150;
                    break;
                case 152:
                    xor = 198;
                    break;
                case 153:
                    xor = 165;
                    break;
                case 154:
                    xor = 55;
                    break;
                case 155:
                    xor = 193;
                    break;
                case 156:
                    xor = 153;
                    break;
                case 157:
                    xor = 7;
                    break;
                case 158:
                    xor = 64;
                    break;
                case 159:
                    xor = 82;
                    break;
                case 160:
                    xor = 115;
                    break;
                case 161:
                    xor = 167;
                    break;
                case 162:
                    xor = 85;
                    break;
                case 163:
                    xor = 170;
                    break;
                case 164:
                    xor = 175;
                    break;
                case 165:
                    xor = 164;
                    break;
                case 166:
                    xor = 182;
                    break;
                case 167:
                    xor = 13;
                    break;
                case 168:
                    xor = 207;
                    break;
                case 169:
                    xor = 84;
                    break;
                case 170:
                    xor = 134;
                    break;
                case 171:
                    xor = 251;
                    break;
                case 172:
                    xor = 149;
                    break;
                case 173:
                    xor = 252;
                    break;
                case 174:
                    xor = 86;
                    break;
                case 175:
                    xor = 172;
                    break;
                case 176:
                    xor = 29;
                    break;
                case 177:
                    xor = 203;
                    break;
                case 178:
                    xor = 26;
                    break;
                case 179:
                    xor = 89;
                    break;
                case 180:
                    xor = 5;
                    break;
                case 181:
                    xor = 135;
                    break;
                case 182:
                    xor = 173;
                    break;
                case 183:
                    xor = 44;
                    break;
                case 184:
                    xor = 127;
                    break;
                case 185:
                    xor = 30;
                    break;
                case 186:
                    xor = 4;
                    break;
                case 187:
                    xor = 236;
                    break;
                case 188:
                    xor = 1;
                    break;
                case 189:
                    xor = 161;
                    break;
                case 190:
                    xor = 177;
                    break;
                case 191:
                    xor = 65;
                    break;
                case 192:
                    xor = 230;
                    break;
                case 193:
                    xor = 220;
                    break;
                case 194:
                    xor = 94;
                    break;
                case 195:
                    xor = 126;
                    break;
                case 196:
                    xor = 181;
                    break;
                case 197:
                    xor = 208;
                    break;
                case 198:
                    xor = 98;
                    break;
                case 199:
                    xor = 132;
                    break;
                case 200:
                    xor = 45;
                    break;
                case 201:
                    xor = 101;
                    break;
                case 202:
                    xor = 63;
                    break;
                case 203:
                    xor = 148;
                    break;
                case 204:
                    xor = 81;
                    break;
                case 205:
                    xor = 18;
                    break;
                case 206:
                    xor = 79;
                    break;
                case 207:
                    xor = 11;
                    break;
                case 208:
                    xor = 174;
                    break;
                case 209:
                    xor = 25;
                    break;
                case 210:
                    xor = 225;
                    break;
                case 211:
                    xor = 39;
                    break;
                case 212:
                    xor = 255;
                    break;
                case 213:
                    xor = 119;
                    break;
                case 214:
                    xor = 33;
                    break;
                case 215:
                    xor = 145;
                    break;
                case 216:
                    xor = 103;
                    break;
                case 217:
                    xor = 212;
                    break;
                case 218:
                    xor = 46;
                    break;
                case 219:
                    xor = 204;
                    break;
                case 220:
                    xor = 37;
                    break;
                case 221:
                    xor = 77;
                    break;
                case 222:
                    xor = 41;
                    break;
                case 223:
                    xor = 195;
                    break;
                case 224:
                    xor = 6;
                    break;
                case 225:
                    xor = 52;
                    break;
                case 226:
                    xor = 146;
                    break;
                case 227:
                    xor = 124;
                    break;
                case 228:
                    xor = 75;
                    break;
                case 229:
                    xor = 8;
                    break;
                case 230:
                    xor = 140;
                    break;
                case 231:
                    xor = 178;
                    break;
                case 232:
                    xor = 53;
                    break;
                case 233:
                    xor = 78;
                    break;
                case 234:
                    xor = 232;
                    break;
                case 235:
                    xor = 159;
                    break;
                case 236:
                    xor = 227;
                    break;
                case 237:
                    xor = 152;
                    break;
                case 238:
                    xor = 168;
                    break;
                case 239:
                    xor = 244;
                    break;
                case 240:
                    xor = 48;
                    break;
                case 241:
                    xor = 128;
                    break;
                case 242:
                    xor = 221;
                    break;
                case 243:
                    xor = 54;
                    break;
                case 244:
                    xor = 166;
                    break;
                case 245:
                    xor = 243;
                    break;
                case 246:
                    xor = 151;
                    break;
                case 247:
                    xor = 90;
                    break;
                case 248:
                    xor = 239;
                    break;
                case 249:
                    xor = 210;
                    break;
                case 250:
                    xor = 104;
                    break;
                case 251:
                    xor = 246;
                    break;
                case 252:
                    xor = 9;
                    break;
                case 253:
                    xor = 242;
                    break;
                case 254:
                    xor = 189;
                    break;
                // Taken only for 255, since the mask keeps in within 0..255.
                default:
                    xor = 171;
            }

            // Subtracts xor from the key's low byte modulo 256: key 27937 is 0x6D21, so k1 starts
            // at 33 - xor, plus 256 if negative.
            int k1 = (key & 255) - xor;
            if (k1 < 0) {
                k1 += 256;
            }

            // Same rule on the key's second byte: for 27937 that is 0x6D, 109, so k2 starts at 109
            // - xor, wrapped into 0..255.
            int k2 = ((key & 0xffff) >>> 8) - xor;
            if (k2 < 0) {
                k2 += 256;
            }

            // Even positions use k1 and odd positions k2, so each half of the string has its own
            // key stream.
            for (int i = 0; i < chars.length; ++i) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ k1);
                    // Rotates the 8-bit key right by three, then mixes in the just-unmasked char,
                    // so every later char depends on all earlier ones in its stream.
                    k1 = (k1 >>> 3 | k1 << 5) ^ chars[i];
                    k1 &= 255;
                } else {
                    chars[i] = (char) (chars[i] ^ k2);
                    k2 = (k2 >>> 3 | k2 << 5) ^ chars[i];
                    k2 &= 255;
                }
            }
            // Interning makes equal decoded strings the same object, and storing it here means
            // each slot is unmasked only once.
            decodedNames[index] = new String(chars).intern();
        }
        // Later calls with an index for the same slot return this cached string and ignore their
        // key argument.
        return decodedNames[index];
    }
}
