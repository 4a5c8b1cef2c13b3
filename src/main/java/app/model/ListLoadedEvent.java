package app.model;

/**
 * offset is package-private; code outside the package reads it through getOffset.
 */
public class ListLoadedEvent {

  int offset;

  public ListLoadedEvent(int size, int offset){
    this.offset = offset;
  }

  public int getOffset(){
    return offset;
  }

}
