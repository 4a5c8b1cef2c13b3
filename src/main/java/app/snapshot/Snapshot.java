/*
 * Immutable snapshot of a timestamp, options, size and audio/video toggles, exposing size and
 * toggles through SnapshotInfo.
 */
package app.snapshot;

public class Snapshot implements SnapshotInfo{
  public final Size size;
  public final long timestamp;
  public final SnapshotOptions options;
  public final Toggles toggles;

  public Snapshot(
      long timestamp, SnapshotOptions options, Size size,
      Toggles toggles, int count, int index) {
    this.timestamp = timestamp;
    this.options = options;
    this.size = size;
    this.toggles = toggles;
  }

  @Override
  public Size getSize() { return size; }
  @Override
  public Toggles getToggles() { return toggles; }
  public SnapshotOptions getOptions() { return options; }
  public long getTimestamp() { return timestamp; }

  /**
   * The comparison is strict, so a snapshot with an equal timestamp is not older.
   */
  public boolean isOlderThan(long timestamp) { return this.timestamp < timestamp; }
}
