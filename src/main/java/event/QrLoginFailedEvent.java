package event;

public class QrLoginFailedEvent {
}
