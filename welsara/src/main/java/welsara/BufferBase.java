package welsara;

class BufferBase {
    protected final FixedBuffer buffer;

    BufferBase(FixedBuffer buffer) {
        this.buffer = buffer;
    }
}
