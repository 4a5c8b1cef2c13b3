package events;

/**
 * The called device accepted the call; the engine reports it through the app's callback.
 */
public class CallAcceptedEvent {
}
