package welsara;

/**
 * Array helpers shared by {@link ArrayUtilsKt}.
 */
class ArrayUtilsBase {

    // Throws when the end index of a copied range lies past the array
    public static final void checkRange(int toIndex, int size) {
        if (toIndex > size) {
            throw new IndexOutOfBoundsException("toIndex (" + toIndex + ") is greater than size (" + size + ").");
        }
    }

    public static final Object last(Object[] array) {
        if (array.length == 0) {
            throw new java.util.NoSuchElementException();
        }
        return array[array.length - 1];
    }

    // Joins the array; bits of the mask select the defaults of separator, prefix, postfix, limit, truncated and transform
    public static final String join(Object[] array, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, Object transform, int mask, Object marker) {
        return CollectionUtils.joinToString(java.util.Arrays.asList(array), separator, prefix, postfix, limit, truncated, transform, mask, marker);
    }
}
