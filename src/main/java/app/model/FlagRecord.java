package app.model;

public class FlagRecord {
  public FlagRecord(boolean b) {
  }
}
