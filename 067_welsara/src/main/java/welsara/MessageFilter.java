package welsara;

/**
 * Filters chat messages for the chat listener.
 */
class MessageFilter extends Component {
    MessageFilter(Plugin2 plugin) {
        super(plugin);
    }
}
