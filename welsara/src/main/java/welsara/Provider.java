package welsara;

interface Provider {
    Object get();
}
