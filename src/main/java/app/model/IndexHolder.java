/*
 * Holder for a single public, mutable integer index.
 */
package app.model;

public class IndexHolder {

  public int index;

  public IndexHolder(int index){
    this.index = index;
  }

}
