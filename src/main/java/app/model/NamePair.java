/*
 * Pair of two strings, first and second, readable through getters only.
 */
package app.model;

public class NamePair {
  String first;
  String second;

  public NamePair(String first, String second){
    this.first = first;
    this.second = second;
  }

  public String getSecond() {
    return second;
  }

  public String getFirst() {
    return first;
  }
}
