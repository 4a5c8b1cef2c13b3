package events;

/**
 * Posted when a push command arrives: key is the command prefix (e.g. "new_recording::"), file
 * the name it carries.
 */
public class CommandEvent {
    private final String key;
    public final String file;

    public CommandEvent(String key, String file) {
        this.key = key;
        this.file = file;
    }

    public String getKey() {
        return key;
    }
}
