/*
 * Immutable set of string fields plus a mode and an integer version.
 */
package app.snapshot;

import app.common.Mode;

public class Metadata {
  public final String name;
  public final String source;
  public final Mode mode;
  public final int version;

  public final String path;
  public final String label;
  public final String note;
  public final String tag;
  public final String extra;


  /**
   * The arguments run name, source, path, label, mode, note, tag, extra, version, which is not
   * field order, so callers must match this sequence.
   */
  public Metadata(
      String name, String source, String path,
      String label, Mode mode, String note,
      String tag, String extra, int version) {

    this.name = name;
    this.label = label;
    this.note = note;
    this.source = source;
    this.path = path;
    this.mode = mode;
    this.tag = tag;
    this.extra = extra;
    this.version = version;
  }
}
