package events;

/**
 * Posted when the sign-in asked for by a QR login succeeded.
 */
public class LoginSucceededEvent {
}
