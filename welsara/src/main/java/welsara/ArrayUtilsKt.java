/*
 * Wraps java.util.Arrays and System.arraycopy in static helpers for object arrays: view an array
 * as a list, copy a range, copy into another array, and sort by natural or comparator order. Each
 * public helper first passes its array (and comparator) arguments to Checks.checkNotNull, together
 * with a message picked by fixed index from the static strings table, and then delegates to the
 * library call. The strings table is filled by initStrings from the static initializer, so it
 * exists before any helper can run. copyInto$default fills in default offsets and bounds chosen by
 * mask bits and then forwards to copyInto.
 */
package welsara;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Holds only static members; checkRange, called from copyOfRange, is not declared in this class
 * body, so the call resolves to a static method of ArrayUtilsBase or one of its supertypes.
 */
class ArrayUtilsKt extends ArrayUtilsBase {
   /**
    * Message table read at fixed positions (5, 6, 45, 46, 108, 109, 215, 225, 226); it is null
    * until initStrings runs, and every index a helper uses must fall inside the array initStrings
    * builds, or the lookup itself throws ArrayIndexOutOfBoundsException before any work starts.
    */
   private static String[] strings;
   private static final String unusedEmpty1 = "";
   private static final String separatorTop = "###########################################################";
   private static final String unusedEmpty2 = "";
   private static final String unusedEmpty3 = "";
   private static final String unusedEmpty4 = "";
   private static final String unusedEmpty5 = "";
   private static final String unusedEmpty6 = "";
   private static final String unusedEmpty7 = "";
   private static final String unusedEmpty8 = "";
   private static final String separatorBottom = "###########################################################";

   public static final List asList(@NotNull Object[] os) {
      // The argument goes to Checks with message 5 before ListFactory ever receives it.
      Checks.checkNotNull(os, strings[5]);
      List list = ListFactory.fromArray(os);
      // The list returned by ListFactory.fromArray is passed through the same kind of check, with
      // message 6, before it reaches the caller.
      Checks.checkNotNullExpressionValue(list, strings[6]);
      return list;
   }

   public static final Object[] copyOfRange(@NotNull Object[] os, int i, int i1) {
      Checks.checkNotNull(os, strings[108]);
      // Only the end index and the array length are handed to checkRange; the start index i is
      // left to Arrays.copyOfRange, which throws ArrayIndexOutOfBoundsException for i < 0 or i >
      // os.length and IllegalArgumentException for i > i1. Arrays.copyOfRange on its own accepts
      // i1 > os.length and pads the result with nulls.
      ArrayUtilsKt.checkRange(i1, os.length);
      // The result is a new array of length i1 - i; for os of length 5 with i = 1 and i1 = 4 it
      // holds os[1], os[2] and os[3], and writes to it do not touch os.
      Object[] copy = Arrays.copyOfRange(os, i, i1);
      Checks.checkNotNullExpressionValue(copy, strings[109]);
      return copy;
   }

   public static final Object[] copyInto(@NotNull Object[] source, @NotNull Object[] destination, int destinationOffset, int startIndex, int endIndex) {
      // Source and destination are checked with messages 45 and 46 before any element moves.
      Checks.checkNotNull(source, strings[45]);
      Checks.checkNotNull(destination, strings[46]);
      // Copies endIndex - startIndex elements starting at source[startIndex] into destination from
      // destinationOffset on; for startIndex 2, endIndex 4 and destinationOffset 1, source[2] and
      // source[3] land in destination[1] and destination[2]. A negative count or a range past
      // either array makes System.arraycopy throw IndexOutOfBoundsException with nothing copied;
      // if source and destination are the same array, overlapping ranges are copied as if through
      // a temporary buffer; an element the destination type cannot hold raises ArrayStoreException
      // after the earlier elements are already stored.
      System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex);
      // Returns the very destination object passed in, not a new array, so calls can be chained.
      return destination;
   }

   // Fills in the default arguments selected by the mask bits.
   public static final Object[] copyInto$default(Object[] source, Object[] destination, int destinationOffset, int startIndex, int endIndex, int mask, Object marker) {
      // Mask value 2 replaces the caller's destinationOffset with 0, so the copy starts at
      // destination[0].
      if ((mask & 2) != 0) {
         destinationOffset = 0;
      }

      // Mask value 4 replaces startIndex with 0, so the copy starts at the first element of
      // source.
      if ((mask & 4) != 0) {
         startIndex = 0;
      }

      // Mask value 8 replaces endIndex with source.length; this reads source before copyInto's
      // null check, so a null source throws NullPointerException here. For example, mask 14 (2 + 4
      // + 8) copies all of source to the front of destination, while mask 0 forwards every
      // argument unchanged.
      if ((mask & 8) != 0) {
         endIndex = source.length;
      }

      // Mask bits other than 2, 4 and 8, and the marker argument, have no effect on the forwarded
      // values.
      return ArrayUtilsKt.copyInto(source, destination, destinationOffset, startIndex, endIndex);
   }

   public static final void sort(@NotNull Object[] os) {
      // The array is checked with message 215 before the length test, so an empty array still goes
      // through the check.
      Checks.checkNotNull(os, strings[215]);
      // Arrays of length 0 or 1 are already in order, so the library sort is skipped for them.
      if (os.length > 1) {
         // Sorts in place by natural order and keeps equal elements in their original relative
         // order; elements that are not mutually Comparable cause ClassCastException, and a null
         // element causes NullPointerException.
         Arrays.sort(os);
      }

   }

   public static final void sort(@NotNull Object[] os, @NotNull Comparator comparator) {
      // Both the array and the comparator are checked, with messages 225 and 226, before the
      // length test, so a null comparator is caught even for an empty array.
      Checks.checkNotNull(os, strings[225]);
      Checks.checkNotNull(comparator, strings[226]);
      // With fewer than two elements the comparator is never invoked.
      if (os.length > 1) {
         // Stable in-place sort in which the comparator alone decides order and how nulls compare;
         // an exception it throws propagates to the caller and may leave os partly reordered.
         Arrays.sort(os, comparator);
      }

   }

   /**
    * Builds the strings table with one StringDecoder.decode call per entry, each with its own int
    * argument; the position of each entry fixes the index the helpers above use, so inserting or
    * removing an entry shifts every later message.
    */
   private static final void initStrings() {
      strings = new String[]{StringDecoder.decode("", 900559474),
            StringDecoder.decode("", -685419987),
            StringDecoder.decode("", 1828028012),
            StringDecoder.decode("", 154321411),
            StringDecoder.decode("", -1247206950),
            StringDecoder.decode("", -940032351),
            StringDecoder.decode("", -613020319),
            StringDecoder.decode("", 89694709),
            StringDecoder.decode("", -974234545),
            StringDecoder.decode("", 1795925031),
            StringDecoder.decode("", -1422029539),
            StringDecoder.decode("", 1758199696),
            StringDecoder.decode("", 126731862),
            StringDecoder.decode("", 607174953),
            StringDecoder.decode("", 965288370),
            StringDecoder.decode("", 1354392094),
            StringDecoder.decode("", -1197677103),
            StringDecoder.decode("", -1302775229),
            StringDecoder.decode("", -2144203626),
            StringDecoder.decode("", -755483141),
            StringDecoder.decode("", 1779064299),
            StringDecoder.decode("", 668221592),
            StringDecoder.decode("", -626633690),
            StringDecoder.decode("", -1961455901),
            StringDecoder.decode("", 1747739361),
            StringDecoder.decode("", -1084716026),
            StringDecoder.decode("", 1241296184),
            StringDecoder.decode("", 1469551736),
            StringDecoder.decode("", 455962087),
            StringDecoder.decode("", 1515936797),
            StringDecoder.decode("", -1454812276),
            StringDecoder.decode("", -1034759555),
            StringDecoder.decode("", -814451404),
            StringDecoder.decode("", 1083151920),
            StringDecoder.decode("", 456529028),
            StringDecoder.decode("", 789104783),
            StringDecoder.decode("", -1052046490),
            StringDecoder.decode("", 18020559),
            StringDecoder.decode("", -1161529847),
            StringDecoder.decode("", 847176982),
            StringDecoder.decode("", -2096241360),
            StringDecoder.decode("", -1481762403),
            StringDecoder.decode("", -1338819011),
            StringDecoder.decode("", -58231827),
            StringDecoder.decode("", -719125101),
            StringDecoder.decode("", -1379788766),
            StringDecoder.decode("", -1860131953),
            StringDecoder.decode("", 1622174430),
            StringDecoder.decode("", 1426012171),
            StringDecoder.decode("", -1381032291),
            StringDecoder.decode("", 520270609),
            StringDecoder.decode("", -676426631),
            StringDecoder.decode("", -1612704075),
            StringDecoder.decode("", -814476646),
            StringDecoder.decode("", -1824658394),
            StringDecoder.decode("", 284182764),
            StringDecoder.decode("", 350273947),
            StringDecoder.decode("", -1440806121),
            StringDecoder.decode("", -1016142383),
            StringDecoder.decode("", -1405185321),
            StringDecoder.decode("", 485701783),
            StringDecoder.decode("", 1263488003),
            StringDecoder.decode("", 1775556540),
            StringDecoder.decode("", -1023638384),
            StringDecoder.decode("", -440069669),
            StringDecoder.decode("", -351273196),
            StringDecoder.decode("", -1996710735),
            StringDecoder.decode("", -1096708561),
            StringDecoder.decode("", -823743596),
            StringDecoder.decode("", 2046402836),
            StringDecoder.decode("", -1118719253),
            StringDecoder.decode("", 1689982184),
            StringDecoder.decode("", -1351498789),
            StringDecoder.decode("", -2138489528),
            StringDecoder.decode("", 63286796),
            StringDecoder.decode("", 651167323),
            StringDecoder.decode("", 2079121517),
            StringDecoder.decode("", 241638226),
            StringDecoder.decode("", 971481406),
            StringDecoder.decode("", -1821886425),
            StringDecoder.decode("", -22047197),
            StringDecoder.decode("", 1823858688),
            StringDecoder.decode("", -1750929992),
            StringDecoder.decode("", -1023845068),
            StringDecoder.decode("", -1019253943),
            StringDecoder.decode("", 1157009675),
            StringDecoder.decode("", -883550712),
            StringDecoder.decode("", -1231401202),
            StringDecoder.decode("", 1239352350),
            StringDecoder.decode("", -772230748),
            StringDecoder.decode("", -482384223),
            StringDecoder.decode("", -1673329855),
            StringDecoder.decode("", 1301646091),
            StringDecoder.decode("", 2002360223),
            StringDecoder.decode("", 673106063),
            StringDecoder.decode("", -339538926),
            StringDecoder.decode("", 232924209),
            StringDecoder.decode("", -402068642),
            StringDecoder.decode("", 1272012900),
            StringDecoder.decode("", 1572259416),
            StringDecoder.decode("", 1982804546),
            StringDecoder.decode("", 1055234345),
            StringDecoder.decode("", 26408917),
            StringDecoder.decode("", 1414552640),
            StringDecoder.decode("", 1800529534),
            StringDecoder.decode("", -713427605),
            StringDecoder.decode("", 623766129),
            StringDecoder.decode("", 1697124680),
            StringDecoder.decode("", -462299229),
            StringDecoder.decode("", -321589242),
            StringDecoder.decode("", -944765064),
            StringDecoder.decode("", -2025543022),
            StringDecoder.decode("", -945299471),
            StringDecoder.decode("", -618511737),
            StringDecoder.decode("", 31426278),
            StringDecoder.decode("", -978974386),
            StringDecoder.decode("", -297207041),
            StringDecoder.decode("", -1148547559),
            StringDecoder.decode("", -1326280797),
            StringDecoder.decode("", 1315467379),
            StringDecoder.decode("", -1304059323),
            StringDecoder.decode("", -718415625),
            StringDecoder.decode("", -1587008641),
            StringDecoder.decode("", 1327887244),
            StringDecoder.decode("", -194569275),
            StringDecoder.decode("", 1539600733),
            StringDecoder.decode("", 699037527),
            StringDecoder.decode("", -1809270466),
            StringDecoder.decode("", 377867186),
            StringDecoder.decode("", 1228475270),
            StringDecoder.decode("", 1746234080),
            StringDecoder.decode("", -999467245),
            StringDecoder.decode("", -605114677),
            StringDecoder.decode("", -645141815),
            StringDecoder.decode("", 406135402),
            StringDecoder.decode("", 1306495009),
            StringDecoder.decode("", -1522628947),
            StringDecoder.decode("", 1599242062),
            StringDecoder.decode("", 1988137774),
            StringDecoder.decode("", -1946556416),
            StringDecoder.decode("", 869126161),
            StringDecoder.decode("", 1585901673),
            StringDecoder.decode("", -103673676),
            StringDecoder.decode("", 1284396948),
            StringDecoder.decode("", 1672080697),
            StringDecoder.decode("", 1122142318),
            StringDecoder.decode("", -682293308),
            StringDecoder.decode("", -975927436),
            StringDecoder.decode("", -1523913844),
            StringDecoder.decode("", -1013582958),
            StringDecoder.decode("", 339629841),
            StringDecoder.decode("", -175766052),
            StringDecoder.decode("", -680355638),
            StringDecoder.decode("", 1902737319),
            StringDecoder.decode("", 1681201830),
            StringDecoder.decode("", -1304003624),
            StringDecoder.decode("", 1811006160),
            StringDecoder.decode("", -1019993555),
            StringDecoder.decode("", -927894294),
            StringDecoder.decode("", 579163947),
            StringDecoder.decode("", -808924313),
            StringDecoder.decode("", -461312702),
            StringDecoder.decode("", -1211819910),
            StringDecoder.decode("", -1460845813),
            StringDecoder.decode("", 2070080881),
            StringDecoder.decode("", 138253255),
            StringDecoder.decode("", 840478877),
            StringDecoder.decode("", 2104789430),
            StringDecoder.decode("", -37490650),
            StringDecoder.decode("", 464967090),
            StringDecoder.decode("", 747700242),
            StringDecoder.decode("", -1972440386),
            StringDecoder.decode("", 656202212),
            StringDecoder.decode("", 511438270),
            StringDecoder.decode("", -1284152957),
            StringDecoder.decode("", 930992793),
            StringDecoder.decode("", -1977617563),
            StringDecoder.decode("", 1199098027),
            StringDecoder.decode("", -1812003719),
            StringDecoder.decode("", -712602797),
            StringDecoder.decode("", 971717145),
            StringDecoder.decode("", -2046026965),
            StringDecoder.decode("", -1028663297),
            StringDecoder.decode("", -1149510209),
            StringDecoder.decode("", 187993839),
            StringDecoder.decode("", 1211097621),
            StringDecoder.decode("", -661860312),
            StringDecoder.decode("", -1999120315),
            StringDecoder.decode("", -1592375741),
            StringDecoder.decode("", -127781229),
            StringDecoder.decode("", 194653373),
            StringDecoder.decode("", 26695295),
            StringDecoder.decode("", -103205360),
            StringDecoder.decode("", 592912132),
            StringDecoder.decode("", -158822687),
            StringDecoder.decode("", 1923004838),
            StringDecoder.decode("", 577773994),
            StringDecoder.decode("", -915594078),
            StringDecoder.decode("", -50393221),
            StringDecoder.decode("", -862994669),
            StringDecoder.decode("", -1044171128),
            StringDecoder.decode("", 1281343761),
            StringDecoder.decode("", -1130458929),
            StringDecoder.decode("", 625225492),
            StringDecoder.decode("", -1161225508),
            StringDecoder.decode("", -705088149),
            StringDecoder.decode("", -2108887112),
            StringDecoder.decode("", -296665741),
            StringDecoder.decode("", -600696714),
            StringDecoder.decode("", 1687169186),
            StringDecoder.decode("", 1270406853),
            StringDecoder.decode("", -1700137938),
            StringDecoder.decode("", 1551663278),
            StringDecoder.decode("", 1980573008),
            StringDecoder.decode("", -678716682),
            StringDecoder.decode("", -1446416872),
            StringDecoder.decode("", -608621422),
            StringDecoder.decode("", 1547512365),
            StringDecoder.decode("", 518005587),
            StringDecoder.decode("", -1830865065),
            StringDecoder.decode("", 722384976),
            StringDecoder.decode("", 1882590014),
            StringDecoder.decode("", -1565063963),
            StringDecoder.decode("", -491171009),
            StringDecoder.decode("", 2102745325),
            StringDecoder.decode("", 1051096628),
            StringDecoder.decode("", -121166554),
            StringDecoder.decode("", 2027258148),
            StringDecoder.decode("", 175949135),
            StringDecoder.decode("", 1875244684),
            StringDecoder.decode("", -558389700),
            StringDecoder.decode("", 299441310),
            StringDecoder.decode("", -1775940668),
            StringDecoder.decode("", -2086647364),
            StringDecoder.decode("", -2103580518),
            StringDecoder.decode("", 1496339110),
            StringDecoder.decode("", -1385952999),
            StringDecoder.decode("", -1622027408),
            StringDecoder.decode("", 17373422),
            StringDecoder.decode("", -341582610),
            StringDecoder.decode("", -1199996765),
            StringDecoder.decode("", 1907547450),
            StringDecoder.decode("", 610889573),
            StringDecoder.decode("", 1695980050),
            StringDecoder.decode("", -2110051287),
            StringDecoder.decode("", 44091471),
            StringDecoder.decode("", -1907740277),
            StringDecoder.decode("", 1878611425),
            StringDecoder.decode("", -130961249),
            StringDecoder.decode("", 1619991827),
            StringDecoder.decode("", -541661907),
            StringDecoder.decode("", 1136889615),
            StringDecoder.decode("", -1959004670),
            StringDecoder.decode("", -871977019),
            StringDecoder.decode("", 823764550),
            StringDecoder.decode("", 1455880599),
            StringDecoder.decode("", -349030609),
            StringDecoder.decode("", 1341620891),
            StringDecoder.decode("", 1042725392),
            StringDecoder.decode("", -1774682621),
            StringDecoder.decode("", -2134425698),
            StringDecoder.decode("", -1434976566),
            StringDecoder.decode("", -475103208),
            StringDecoder.decode("", 225386544),
            StringDecoder.decode("", 122784221),
            StringDecoder.decode("", 288233137),
            StringDecoder.decode("", -405975930),
            StringDecoder.decode("", 1947726953),
            StringDecoder.decode("", -295755961),
            StringDecoder.decode("", 772732725),
            StringDecoder.decode("", 234438579),
            StringDecoder.decode("", 258532374),
            StringDecoder.decode("", 1672218496),
            StringDecoder.decode("", 128063310),
            StringDecoder.decode("", -774843029),
            StringDecoder.decode("", -360738696),
            StringDecoder.decode("", -1374616530),
            StringDecoder.decode("", 236095109),
            StringDecoder.decode("", 388660033),
            StringDecoder.decode("", 1473755861),
            StringDecoder.decode("", 2028079671),
            StringDecoder.decode("", 58645602),
            StringDecoder.decode("", 1857885043),
            StringDecoder.decode("", -121079756)};
   }

   static {
      // Runs during class initialization, which the JVM completes before any static method of this
      // class executes, so strings is set before the first lookup; if decode throws,
      // initialization fails with ExceptionInInitializerError and later uses of the class raise
      // NoClassDefFoundError.
      initStrings();
   }
}
