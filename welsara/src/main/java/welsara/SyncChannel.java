package welsara;

/**
 * Kinds of message the servers sharing the database send each other.
 */
enum SyncChannel {
    BROADCAST,
    STATS_REQUEST
}
