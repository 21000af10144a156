package welsara;

interface MappedMarker {
}
