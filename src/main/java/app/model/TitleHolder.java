/*
 * Holder that keeps only the title; the summary argument is not stored.
 */
package app.model;

public class TitleHolder {

  String title;

  public TitleHolder(String title, String summary){
    this.title = title;
  }

  public String getTitle() {
    return title;
  }
}
