/*
 * Event holding a public, mutable ready flag set at construction.
 */
package app.model;

public class CallStateEvent {

  public boolean ready;

  public CallStateEvent(boolean ready){
    this.ready = ready;
  }
}
