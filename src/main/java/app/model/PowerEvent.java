/*
 * Event holding a public, mutable enabled flag set by the constructor.
 */
package app.model;

public class PowerEvent {
  public PowerEvent(boolean b) {
    this.enabled = b;
  }

  public boolean enabled;
}
