package welsara;

/**
 * Ends a command; its message is sent to whoever ran it.
 */
class CommandException extends RuntimeException {
    private final Object reply;

    CommandException(Object reply) {
        super(String.valueOf(reply), null, false, false);
        this.reply = reply;
    }

    public Object getReply() {
        return this.reply;
    }
}
