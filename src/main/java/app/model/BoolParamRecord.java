/*
 * Class with no fields; its constructor takes a boolean and stores nothing.
 */
package app.model;

public class BoolParamRecord {
  public BoolParamRecord(boolean bool) {
  }
}
