package welsara;

enum Mode {
    DEFAULT
}
