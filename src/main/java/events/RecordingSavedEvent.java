package events;

/**
 * Posted after a new recording was stored; path is the folder key when the recording opened a new
 * folder, else null.
 */
public class RecordingSavedEvent {
    private final long recordingId;
    private final String path;
    private final int type;

    public RecordingSavedEvent(long recordingId, String path, int type) {
        this.recordingId = recordingId;
        this.path = path;
        this.type = type;
    }

    public long getRecordingId() {
        return recordingId;
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }

    /** 0: saved. The event is only posted once the recording's row was inserted. */
    public int getResult() {
        return 0;
    }
}
