package welsara;

interface TypeSource {
}
