/*
 * Event carrying an integer code and a mutable label, which starts as an empty string.
 */
package app.model;

public class ActionEvent {
  public ActionEvent(int code) {
    this.code = code;
  }

  /**
   * Maps codes 0 to 20 to categories 0 to 3; code 18 and any other value fall through to 4.
   */
  public static int categoryOf(int code) {
    switch (code) {
      case 0: return 0;
      case 1: return 0;
      case 2: return 0;
      case 3: return 0;
      case 4: return 2;
      case 5: return 0;
      case 6: return 0;

      case 7: return 2;
      case 8: return 2;
      case 9: return 2;
      case 10: return 2;
      case 11: return 2;
      case 12: return 2;
      case 13: return 2;
      case 14: return 0;
      case 15: return 0;
      case 16: return 1;
      case 17: return 1;
      case 19: return 3;
      case 20: return 3;
    }

    return 4;
  }

  public final int code;
  public String label = "";
}
