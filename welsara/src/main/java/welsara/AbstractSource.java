package welsara;

class AbstractSource {
}
