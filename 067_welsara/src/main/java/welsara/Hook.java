package welsara;

interface Hook {
}
