package events;

/**
 * Posted when a Google sign-in attempt ends.
 */
public class LoginResultEvent {
    public final boolean success;

    public LoginResultEvent(boolean success) {
        this.success = success;
    }
}
