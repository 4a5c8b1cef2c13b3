/*
 * Holder for a boolean active flag, exposed read-only through isActive.
 */
package app.model;

public class ActiveState {

  boolean active;

  public ActiveState(boolean active){this.active = active;}

  public boolean isActive() {
    return active;
  }
}
