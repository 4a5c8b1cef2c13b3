package event;

public class QrLoginSuccessEvent {
}
