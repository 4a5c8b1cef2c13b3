package events;

/**
 * Posted each time MainService gets a start command.
 */
public class ServiceStartEvent {
}
