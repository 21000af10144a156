package welsara;

class HelperBase {
}
