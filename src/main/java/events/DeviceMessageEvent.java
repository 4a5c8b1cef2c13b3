package events;

/**
 * A text message another device sent to this one through the engine.
 */
public class DeviceMessageEvent {
  public final String sender;
  public final String body;

  public DeviceMessageEvent(String sender, String body) {
    this.sender = sender;
    this.body = body;
  }
}
