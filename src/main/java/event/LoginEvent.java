package event;

public class LoginEvent {
}
