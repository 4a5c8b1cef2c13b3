/*
 * Event carrying an integer type and an integer offset, both read through getters.
 */
package app.model;

public class ListLoadedEvent {

  int type;
  int offset;

  public ListLoadedEvent(int type, int offset){
    this.type = type;
    this.offset = offset;
  }

  public int getType(){
    return type;
  }

  public int getOffset(){
    return offset;
  }

}
