package event;

/**
 * The engine's sign-in state, e.g. "WRONG_PASSWORD" or "NEED_OAUTH".
 */
public class LoginStateEvent {
    public String state;

    public LoginStateEvent(String state) {
        this.state = state;
    }
}
