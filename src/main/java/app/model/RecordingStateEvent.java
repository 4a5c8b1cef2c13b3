/*
 * Event holding a public, mutable allowed flag set at construction.
 */
package app.model;

public class RecordingStateEvent {

  public boolean allowed;

  public RecordingStateEvent(boolean allowed){
    this.allowed = allowed;
  }

}
