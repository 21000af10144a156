package welsara;

import java.util.Arrays;
import java.util.List;

final class ListFactory {

    private ListFactory() {
    }

    // A list view backed by the array
    public static List fromArray(Object[] array) {
        return Arrays.asList(array);
    }
}
