/*
 * Holds a width, a height and a lookup/mapper pair that turns a float embedding into an int index,
 * plus a static routine that undoes a two-key XOR on a string. Each instance getter first checks
 * Session.token() and the static guard flag, and returns a fixed fallback when the token is null
 * or guard is set.
 */
package me.quanebex.matrix;

public class Layout {
    public static boolean guard;
    private float width;
    private IndexMapper mapper;
    private Neuron lookup;
    private float height;

    /**
     * Characters are XORed by position counted from the end: the last takes key_first, the one
     * before it key_second, alternating down to index zero; returns null when guard is set.
     */
    public static String decodeString(String encoded) {
        boolean flag = guard;
        if (flag || flag) {
            return null;
        }
        int key = 0x2 << 0x3 ^ 0x3;
        char[] array0 = encoded.toCharArray();
        int length = array0.length;
        char[] array1 = new char[length];
        int key_second = 0x5 << 0x4 ^ 0x1;
        int key_first = (0x5 << 0x4) ^ ((0x2 ^ 0x5) << 0x1);
        // walks from the last character backwards, alternating the two keys
        int idx = length - 1;
        while (true) {
            if (idx < 0) {
                return new String(array1);
            }
            char first_char = array0[idx];
            char transformed_first = (char) (first_char ^ key_first);
            array1[idx] = transformed_first;
            if (flag) {
                return null;
            }
            idx--;
            if (idx < 0) {
                return new String(array1);
            }
            char second_char = array0[idx];
            char transformed_second = (char) (second_char ^ key_second);
            array1[idx] = transformed_second;
            if (flag) {
                return null;
            }
            idx--;
        }
    }

    public Layout(Neuron lookup, IndexMapper mapper, float width, float height) {
        this.lookup = lookup;
        this.width = width;
        this.height = height;
        this.mapper = mapper;
    }

    public float getHeight() {
        if (Session.token() == null || guard) {
            return 0.0f;
        }
        return this.height;
    }

    public int mapToIndex(float[] embed) {
        if (Session.token() == null || guard) {
            return 1592854836;
        }
        // The embedding goes through lookup.compute and then mapper.map; the cast fails with
        // ClassCastException if that result is not an Integer, and unboxing a null one throws
        // NullPointerException.
        return (Integer) this.mapper.map(this.lookup.compute(embed));
    }

    public float getWidth() {
        if (Session.token() == null || guard) {
            return 0.0f;
        }
        return this.width;
    }
}
