package welsara;

/**
 * Work the scheduler keeps until it can be done.
 */
interface Task extends Runnable {
    boolean isDone();
}
