/*
 * Holder for a text string, read back through getText.
 */
package app.model;

public class TextHolder {

  String text;

  public TextHolder(String text){
    this.text = text;
  }

  public String getText(){
    return text;
  }

}
