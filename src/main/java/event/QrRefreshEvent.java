package event;

/**
 * Asks the QR screen to drop its code and start the QR login again.
 */
public class QrRefreshEvent {
}
