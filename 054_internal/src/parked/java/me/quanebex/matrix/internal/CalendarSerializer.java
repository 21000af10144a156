/*
 * Converts java.util.Calendar values to and from a structured stream as an object holding six
 * integer fields: year, zero-based month, day of month, hour of day, minute and second.
 * writeObject and readObject split a long argument into smaller parts and pass them to
 * writeCalendar and readCalendar. Those methods rebuild the long, XOR it with keySeed and derive a
 * separate key for each ValueWriter or ValueReader call. Field names are never held as plain
 * literals: decryptString produces them by DES-decrypting entries of a table that the static
 * initializer fills, and it caches each result. A null calendar maps to a null token in both
 * directions.
 */
package me.quanebex.matrix.internal;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Holds no instance fields, so a single instance can serve both directions; all shared state is
 * static.
 */
public final class CalendarSerializer extends ObjectSerializer {
    /**
     * Assigned once, at the end of the static initializer, after the string table is ready; each
     * value needs decryptString and so cannot be set any earlier.
     */
    private static final String keyLabel;
    private static final String textLabel;
    private static final String nameLabel;
    private static final String tagLabel;
    private static final String fieldLabel;
    private static final String entryLabel;
    /**
     * Mixed into every key in the class: the table key and the keys rebuilt in writeCalendar and
     * readCalendar are all XORed with it. Static initializers run in textual order, so this field
     * is set before the static block below reads it.
     */
    private static final long keySeed = KeyDeriver.create(7938836744774553438l, -2715128512614057063l, null).derive(224473034791482l);
    /**
     * Ciphertext table of 18 entries, each a String carrying one byte per char; slot n here pairs
     * with slot n in decryptCache.
     */
    private static final String[] decryptedStrings;
    /**
     * Plain-text results, filled lazily; a null slot means that entry has not been decrypted yet.
     */
    private static final String[] decryptCache;
    /**
     * Per-thread cipher objects keyed by thread id, because a Cipher holds state between init and
     * doFinal.
     */
    private static final Map threadCipherCache = new HashMap<>(13);

    // Decrypts the string table with a key derived from keySeed.
    static {
        try {
            long tableKey = 0x4bc8f163c959l ^ keySeed;
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // The 64-bit key is laid out big-endian: byte j takes bits 63-8j down to 56-8j, so
            // 0x0102030405060708 becomes the bytes 01 02 03 04 05 06 07 08.
            byte[] bytes = new byte[8];
            bytes[0] = (byte) (tableKey >>> 56);
            for (int j = 1; j < 8; ++j) {
                bytes[j] = (byte) (tableKey << j * 8 >>> 56);
            }
            SecretKey secretKey = keyFactory.generateSecret(new DESKeySpec(bytes));
            // Mode 2 is Cipher.DECRYPT_MODE and the IV is eight zero bytes; each chunk is
            // decrypted on its own by doFinal, which also resets the cipher for the next chunk.
            cipher.init(2, secretKey, new IvParameterSpec(new byte[8]));
            String[] decoded = new String[18];
            int index = 0;
            String encoded = "";
            int length = encoded.length();
            // Chunks are length-prefixed: after each chunk, the char at the next offset gives the
            // length of the following chunk. The first chunk has no prefix, so its length is fixed
            // here at 16.
            char chunkLength = '\u0010';
            int offset = -1;
            chunks:
            while (true) {
                // ++offset skips the prefix char, or moves from -1 to 0 on the first pass; the
                // chunk's chars are turned back into bytes below.
                String chunk = encoded.substring(++offset, offset + chunkLength);
                // -1 marks the first segment and 0 the second; the switch uses this to decide
                // where control goes once a segment runs out.
                int state = -1;
                while (true) {
                    byte[] encrypted = chunk.getBytes("ISO-8859-1");
                    byte[] decrypted = cipher.doFinal(encrypted);
                    String plain = CalendarSerializer.decodeModifiedUtf8(decrypted).intern();
                    switch (state) {
                        case 0:
                            decoded[index++] = plain;
                            // In the second segment, more data means the inner loop reads the next
                            // chunk; running out means the table is complete.
                            if ((offset += chunkLength) < length) {
                                chunkLength = encoded.charAt(offset);
                                break;
                            }
                            // Both arrays are published only after every entry is decoded, and the
                            // labels are decrypted after that, because decryptString reads both
                            // arrays.
                            decryptedStrings = decoded;
                            decryptCache = new String[18];
                            nameLabel = CalendarSerializer.decryptString(12447, 0x39617922468bb868l ^ tableKey);
                            keyLabel = CalendarSerializer.decryptString(25643, 0x170768ab3f3b6cddl ^ tableKey);
                            textLabel = CalendarSerializer.decryptString(13102, 0x188c04480d1fbbd0l ^ tableKey);
                            tagLabel = CalendarSerializer.decryptString(26994, 0x632378e3178ae193l ^ tableKey);
                            entryLabel = CalendarSerializer.decryptString(16795, 0x75a07a0e124bc962l ^ tableKey);
                            fieldLabel = CalendarSerializer.decryptString(5425, 0x76a0c7fa55d29dc0l ^ tableKey);
                            break chunks;
                        default:
                            decoded[index++] = plain;
                            // In the first segment, more data restarts the outer loop, which
                            // resets state to -1.
                            if ((offset += chunkLength) < length) {
                                chunkLength = encoded.charAt(offset);
                                continue chunks;
                            }
                            // First segment exhausted: switch to the second segment, whose first
                            // chunk length is fixed at 32 (the char ' '), and reset offset so that
                            // ++offset lands on 0.
                            encoded = "";
                            length = encoded.length();
                            chunkLength = ' ';
                            offset = -1;
                            break;
                    }
                    chunk = encoded.substring(++offset, offset + chunkLength);
                    state = 0;
                }
            }
        } catch (Throwable x) {
            // A Throwable that is not an Error reaches the first user of the class as an
            // ExceptionInInitializerError, and the class stays unusable afterwards.
            throw rethrow(x);
        }
    }

    @Override
    public void writeObject(ValueWriter byteWriter, long arg, Object value) throws IOException {
        // arg is XORed with a constant and split into the top 8 bits, the next 32 and the low 24,
        // which writeCalendar joins again. For tmpKey 0x0102030405060708 the parts are 0x01,
        // 0x02030405 and 0x060708.
        long tmpKey = arg ^ 0x58924468b7bcl;
        byte keyByte = (byte) (tmpKey >>> 56);
        int keyMid = (int) (tmpKey << 8 >>> 32);
        int keyLow = (int) (tmpKey << 40 >>> 40);
        // value must be a Calendar or null; any other type fails this cast with a
        // ClassCastException.
        Calendar calendar = (Calendar) value;
        this.writeCalendar(byteWriter, keyByte, keyMid, keyLow, calendar);
    }

    @Override
    public Object readObject(ValueReader byteReader, long arg) throws IOException {
        // Split into the top 32 bits, the next 16 and the low 16, the layout readCalendar expects.
        // For tmpArg 0x0102030405060708 the parts are 0x01020304, 0x0506 and 0x0708.
        long tmpArg = 0x6fea08f2505dl ^ arg;
        int keyHigh = (int) (tmpArg >>> 32);
        int keyMid = (int) (tmpArg << 32 >>> 48);
        return this.readCalendar(keyHigh, byteReader, keyMid, (int) (tmpArg << 48 >>> 48));
    }

    public void writeCalendar(ValueWriter byteWriter, byte keyByte, int keyMid, int keyLow, Calendar calendar) throws IOException {
        // Shifting (long) keyMid left by 32 and then unsigned right by 8 puts its 32 bits at
        // 55..24 whatever its sign. Shifting the sign-extended byte left by 56 keeps only its own
        // 8 bits, so the three parts never overlap.
        long key = ((long) keyByte << 56 | (long) keyMid << 32 >>> 8 | (long) keyLow << 40 >>> 40) ^ keySeed;
        // Each writer call gets its own key: the base key XORed with a fixed constant, then cut
        // into pieces of the sizes that call takes.
        long nullKey = key ^ 0x4757f5c4cf09l;
        long nameKey = key ^ 0x668b63d5a9abl;
        int nameKeyHigh = (int) (nameKey >>> 32);
        int nameKeyMid = (int) (nameKey << 32 >>> 48);
        int nameKeyLow = (int) (nameKey << 48 >>> 48);
        long valueKey = key ^ 0x1feb0fdac036l;
        int valueKeyHigh = (int) (valueKey >>> 32);
        int valueKeyMid = (int) (valueKey << 32 >>> 48);
        int valueKeyLow = (int) (valueKey << 48 >>> 48);
        long endKey = key ^ 0x5981b3635541l;
        int endKeyHigh = (int) (endKey >>> 32);
        int endKeyLow = (int) (endKey << 32 >>> 32);
        long beginKey = key ^ 0x40308692c77el;
        char beginKeyHigh = (char) (beginKey >>> 48);
        int beginKeyMid = (int) (beginKey << 16 >>> 32);
        char beginKeyLow = (char) (beginKey << 48 >>> 48);
        // An IOException from writeNull is passed through wrapIoException and rethrown unchanged.
        try {
            if (calendar == null) {
                byteWriter.writeNull(nullKey);
                return;
            }
        } catch (IOException e) {
            throw wrapIoException(e);
        }
        byteWriter.beginObject(beginKeyHigh, beginKeyMid, beginKeyLow);
        // Pairs go out in a fixed order: year, month, day of month, hour of day, minute, second.
        // One name key and one value key are reused for all six pairs.
        byteWriter.writeName(nameKeyHigh, CalendarSerializer.decryptString(3245, 0x3ed6a654bd015632l ^ key), nameKeyMid, (short) nameKeyLow);
        // Calendar.get(1) is YEAR, 2 is MONTH (zero-based), 5 is DAY_OF_MONTH, 11 is HOUR_OF_DAY,
        // 12 is MINUTE and 13 is SECOND; milliseconds and the time zone are not written.
        byteWriter.writeValue(valueKeyHigh, (char) valueKeyMid, (char) valueKeyLow, calendar.get(1));
        byteWriter.writeName(nameKeyHigh, CalendarSerializer.decryptString(22026, 0x76caab1d90848c92l ^ key), nameKeyMid, (short) nameKeyLow);
        byteWriter.writeValue(valueKeyHigh, (char) valueKeyMid, (char) valueKeyLow, calendar.get(2));
        byteWriter.writeName(nameKeyHigh, CalendarSerializer.decryptString(36, 0x4597a38c3edd5ab4l ^ key), nameKeyMid, (short) nameKeyLow);
        byteWriter.writeValue(valueKeyHigh, (char) valueKeyMid, (char) valueKeyLow, calendar.get(5));
        byteWriter.writeName(nameKeyHigh, CalendarSerializer.decryptString(32513, 0x4ae1cac35b51259fl ^ key), nameKeyMid, (short) nameKeyLow);
        byteWriter.writeValue(valueKeyHigh, (char) valueKeyMid, (char) valueKeyLow, calendar.get(11));
        byteWriter.writeName(nameKeyHigh, CalendarSerializer.decryptString(31849, 0x64663b76beb926eal ^ key), nameKeyMid, (short) nameKeyLow);
        byteWriter.writeValue(valueKeyHigh, (char) valueKeyMid, (char) valueKeyLow, calendar.get(12));
        byteWriter.writeName(nameKeyHigh, CalendarSerializer.decryptString(18004, 0x577e64d7e36f1cc8l ^ key), nameKeyMid, (short) nameKeyLow);
        byteWriter.writeValue(valueKeyHigh, (char) valueKeyMid, (char) valueKeyLow, calendar.get(13));
        // Closes the object opened by beginObject, so the two calls must stay paired.
        byteWriter.endObject(endKeyHigh, endKeyLow);
    }

    public Calendar readCalendar(int keyHigh, ValueReader byteReader, int keyMid, int keyLow) throws IOException {
        // Rejoins the 32/16/16 split made in readObject; shifting each 16-bit part left by 48 and
        // then unsigned right clears any sign bits before the part moves into place.
        long key = ((long) keyHigh << 32 | (long) keyMid << 48 >>> 32 | (long) keyLow << 48 >>> 48) ^ keySeed;
        long nullKey = key ^ 0x70dbee6b7dbfl;
        long intKey = key ^ 0x13a62b7db958l;
        long endKey = key ^ 0x51a3f9ae584el;
        int endKeyByte = (int) (endKey >>> 56);
        long endKeyRest = endKey << 8 >>> 8;
        long nameKey = key ^ 0x1d85aec412ccl;
        int nameKeyHigh = (int) (nameKey >>> 48);
        int nameKeyMid = (int) (nameKey << 16 >>> 32);
        int nameKeyLow = (int) (nameKey << 48 >>> 48);
        long peekKey = key ^ 0x266dfea0df81l;
        long peekKeyRest = peekKey >>> 8;
        int peekKeyByte = (int) (peekKey << 56 >>> 56);
        long beginKey = key ^ 0x4c25c3e37fe4l;
        // Read once and tested by several branches below, together with the signs of keyHigh,
        // keyMid and keyLow; the null check runs only when this flag is zero.
        int flowFlag = FlowControl.flag();
        try {
            // peek inspects the next token without consuming it; a null token is then consumed by
            // nextNull so the stream stays aligned.
            if (flowFlag == 0 && byteReader.peek(peekKeyRest, (byte) peekKeyByte) == ValueToken.NULL) {
                byteReader.nextNull(nullKey);
                return null;
            }
        } catch (IOException e) {
            throw wrapIoException(e);
        }
        byteReader.beginObject(beginKey);
        // A field missing from the input stays 0. GregorianCalendar is lenient by default, so a
        // day of 0 rolls back to the last day of the previous month.
        int year = 0;
        int month = 0;
        int dayOfMonth = 0;
        int hourOfDay = 0;
        int minute = 0;
        int second = 0;
        // Reads name/value pairs until the end of the object is reached.
        while (true) {
            ValueReader target = null;
            short callKey = 0;
            int atEnd;
            // Each pass peeks first: any token other than END_OBJECT means another pair to read,
            // while END_OBJECT sends control to the closing path.
            if (byteReader.peek(peekKeyRest, (byte) peekKeyByte) != ValueToken.END_OBJECT) {
                target = byteReader;
                callKey = (short) nameKeyHigh;
                atEnd = 0;
            } else {
                atEnd = 1;
            }
            while (true) {
                done:
                {
                    if (atEnd == 0) {
                        String name = target.nextName(callKey, nameKeyMid, nameKeyLow);
                        // The value is read as an int before the name is checked, so a pair whose
                        // name matches no label is still consumed in full and its value is
                        // dropped.
                        int value = byteReader.nextInt(intKey);
                        matching:
                        {
                            int matched;
                            int checkFlag;
                            yearDone:
                            {
                                yearSkipped:
                                {
                                    matched = flowFlag;
                                    if (keyLow > 0) {
                                        if (matched != 0) {
                                            break done;
                                        }
                                        // Names are compared against labels from decryptString in
                                        // the order year, month, day, hour, minute, second. The
                                        // first match stores value in that local and leaves the
                                        // matching block; otherwise matched is recomputed against
                                        // the next label.
                                        matched = CalendarSerializer.decryptString(27387, 0x3de8ccdf42c41758l ^ key).equals(name) ? 1 : 0;
                                    }
                                    checkFlag = flowFlag;
                                    if (keyMid <= 0) {
                                        break yearDone;
                                    }
                                    if (checkFlag != 0) {
                                        break yearSkipped;
                                    }
                                    notYear:
                                    {
                                        if (matched == 0) {
                                            break notYear;
                                        }
                                        year = value;
                                        if (keyMid <= 0 || flowFlag == 0) {
                                            break matching;
                                        }
                                    }
                                    matched = CalendarSerializer.decryptString(13710, 0x116ad371e3e7c822l ^ key).equals(name) ? 1 : 0;
                                }
                                checkFlag = flowFlag;
                            }
                            monthDone:
                            {
                                monthSkipped:
                                {
                                    notMonth:
                                    {
                                        if (keyHigh < 0) {
                                            break monthDone;
                                        }
                                        if (checkFlag != 0) {
                                            break monthSkipped;
                                        }
                                        if (matched == 0) {
                                            break notMonth;
                                        }
                                        month = value;
                                        if (keyLow <= 0 || flowFlag == 0) {
                                            break matching;
                                        }
                                    }
                                    matched = CalendarSerializer.decryptString(9434, 0x525458a0cfddd974l ^ key).equals(name) ? 1 : 0;
                                }
                                checkFlag = flowFlag;
                            }
                            dayDone:
                            {
                                daySkipped:
                                {
                                    notDay:
                                    {
                                        if (keyLow <= 0) {
                                            break dayDone;
                                        }
                                        if (checkFlag != 0) {
                                            break daySkipped;
                                        }
                                        if (matched == 0) {
                                            break notDay;
                                        }
                                        dayOfMonth = value;
                                        if (keyMid < 0 || flowFlag == 0) {
                                            break matching;
                                        }
                                    }
                                    matched = CalendarSerializer.decryptString(21975, 0x1f36090c4aaca873l ^ key).equals(name) ? 1 : 0;
                                }
                                checkFlag = flowFlag;
                            }
                            hourDone:
                            {
                                hourSkipped:
                                {
                                    notHour:
                                    {
                                        if (keyHigh < 0) {
                                            break hourDone;
                                        }
                                        if (checkFlag != 0) {
                                            break hourSkipped;
                                        }
                                        if (matched == 0) {
                                            break notHour;
                                        }
                                        hourOfDay = value;
                                        if (keyLow <= 0 || flowFlag == 0) {
                                            break matching;
                                        }
                                    }
                                    matched = CalendarSerializer.decryptString(2801, 0x39d6c8a2c4a2f757l ^ key).equals(name) ? 1 : 0;
                                }
                                checkFlag = flowFlag;
                            }
                            minuteDone:
                            {
                                minuteSkipped:
                                {
                                    notMinute:
                                    {
                                        if (keyMid < 0) {
                                            break minuteDone;
                                        }
                                        if (checkFlag != 0) {
                                            break minuteSkipped;
                                        }
                                        if (matched == 0) {
                                            break notMinute;
                                        }
                                        minute = value;
                                        if (keyLow < 0 || flowFlag == 0) {
                                            break matching;
                                        }
                                    }
                                    matched = CalendarSerializer.decryptString(10843, 0x2f5f2ac1c921d7f9l ^ key).equals(name) ? 1 : 0;
                                }
                                checkFlag = flowFlag;
                            }
                            // Last label: a match copies value into second through matched, and
                            // with no match second keeps its earlier value.
                            if (checkFlag == 0) {
                                if (matched == 0) {
                                    break matching;
                                }
                                matched = value;
                            }
                            second = matched;
                        }
                        // When the flag is zero, break leaves the inner loop and the outer loop
                        // peeks for the next pair.
                        if (flowFlag != 0) {
                            atEnd = 1;
                            continue;
                        }
                        break;
                    }
                    // Closing path: endObject consumes END_OBJECT, after which the collected
                    // fields build the result.
                    target = byteReader;
                    callKey = (byte) endKeyByte;
                    if (keyHigh <= 0) {
                        atEnd = 0;
                        continue;
                    }
                    target.endObject((byte) callKey, endKeyRest);
                }
                // The six-argument constructor uses the default time zone and locale and sets
                // milliseconds to zero.
                return new GregorianCalendar(year, month, dayOfMonth, hourOfDay, minute, second);
            }
        }
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        // The unchecked cast to T lets a checked exception escape without a throws clause. The
        // RuntimeException return type exists only so callers can write throw rethrow(x); this
        // method never returns.
        throw (T) t;
    }

    /**
     * Returns the given exception unchanged.
     */
    private static IOException wrapIoException(IOException e) {
        // Callers throw the result, so the original exception and its stack trace reach the caller
        // unchanged.
        return e;
    }

    private static String decryptString(int id, long key) {
        String result;
        try {
            // The slot index is id XOR the low 15 bits of key XOR 10067, and it must fall in
            // 0..17, the size of both tables. The full key then also serves as the DES key for
            // that slot.
            id = id ^ (int) (key & 32767l) ^ 10067;
            if (decryptCache[id] == null) {
                Object[] cipherParts;
                try {
                    // Cipher objects are built once per thread and reused, looked up by the boxed
                    // thread id.
                    Long threadId = Thread.currentThread().getId();
                    cipherParts = (Object[]) threadCipherCache.get(threadId);
                    if (cipherParts == null) {
                        cipherParts = new Object[3];
                        cipherParts[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cipherParts[1] = SecretKeyFactory.getInstance("DES");
                        cipherParts[2] = new IvParameterSpec(new byte[8]);
                        threadCipherCache.put(threadId, cipherParts);
                    }
                } catch (Exception otherException) {
                    throw new RuntimeException("me/quanebex/matrix/internal/qy", otherException);
                }
                byte[] keyBytes = new byte[8];
                // Uses the same big-endian byte layout as the static block.
                keyBytes[0] = (byte) (key >>> 56);
                for (int j = 1; j < 8; ++j) {
                    keyBytes[j] = (byte) (key << j * 8 >>> 56);
                }
                DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) cipherParts[1]).generateSecret(desKeySpec);
                ((Cipher) cipherParts[0]).init(2, secretKey, (IvParameterSpec) cipherParts[2]);
                // ISO-8859-1 maps chars 0..255 to bytes one to one, so each char yields exactly
                // one ciphertext byte.
                byte[] encrypted = decryptedStrings[id].getBytes("ISO-8859-1");
                // Cached so that later calls for the same slot skip the cipher entirely.
                decryptCache[id] = CalendarSerializer.decodeModifiedUtf8(((Cipher) cipherParts[0]).doFinal(encrypted));
            }
            result = decryptCache[id];
        } catch (Throwable throwable) {
            // Any failure, including checked ones from the cipher classes, is rethrown unchanged.
            throw rethrow(throwable);
        }
        return result;
    }

    private static String decodeModifiedUtf8(byte[] bytes) {
        // Decodes one-, two- and three-byte sequences into chars. The output is never longer than
        // the input, so sizing chars to bytes.length is enough, and count tracks how many chars
        // are used.
        int count = 0;
        int length;
        char[] chars = new char[length = bytes.length];
        for (int i = 0; i < length; i++) {
            int value;
            // A byte below 0xC0 maps straight to a char, so a stray continuation byte in
            // 0x80..0xBF is kept as that char.
            if ((value = 0xff & bytes[i]) < 192) {
                chars[count++] = (char) value;
            } else if (value < 224) {
                // Two-byte form: 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9, and 0xC0 0x80 gives 0,
                // the modified UTF-8 form of the null char.
                char high = (char) ((char) (value & 0x1f) << 6);
                i++;
                char combined = (char) (high | (char) (bytes[i] & 0x3f));
                chars[count++] = combined;
            } else if (i < length - 2) {
                // Three-byte form: 0xE2 0x82 0xAC gives 0x2000 | 0x80 | 0x2C = 0x20AC. A lead byte
                // of 0xE0 or above with fewer than two bytes after it produces no char.
                char high = (char) ((char) (value & 0xf) << 12);
                i++;
                char middle = (char) (high | (char) (bytes[i] & 0x3f) << 6);
                i++;
                char combined = (char) (middle | (char) (bytes[i] & 0x3f));
                chars[count++] = combined;
            }
        }
        return new String(chars, 0, count);
    }
}
