package welsara;

/**
 * Formats chat messages for the chat listener.
 */
class MessageFormatter extends Component {
    MessageFormatter(Plugin2 plugin) {
        super(plugin);
    }
}
