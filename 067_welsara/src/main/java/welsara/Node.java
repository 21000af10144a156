package welsara;

interface Node {
}
