package app.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ActionEventTest {
  @Test
  public void categoryOfMapsCodesAndFallsThroughToFour() {
    assertEquals(0, ActionEvent.categoryOf(3));
    assertEquals(2, ActionEvent.categoryOf(4));
    assertEquals(1, ActionEvent.categoryOf(16));
    assertEquals(3, ActionEvent.categoryOf(20));
    assertEquals(4, ActionEvent.categoryOf(18));
    assertEquals(4, ActionEvent.categoryOf(-1));
    assertEquals(4, ActionEvent.categoryOf(21));
  }
}
