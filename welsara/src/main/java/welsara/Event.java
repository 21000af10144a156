package welsara;

/**
 * Something that happened, for whoever listens.
 */
abstract class Event {
}
