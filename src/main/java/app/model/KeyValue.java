/*
 * Mutable pair of public String fields named key and value.
 */
package app.model;

public class KeyValue {
  public String key;
  public String value;

  public KeyValue(String key, String value) {
    this.key = key;
    this.value = value;
  }

}
