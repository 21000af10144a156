package welsara;

/**
 * Companion of {@link GeoIpLookup}.
 */
final class NoopHolder {

    NoopHolder(ConstructorMarker marker) {
    }
}
