/*
 * Class with no fields; its constructor takes a string and stores nothing.
 */
package app.model;

public class TitleRecord {
  public TitleRecord(String text) {
  }
}
