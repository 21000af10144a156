package welsara;

/**
 * Marker argument of the constructors that fill in default values.
 */
final class ConstructorMarker {

    private ConstructorMarker() {
    }
}
