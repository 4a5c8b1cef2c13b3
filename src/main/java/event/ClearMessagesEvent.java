package event;

public class ClearMessagesEvent {
}
