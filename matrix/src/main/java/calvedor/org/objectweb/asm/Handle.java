/*
 * Handle is an immutable value for a method handle reference: a kind tag, owner, name, descriptor
 * and interface flag. equals and hashCode compare or mix all five fields when ByteVector.b()
 * returns null, and take a reduced path otherwise. toString builds "owner.name desc" and adds text
 * that decrypt fetches from a two-slot table. At class load, the static block DES-decrypts that
 * table using keys that all come from seed; decrypt then decrypts each slot a second time on first
 * use and caches it.
 */
package calvedor.org.objectweb.asm;

import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import me.quanebex.matrix.KeySeedFactory;

public final class Handle {

    private final String name;
    /**
     * True when the owner is an interface; equals, hashCode and toString all take it into account.
     */
    private final boolean iface;
    private final String desc;
    private final String owner;
    private final int tag;

    @Deprecated
    public Handle(int tag, String owner, String name, String desc) {
        // The interface flag is inferred from the tag; 9 is the JVM's invoke-interface method
        // handle kind.
        this(tag, owner, name, desc, tag == 9);
    }

    /**
     * The arguments are stored unchecked, so a null owner, name or desc makes hashCode and
     * toString throw NullPointerException.
     */
    public Handle(int tag, String owner, String name, String desc, boolean iface) {
        this.tag = tag;
        this.owner = owner;
        this.name = name;
        this.desc = desc;
        this.iface = iface;
    }

    public int getTag() {
        return tag;
    }

    public String getOwner() {
        return owner;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isInterface() {
        return iface;
    }

    @Override
    public boolean equals(Object o) {
        // The value of ByteVector.b() is fetched once, and whether it is null chooses the
        // comparison path.
        int[] flags = ByteVector.b();
        // When the flag array is present, the identity and type checks are skipped
        if (flags == null) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Handle)) {
                return false;
            }
        }
        Handle h = (Handle) o;
        int otherTag = h.tag;
        if (flags != null) {
            // Only the low bit of the tag decides the result in this mode
            return (tag & 1) != 0;
        }
        // Two handles are equal only if all five fields match, with the strings compared by
        // content.
        return tag == otherTag && iface == h.iface && owner.equals(h.owner) && name.equals(h.name) && desc.equals(h.desc);
    }

    @Override
    public int hashCode() {
        int[] flags = ByteVector.b();
        // When ByteVector.b() returns null, an interface handle adds 64 instead of 1; for example
        // tag 5 plus iface gives 5 + 64 + product.
        int ifaceHash = iface ? 1 : 0;
        if (flags == null) {
            ifaceHash = ifaceHash != 0 ? 64 : 0;
        }
        // The product of the three string hashes can overflow, and it simply wraps as int
        // arithmetic.
        return tag + ifaceHash + owner.hashCode() * name.hashCode() * desc.hashCode();
    }

    @Override
    public String toString() {
        // Every decrypt key in this method is this per-call key XORed with a constant.
        long key = seed ^ 0x62849e48dcedL;
        int[] flags = ByteVector.b();
        // Inserting at 0 in an empty builder is the same as appending the owner first.
        StringBuilder builder = new StringBuilder().insert(0, owner).append('.').append(name).append(desc);
        String suffix = decrypt(23459, 0x14802798c4b2375eL ^ key);
        // Without the flag array, the tag and the interface marker are appended as well
        if (flags == null) {
            builder = builder.append(suffix).append(tag);
            // The suffix is replaced here, so a handle that is not an interface adds an empty
            // string before the closing parenthesis.
            suffix = iface ? decrypt(18893, 0x4286c8137a9fa531L ^ key) : "";
        }
        return builder.append(suffix).append(')').toString();
    }
    /**
     * This is computed once during class initialisation; the static block and decrypt build their
     * keys from it with XOR.
     */
    private static final long seed = KeySeedFactory.create(-8860840085158443864L, 4900903557362983223L, null).derive(87389369560445L);
    private static final String[] encrypted;
    private static final String[] decrypted;
    /**
     * This maps a thread id to that thread's Cipher, SecretKeyFactory and IV, because a Cipher
     * keeps state between init and doFinal.
     */
    private static final Map cache = new HashMap(13);

    static {
        try {
            long key = seed ^ 0x2afc0f2369aeL;
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // The key is split big-endian into 8 bytes: shifting left by index*8 and then right by
            // 56 takes byte number index, so 0x0102030405060708 gives 01 through 08.
            keyBytes[0] = (byte)((int)(key >>> 56));
            for (int index = 1; index < 8; ++index) {
                keyBytes[index] = (byte)((int)(key << index * 8 >>> 56));
            }
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            String[] values = new String[2];
            int count = 0;
            String packed = "";
            int length = packed.length();
            char chunkLength = 16;
            // The offset starts at -1 so the first pre-increment reads from 0; each later chunk
            // skips the length character stored just before it.
            int offset = -1;
            // Each chunk is prefixed by its length character
            while (length > 0) {
                ++offset;
                String value = decode(cipher.doFinal(packed.substring(offset, offset + chunkLength).getBytes("ISO-8859-1"))).intern();
                values[count++] = value;
                if ((offset += chunkLength) >= length) {
                    break;
                }
                // Trace: the first chunk reads [0,16), then the character at 16 gives the next
                // length, and the next chunk is read from 17.
                chunkLength = packed.charAt(offset);
            }
            encrypted = values;
            // This cache has the same length as the table, one slot for each index.
            decrypted = new String[2];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * The generic cast lets checked exceptions pass through without being declared, and the
     * RuntimeException return type lets callers write "throw rethrow(...)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * This decodes UTF-8-style sequences of one, two or three bytes; for example 0xC3 0xA9 gives
     * (3<<6)|41 = 233.
     */
    private static String decode(byte[] encoded) {
        int i = 0;
        char[] decoded = new char[encoded.length];
        int ii = 0;
        while (i < decoded.length) {
            int value = encoded[i] & 255;
            if (value < 192) {
                decoded[ii++] = (char) value;
            } else if (value < 224) {
                decoded[ii++] = (char) (((value & 31) << 6) | (encoded[++i] & 63));
            } else if (i < decoded.length - 2) {
                decoded[ii++] = (char) (((value & 15) << 12) | ((encoded[++i] & 63) << 6) | (encoded[++i] & 63));
            }
            i++;
        }
        return new String(decoded, 0, ii);
    }

    private static String decrypt(int index, long key) {
        // If the table is not loaded, a placeholder made of "$" and the index is returned.
        if (encrypted[0] == null) return "$" + index;
        try {
            // The caller's index and key must combine to 0 or 1, or the array access throws.
            int i = (index ^ ((int) (key & 32767))) ^ 6270;
            if (decrypted[i] == null) {
                Object[] cipher;
                try {
                    Long threadId = Thread.currentThread().getId();
                    cipher = (Object[]) cache.get(threadId);
                    if (cipher == null) {
                        cipher = new Object[3];
                        cipher[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cipher[1] = SecretKeyFactory.getInstance("DES");
                        cipher[2] = new IvParameterSpec(new byte[8]);
                        cache.put(threadId, cipher);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("calvedor/org/objectweb/asm/Handle", e);
                }
                // The key is expanded into bytes the same big-endian way as in the static block.
                byte[] bytes = new byte[8];
                bytes[0] = (byte) ((int) (key >>> 56));
                int i2 = 1;
                while (i2 < 8) {
                    bytes[i2] = (byte) ((int) ((key << (i2 * 8)) >>> 56));
                    i2++;
                }
                DESKeySpec desKey = new DESKeySpec(bytes);
                SecretKey skey = ((SecretKeyFactory) cipher[1]).generateSecret(desKey);
                ((Cipher) cipher[0]).init(2, skey, (IvParameterSpec) cipher[2]);
                byte[] b = encrypted[i].getBytes("ISO-8859-1");
                // The result is cached, so each slot is decrypted at most once.
                decrypted[i] = decode(((Cipher) cipher[0]).doFinal(b));
            }
            return decrypted[i];
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }
}
