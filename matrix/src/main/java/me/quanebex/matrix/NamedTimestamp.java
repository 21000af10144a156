/*
 * Holds a mutable name and timestamp whose equality and hash both cover the two fields, so
 * setTimestamp or resetTimestamp (which zeroes it) changes the hash of a live instance. toString
 * joins the name, the decoded literal and the timestamp.
 */
package me.quanebex.matrix;

import java.util.Objects;

public class NamedTimestamp {

    private String name;
    private long timestamp;

    public String getName() { return name; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NamedTimestamp that = (NamedTimestamp) o;
        return timestamp == that.timestamp && Objects.equals(name, that.name);
    }

    // Characters are XORed alternately with 4 and 123, starting from the last one
    public static String decode(String input) {
        int length = input.length();
        char[] chars = new char[length];
        int oddKey = 123;
        int evenKey = 4;
        // Keys follow distance from the end, not index parity: for length 3, indexes 2 and 0 use 4
        // and index 1 uses 123; the break stops an odd-length string after its first character.
        int index = length - 1;
        while (index >= 0) {
            chars[index] = (char) (input.charAt(index) ^ evenKey);
            index--;
            if (index < 0) break;
            chars[index] = (char) (input.charAt(index) ^ oddKey);
            index--;
        }
        return new String(chars);
    }

    @Override
    public String toString() {
        return name + decode("") + timestamp;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, timestamp);
    }

    public NamedTimestamp(String name, long ts) {
        this.name = name;
        this.timestamp = ts;
    }

    public void resetTimestamp() { this.timestamp = 0; }
    public void setTimestamp(long ts) { this.timestamp = ts;}
    public long getTimestamp() { return timestamp; }
}
