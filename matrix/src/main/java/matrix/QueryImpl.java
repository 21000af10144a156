package matrix;

import java.util.LinkedList;

/**
 * The query a builder makes: its filters and its sort keys, either null when none was added.
 */
public class QueryImpl implements Query {
    private final LinkedList<Filter> filters;
    private final LinkedList<SortKey> sortKeys;

    public QueryImpl(LinkedList<Filter> filters, LinkedList<SortKey> sortKeys) {
        this.filters = filters;
        this.sortKeys = sortKeys;
    }
}
