/*
 * Options built through two constructors, neither of which stores any field.
 */
package app.snapshot;

public class SnapshotOptions {
  public SnapshotOptions(String name, String label, String imei, String tag, boolean playSound) {
    // Fills uri and location with null and sets width and height to 0.
    this(name, label, imei, tag, null, null, playSound, 0, 0);
  }

  public SnapshotOptions(String name, String label, String imei, String tag, String uri, String location, boolean playSound, int width, int height) {
  }
}
