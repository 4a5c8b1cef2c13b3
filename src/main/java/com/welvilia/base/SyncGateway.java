/*
 * Sends sync messages through GcmMessenger, but only on devices where DeviceCapabilities reports
 * Play Services; otherwise nothing is sent.
 */
package com.welvilia.base;

public class SyncGateway {

  public static void triggerSync() {
    if (DeviceCapabilities.hasPlayServices()) {
      GcmMessenger.sendEmptyMessage();
    }
  }

  /**
   * Returns the messenger's send result, or false when Play Services are unavailable.
   */
  public static boolean trySync(String prefix, String message, boolean canResend) {
    if (DeviceCapabilities.hasPlayServices()) {
      return GcmMessenger.sendMessageToTopic(prefix, message, canResend);
    }
    return false;
  }

}
