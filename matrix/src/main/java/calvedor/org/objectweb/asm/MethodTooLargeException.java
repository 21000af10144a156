/*
 * MethodTooLargeException reports a method whose code is too large, holding the class name, method
 * name, descriptor and code size. Its message is a prefix that is decrypted once at class load,
 * followed by "class.method descriptor".
 */
package calvedor.org.objectweb.asm;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import me.quanebex.matrix.KeySeedFactory;

/**
 * Extending IndexOutOfBoundsException lets handlers for that type catch this one too.
 */
public final class MethodTooLargeException extends IndexOutOfBoundsException {
    private static final long serialVersionUID = 6807380416709738314L;
    private final String className;
    private final int codeSize;
    private final String descriptor;
    private final String methodName;

    public String getMethodName() {
        return this.methodName;
    }

    public int getCodeSize() {
        return this.codeSize;
    }

    public String getDescriptor() {
        return this.descriptor;
    }

    public String getClassName() {
        return this.className;
    }

    public MethodTooLargeException(String className, String methodName, String descriptor, int codeSize) {
        // For example "a/B", "run" and "()V" give prefix + "a/B.run ()V"; codeSize is stored but
        // left out of the message.
        super(prefix + className + "." + methodName + " " + descriptor);
        this.className = className;
        this.methodName = methodName;
        this.descriptor = descriptor;
        this.codeSize = codeSize;
    }
    /**
     * This is declared before the static block, and static initialisers run in textual order, so
     * seed is set before the block reads it.
     */
    private static final long seed = KeySeedFactory.create(-456080756151269724L, 4543661991758216723L, null).derive(242905755654490L);
    private static final String prefix;

    static {
        try {
            long key = seed ^ 0x3f4276766772L;
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)((int)(key >>> 56));
            for (int index = 1; index < 8; ++index) {
                keyBytes[index] = (byte)((int)(key << index * 8 >>> 56));
            }
            // This decrypts with the same big-endian key layout and all-zero IV as Handle.
            cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The decrypted prefix is interned and assigned once, so every instance's message
            // shares it.
            String value = decode(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            prefix = value;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * This rethrows any Throwable unchanged, without having to declare checked exceptions.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * The decoding matches Handle.decode, so one- to three-byte sequences are turned into single
     * characters.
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
}
