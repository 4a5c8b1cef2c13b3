package events;

/**
 * The engine received no video data on a call; code is the channel it reported.
 */
public class NoVideoDataEvent {
  public final int code;

  public NoVideoDataEvent(int code) {
    this.code = code;
  }
}
