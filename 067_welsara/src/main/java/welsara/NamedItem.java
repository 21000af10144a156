package welsara;

interface NamedItem {
}
