/*
 * Event holding a public, mutable locked flag set at construction.
 */
package app.model;

public class MicStateEvent {

  public boolean locked;

  public MicStateEvent(boolean locked){this.locked = locked;}
}
