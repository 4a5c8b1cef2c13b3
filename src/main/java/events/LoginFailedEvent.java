package events;

/**
 * Posted when the sign-in asked for by a QR login failed.
 */
public class LoginFailedEvent {
}
