package welsara;

interface Tagged {
}
