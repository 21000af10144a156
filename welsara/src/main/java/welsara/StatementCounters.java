package welsara;

import java.util.concurrent.atomic.AtomicLong;

final class StatementCounters {
    private final AtomicLong lastCount = new AtomicLong();
    private final AtomicLong nonBatchedCount = new AtomicLong();
    private final AtomicLong totalCount = new AtomicLong();

    public AtomicLong getLastCount() {
        return this.lastCount;
    }

    public AtomicLong getNonBatchedCount() {
        return this.nonBatchedCount;
    }

    public AtomicLong getTotalCount() {
        return this.totalCount;
    }
}
