package welsara;

interface MapMarker {
}
