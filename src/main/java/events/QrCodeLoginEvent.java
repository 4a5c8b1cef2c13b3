package events;

/**
 * Posted when a QR login client sends its credential; the sign-in runs with it.
 */
public class QrCodeLoginEvent {
    public final String credential;

    public QrCodeLoginEvent(String credential) {
        this.credential = credential;
    }
}
