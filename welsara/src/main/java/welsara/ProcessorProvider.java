package welsara;

/**
 * The chat processor in use. The checks of muted players are not part of these files;
 * this one logs the messages at the highest debug level.
 */
class ProcessorProvider extends Component {
    private final ChatProcessor processor;

    ProcessorProvider(Platform plugin) {
        super(plugin);
        this.processor = (event, message, sender) -> ((ConfigService) plugin.getService(ConfigService.class)).log((byte) 10, sender.getName() + ": " + message);
    }

    public ChatProcessor getProcessor() {
        return this.processor;
    }
}
