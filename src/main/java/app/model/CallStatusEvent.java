/*
 * Event carrying an integer count, read back through getCount.
 */
package app.model;

public class CallStatusEvent {

  int count;

  public CallStatusEvent(int count) {
    this.count = count;
  }

  public int getCount(){
    return count;
  }

}
