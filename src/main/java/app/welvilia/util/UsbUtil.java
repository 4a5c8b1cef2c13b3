package app.welvilia.util;

/**
 * USB helpers: a line of the USB log, posted on the event bus for a screen that shows it.
 */
public class UsbUtil {

    public static class LogMessage {
        public String message;
    }
}
