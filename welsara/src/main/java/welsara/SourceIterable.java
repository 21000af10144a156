package welsara;

import java.util.Iterator;

final class SourceIterable implements Iterable {
    private final Source source;

    SourceIterable(Source source) {
        this.source = source;
    }

    @Override
    public Iterator iterator() {
        return this.source.iterator();
    }
}
