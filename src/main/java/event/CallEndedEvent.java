package event;

public class CallEndedEvent {
}
