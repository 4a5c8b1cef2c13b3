/*
 * Maps a stored resolution option index to a label from a fixed table and reads the
 * minimum-bandwidth setting. Both values are held in the persist preferences file, with separate
 * resolution keys for the caller and non-caller sides; defaults depend on
 * DeviceCapabilities.isOverrideDisabled().
 */
package com.welvilia.base;

import app.welvilia.R;

import app.welvilia.util.AppLog;

public class ResolutionOptions {
  /**
   * Index 0 is the localized "automatic" label and the rest are fixed sizes. The array is built at
   * class load, so the app instance must already be available.
   */
  private static final String[] resolutionLabels = {
      WelviLiaApp.getStringOrNull(R.string.automatic),

      "1920x1080",
      "1280x720",
      "960x540",
      "720x480",
      "640x480",
      "640x360",
      "512x320",
      "352x288",
      "320x240",
      "320x180",
      "240x180",
      "176x144"
  };

  public static String getBandwidthLabel() {
    return getMinBandwidth() + " Kbps";
  }

  public static int getMinBandwidth() {
    // Defaults to 500 when override is disabled, otherwise 0. A value of 0 makes hasNoMinBandwidth
    // true.
    return AppPreferences.getPrefs().getInt("PREF_MIN_BANDWIDTH_VALUE",
        DeviceCapabilities.isOverrideDisabled() ? 500 : 0);
  }

  public static int getResolutionOption(boolean forCaller) {
    // When override is disabled, the default is index 6, which is "640x360" in resolutionLabels.
    final int defaultOption = DeviceCapabilities.isOverrideDisabled() ? 6 : 0;
    return AppPreferences.getPrefs().getInt(forCaller ? "PREF_RESOLUTION_OPTION_CALLER" : "PREF_RESOLUTION_OPTION", defaultOption);
  }

  public static String getResolutionLabel(int option) {
    // Out-of-range options fall back to index 0; e.g. 13 or -1 yields the automatic label.
    if (option < 0 || option >= resolutionLabels.length) {
      option = 0;
    }
    return resolutionLabels[option];
  }

  public static String getResolutionLabelFor(boolean forCaller) {
    return getResolutionLabel(getResolutionOption(forCaller));
  }

  public static boolean isDefaultResolution(boolean forCaller) {
    return getResolutionOption(forCaller) == 0;
  }

  public static boolean hasNoMinBandwidth() {
    return getMinBandwidth() == 0;
  }

  /**
   * Stores the index without a range check; labels are clamped only when read.
   */
  public static void setResolutionOption(int option, boolean forCaller) {
    AppLog.info("Change resolution option to %d", option);
    AppPreferences.saveIntToPrefs(forCaller ? "PREF_RESOLUTION_OPTION_CALLER" : "PREF_RESOLUTION_OPTION", option);
  }
}
