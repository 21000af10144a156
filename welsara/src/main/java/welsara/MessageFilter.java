package welsara;

/**
 * Filters chat messages for the chat listener.
 */
class MessageFilter extends Component {
    MessageFilter(Platform plugin) {
        super(plugin);
    }
}
