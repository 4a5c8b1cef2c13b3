/*
 * Class with no fields; its constructor takes an integer and stores nothing.
 */
package app.model;

public class ScaleRecord {
  public ScaleRecord(int i) {
  }
}
