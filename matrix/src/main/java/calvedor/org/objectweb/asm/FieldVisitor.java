/*
 * Holds an api level and an optional next FieldVisitor, and passes annotation, attribute,
 * type-annotation and end events on to that delegate. The constructor checks api before storing
 * it, and one api value also triggers Constants.checkAsm8Experimental. Error messages come from
 * decrypt. The static initializer fills encryptedStrings, and decrypt decrypts one slot on demand
 * into decryptedStrings, using DES objects kept per thread in cipherCache.
 */
package calvedor.org.objectweb.asm;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import me.quanebex.matrix.KeySeedFactory;

public abstract class FieldVisitor {
   /**
    * Worked out once at class load. Every key used here is this seed XORed with a different
    * constant.
    */
   private static final long seed = KeySeedFactory.create(8674541197749935357L, 2888260271176841305L, null).derive(258429512348828L);
   private static final String[] encryptedStrings;
   /**
    * Cache of decrypted text with the same two slots as encryptedStrings. A slot stays null until
    * decrypt first fills it.
    */
   private static final String[] decryptedStrings = new String[2];
   /**
    * Maps a thread id to that thread's Cipher, SecretKeyFactory and IV, so each thread reuses its
    * own set.
    */
   private static final Map cipherCache = new HashMap(13);
   public final int api;
   /**
    * Next visitor in the chain. When it is null, the forwarding methods return null or do nothing.
    */
   public FieldVisitor fv;

   public FieldVisitor(int api, FieldVisitor fv) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      long key = seed ^ 0x5ef73c9ce893L;
      int[] flags = ByteVector.b();
      // This default is replaced when flags is null, so the experimental check below compares api
      // against 17301504 instead.
      int experimentalVersion = 458752;

      // Only the known API versions are accepted; the experimental one needs an extra check.
      if (flags == null) {
         if (api != 458752 && api != 393216 && api != 327680 && api != 262144 && api != 17301504) {
            // The message is decrypted text with the rejected api value appended.
            throw new IllegalArgumentException(decrypt(28154, 0x53ba4ee37ac7df8cL ^ key) + api);
         }

         experimentalVersion = 17301504;
      }

      if (api == experimentalVersion) {
         // Runs only after validation, and only for the value chosen above.
         Constants.checkAsm8Experimental(this);
      }

      this.api = api;
      this.fv = fv;
   }

   public FieldVisitor(int api) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      this(api, (FieldVisitor)null);
   }

   public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
      int[] flags = ByteVector.b();

      if (this.fv != null || flags != null) {
         return this.fv.visitAnnotation(descriptor, visible);
      }

      return null;
   }

   public void visitAttribute(Attribute attribute) {
      int[] flags = ByteVector.b();

      if (this.fv != null || flags != null) {
         this.fv.visitAttribute(attribute);
      }
   }

   public void visitEnd() {
      int[] flags = ByteVector.b();

      if (this.fv != null || flags != null) {
         this.fv.visitEnd();
      }
   }

   public AnnotationVisitor visitTypeAnnotation(int typeRef, TypePath typePath, String descriptor, boolean visible) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      long key = seed ^ 0x25b954270d46L;
      int[] flags = ByteVector.b();
      FieldVisitor visitor = this;
      if (flags == null) {
         // On this path, type annotations need an api of at least 327680. Lower levels throw
         // before the delegate is looked at.
         if (this.api < 327680) {
            throw new UnsupportedOperationException(decrypt(26390, 0x5a93d54afa0ab0b4L ^ key));
         }

         // With no delegate the call returns null. Otherwise the delegate receives the same
         // arguments.
         visitor = this.fv;
         if (visitor == null) {
            return null;
         }
      }

      return visitor.visitTypeAnnotation(typeRef, typePath, descriptor, visible);
   }

   static {
      try {
         long keyBits = seed ^ 0xf6166739108L;
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // Builds the key big-endian, where byte i is bits 63-8i down to 56-8i. For example
         // 0x0102030405060708 gives bytes 01, 02, and so on up to 08.
         keyBytes[0] = (byte)((int)(keyBits >>> 56));

         for(int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)((int)(keyBits << i * 8 >>> 56));
         }

         // Mode 2 is Cipher.DECRYPT_MODE.
         cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         String[] strings = new String[2];
         int count = 0;
         String data = "";
         int length = data.length();
         char chunkLength = '0';
         int offset = -1;

         // Each chunk is prefixed by its length character.
         while(length > 0) {
            ++offset;
            strings[count++] = decode(cipher.doFinal(data.substring(offset, offset + chunkLength).getBytes("ISO-8859-1"))).intern();
            if ((offset += chunkLength) >= length) {
               break;
            }

            chunkLength = data.charAt(offset);
         }

         encryptedStrings = strings;
      } catch (Throwable thrown) {
         // Checked exceptions from the cipher setup come out unchanged and unwrapped.
         throw rethrow(thrown);
      }
   }

   /**
    * Reverses a UTF-8-style byte encoding. For example, bytes C3 A9 give ((0xC3&31)<<6) |
    * (0xA9&63) = 192|41 = 233.
    */
   private static String decode(byte[] bytes) {
      char[] chars = new char[bytes.length];
      int count = 0;
      int length = bytes.length;

      for(int i = 0; i < length; ++i) {
         int value = 255 & bytes[i];
         if (value < 192) {
            chars[count++] = (char)value;
         } else if (value < 224) {
            char high = (char)((char)(value & 31) << 6);
            ++i;
            char low = (char)(bytes[i] & 63);
            chars[count++] = (char)(high | low);
         } else if (i < length - 2) {
            char high = (char)((char)(value & 15) << 12);
            ++i;
            char middle = (char)((char)(bytes[i] & 63) << 6);
            ++i;
            chars[count++] = (char)(high | middle | (char)(bytes[i] & 63));
         }
      }

      return new String(chars, 0, count);
   }

   /**
    * Creates the three objects the first time a thread calls this, then returns the same array for
    * that thread id on later calls.
    */
   private static Object[] cipherObjects() {
      Object[] objects;
      try {
         long threadId = Thread.currentThread().getId();
         objects = (Object[])cipherCache.get(threadId);
         if (objects == null) {
            objects = new Object[3];
            objects[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
            objects[1] = SecretKeyFactory.getInstance("DES");
            objects[2] = new IvParameterSpec(new byte[8]);
            cipherCache.put(threadId, objects);
         }
      } catch (Exception e) {
         // Any lookup failure is wrapped, with the class path as the message.
         throw new RuntimeException("calvedor/org/objectweb/asm/FieldVisitor", e);
      }

      return objects;
   }

   private static String decrypt(int index, long key) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      // When the first slot is empty, the result is "$" followed by the raw index, and nothing is
      // decrypted.
      if (encryptedStrings[0] == null) return "$" + index;
      // XOR with the low 15 bits of key and 23796 turns the scrambled argument into a slot index,
      // so each call site lands on a fixed slot.
      index ^= (int)(key & 32767L) ^ 23796;
      if (decryptedStrings[index] == null) {
         Object[] objects = cipherObjects();
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(key >>> 56));

         for(int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)((int)(key << i * 8 >>> 56));
         }

         DESKeySpec spec = new DESKeySpec(keyBytes);
         SecretKey secretKey = ((SecretKeyFactory)objects[1]).generateSecret(spec);
         ((Cipher)objects[0]).init(2, secretKey, (IvParameterSpec)objects[2]);
         byte[] bytes = encryptedStrings[index].getBytes("ISO-8859-1");
         // Caching the result means later calls for this slot skip the cipher entirely.
         decryptedStrings[index] = decode(((Cipher)objects[0]).doFinal(bytes));
      }

      return decryptedStrings[index];
   }

   /**
    * T is inferred as RuntimeException at call sites and the cast is erased, so any Throwable is
    * thrown without being declared. The return type lets callers write throw rethrow(...).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
