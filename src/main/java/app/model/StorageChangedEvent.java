/*
 * Event carrying an integer level, read back through getLevel.
 */
package app.model;

public class StorageChangedEvent {

  int level;

  public StorageChangedEvent(int level){
    this.level = level;
  }

  public int getLevel(){
    return level;
  }

}
