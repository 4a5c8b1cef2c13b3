package app.common;

/**
 * Mode of a snapshot's metadata (app.snapshot.Metadata); no values are named in the app.
 */
public enum Mode {
}
