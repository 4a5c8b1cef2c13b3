/*
 * Immutable pair of integer width and height, set once at construction.
 */
package app.snapshot;

public class Size {
  public final int width;
  public final int height;

  public Size(int width, int height) {
    this.width = width;
    this.height = height;
  }
}
