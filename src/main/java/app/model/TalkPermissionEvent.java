/*
 * Event carrying a visible flag, read back through isVisible.
 */
package app.model;

public class TalkPermissionEvent {

  boolean visible;

  public TalkPermissionEvent(boolean visible){
    this.visible = visible;
  }

  public boolean isVisible(){
    return visible;
  }

}
