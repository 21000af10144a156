package welsara;

/**
 * Work handed to the database thread.
 */
interface Action {
    void run();
}
