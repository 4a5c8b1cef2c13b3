package com.welvilia.call.view;

/**
 * The call controls a ToggleEvent reports.
 */
public enum CallToggleAction {
  FLASH,
  NIGHT_VISION,
  LONG_EXPOSURE,
  VIDEO,
  AUDIO,
  HANGUP
}
