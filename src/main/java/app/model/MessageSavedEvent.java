/*
 * Class with no fields; its constructor accepts a timestamp and keeps nothing.
 */
package app.model;

public class MessageSavedEvent {
  public MessageSavedEvent(long timestamp) {
  }
}
