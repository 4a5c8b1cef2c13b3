package events;

/**
 * The engine's watchdog timed out on a call channel.
 */
public class CallTimeoutEvent {
}
