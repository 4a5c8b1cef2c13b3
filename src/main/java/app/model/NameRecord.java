/*
 * Record holding a single public, mutable name string.
 */
package app.model;

public class NameRecord {
  public String name;

  public NameRecord(String name) {
    this.name = name;
  }
}
