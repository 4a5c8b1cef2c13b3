package events;

/**
 * A recording file that was removed from a cloud folder: the folder's key and the file's name.
 */
public class CloudFileEvent {
    private final String folderPath;
    private final String fileName;

    public CloudFileEvent(String folderPath, String fileName) {
        this.folderPath = folderPath;
        this.fileName = fileName;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public String getFileName() {
        return fileName;
    }
}
