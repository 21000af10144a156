/*
 * Maps a class obtained from a type source to its wrapper class when it is primitive, and leaves
 * every other class unchanged. The primitive's name is matched against entries of the strings
 * array. The static initializer fills that array before boxedClass can run.
 */
package welsara;

import org.jetbrains.annotations.NotNull;

final class TypeUtils {
   /**
    * Error texts and names compared by boxedClass, filled by initStrings at class load.
    */
   private static String[] strings;

   // Returns the wrapper class for a primitive class, or the class itself otherwise
   public static final Class boxedClass(@NotNull TypeSource source) {
      // The source is checked non-null, then cast to ClassHolder, so a source of any other type
      // throws ClassCastException.
      Checks.checkParameterNotNull(source, strings[13]);
      Class clazz = ((ClassHolder)source).getClazz();
      // Non-primitive classes, arrays and interfaces included, are returned unchanged.
      if (!clazz.isPrimitive()) {
         if (clazz == null) {
            throw new NullPointerException(strings[14]);
         }

         return clazz;
      }

      String name = clazz.getName();
      Class boxed;
      if (name != null) {
         // Switching on the name's hash code narrows the name to one candidate, and equals then
         // confirms it, since different strings can share a hash. A failed check or an unknown
         // hash keeps the primitive class itself. For example, a name equal to strings[22] yields
         // Integer.class.
         switch (name.hashCode()) {
            case -1325958191:
               if (name.equals(strings[18])) {
                  boxed = Double.class;
                  break;
               }
               boxed = clazz;
               break;
            case 104431:
               if (name.equals(strings[22])) {
                  boxed = Integer.class;
                  break;
               }
               boxed = clazz;
               break;
            case 3039496:
               if (name.equals(strings[17])) {
                  boxed = Byte.class;
                  break;
               }
               boxed = clazz;
               break;
            case 3052374:
               if (name.equals(strings[19])) {
                  boxed = Character.class;
                  break;
               }
               boxed = clazz;
               break;
            case 3327612:
               if (name.equals(strings[23])) {
                  boxed = Long.class;
                  break;
               }
               boxed = clazz;
               break;
            case 3625364:
               if (name.equals(strings[16])) {
                  boxed = Void.class;
                  break;
               }
               boxed = clazz;
               break;
            case 64711720:
               if (name.equals(strings[15])) {
                  boxed = Boolean.class;
                  break;
               }
               boxed = clazz;
               break;
            case 97526364:
               if (name.equals(strings[21])) {
                  boxed = Float.class;
                  break;
               }
               boxed = clazz;
               break;
            case 109413500:
               if (name.equals(strings[20])) {
                  boxed = Short.class;
                  break;
               }
               boxed = clazz;
               break;
            default:
               boxed = clazz;
               break;
         }
      } else {
         boxed = clazz;
      }

      // Each branch above assigns either a wrapper class or clazz, which is already known to be
      // non-null here.
      if (boxed == null) {
         throw new NullPointerException(strings[24]);
      } else {
         return boxed;
      }
   }

   /**
    * The table is built in a local array and assigned to the field in one step.
    */
   private static final void initStrings() {
      String[] localStrings = new String[]{StringDecoder.decode("", -335932696), StringDecoder.decode("", -1315774773), StringDecoder.decode("", -1917538084), StringDecoder.decode("", 777072449), StringDecoder.decode("", -1894594538), StringDecoder.decode("", -1258287493), StringDecoder.decode("", 438893818), StringDecoder.decode("", -1877456370), StringDecoder.decode("", -909479263), StringDecoder.decode("", 1145737554), StringDecoder.decode("", -1965898507), StringDecoder.decode("", -1287251264), StringDecoder.decode("", 1509956829), StringDecoder.decode("", -71673627), StringDecoder.decode("", -567379861), StringDecoder.decode("", -641555281), StringDecoder.decode("", 681530370), StringDecoder.decode("", -1825029991), StringDecoder.decode("", 412936891), StringDecoder.decode("", 860985871), StringDecoder.decode("", -1837827083), StringDecoder.decode("", -634904058), StringDecoder.decode("", 1350381316), StringDecoder.decode("", 574961404), StringDecoder.decode("", 1501050512), StringDecoder.decode("", 1053422320), StringDecoder.decode("", 1686466776), StringDecoder.decode("", -1293558097), StringDecoder.decode("", -809891067), StringDecoder.decode("", 1810459513), StringDecoder.decode("", -532636507), StringDecoder.decode("", -1914765450), StringDecoder.decode("", -1241321916), StringDecoder.decode("", 1240999159), StringDecoder.decode("", -696795681)};
      strings = localStrings;
   }

   static {
      // Class loading runs this before boxedClass can be called.
      initStrings();
   }
}
