package welsara;

/**
 * Sends messages to players and the console.
 */
class MessageSender extends Component {
    static MessageSender instance;

    MessageSender(Platform plugin) {
        super(plugin);
        instance = this;
    }

    public void send(PlatformSender sender, CharSequence message) {
        CommandInfo.sendMessage(sender, message);
    }

    // To the sender of the command running on this thread
    public static void send(BaseCommand command, CharSequence message) {
        CommandResolver.sendConsole(command, message);
    }
}
