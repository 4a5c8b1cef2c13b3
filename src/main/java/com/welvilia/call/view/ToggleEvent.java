package com.welvilia.call.view;

/**
 * A call control was switched: which one, and its new state.
 */
public class ToggleEvent {
  public final CallToggleAction type;
  public final boolean enabled;

  public ToggleEvent(CallToggleAction type, boolean enabled) {
    this.type = type;
    this.enabled = enabled;
  }
}
