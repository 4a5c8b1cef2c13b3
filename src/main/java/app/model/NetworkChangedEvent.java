package app.model;

public class NetworkChangedEvent {
  public NetworkChangedEvent(boolean connected) {
  }
}
