/*
 * Read-only view of a snapshot's size and audio/video toggles.
 */
package app.snapshot;

public interface SnapshotInfo {
  Size getSize();
  Toggles getToggles();
}
