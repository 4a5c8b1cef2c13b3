package event;

/**
 * The account's roster as the engine reports it: one device per line.
 */
public class RosterEvent {
  private final String content;

  public RosterEvent(String content) {
    this.content = content;
  }

  public String getContent() {
    return content;
  }
}
