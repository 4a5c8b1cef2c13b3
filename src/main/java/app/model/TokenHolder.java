/*
 * Holder for a single public, mutable token string.
 */
package app.model;

public class TokenHolder {

  public String token;

  public TokenHolder(String token){
    this.token = token;
  }

}
