package welsara;

/**
 * Formats chat messages for the chat listener.
 */
class MessageFormatter extends Component {
    MessageFormatter(Platform plugin) {
        super(plugin);
    }
}
