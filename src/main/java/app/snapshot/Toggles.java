/*
 * Immutable pair of flags saying whether audio and video are enabled.
 */
package app.snapshot;

public class Toggles {
  public final boolean audioEnabled;
  public final boolean videoEnabled;

  public Toggles(boolean audioEnabled, boolean videoEnabled) {
    this.audioEnabled = audioEnabled;
    this.videoEnabled = videoEnabled;
  }
}
