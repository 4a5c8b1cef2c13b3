/*
 * Tracks whether a call is waiting for the callee and turns roster changes into ReconnectEvent
 * posts. onLogoutDuringCall sets the wait flag and reason. The next onDeviceOnline for a device
 * present in the roster then posts a reconnect with that reason and clears the flag. Any other
 * online device instead triggers pings to its owner's remaining devices.
 */
package com.welvilia.call;

import com.welvilia.base.DeviceRoster;
import com.welvilia.base.RemoteCommand;
import com.welvilia.main.devices.Device;

import java.util.Map;

import analytics.Analytics;

import app.model.EventBus;
import app.model.ReconnectEvent;

import app.welvilia.util.AppLog;

public class CallRecoveryHandler {
  private boolean waitingForCallee = false;
  private String waitReason;

  private void pingOtherDevices(Device ignoreDevice) {
    for (Map.Entry<String, Device> e : DeviceRoster.getInstance().getDevices().entrySet()) {
      // Pings every roster device with the same owner except the one with the given jid, so the
      // ignored device itself is never pinged.
      if (!e.getKey().equals(ignoreDevice.jid) && e.getValue().ownerId.equals(ignoreDevice.ownerId)) {
        AppLog.info("ping " + e.getKey() + " while in call with " + ignoreDevice.jid);
        RemoteCommand.sendPingTo(e.getKey());
      }
    }
  }

  private boolean isDeviceInRoster(Device deviceToCheck) {
    for (Map.Entry<String, Device> e : DeviceRoster.getInstance().getDevices().entrySet()) {
      if (e.getKey().equals(deviceToCheck.jid))
        return true;
    }
    return false;
  }

  private void startWaiting(String reason) {
    Analytics.reportEventParam("CALL_WAIT", reason);
    waitingForCallee = true;
    waitReason = reason;
  }


  public void onDeviceRelogin(String prevJid, Device d) {
    // The old entry is looked up by the previous jid, so an unknown jid makes this a no-op.
    Device prevD = DeviceRoster.getInstance().getDevices().get(prevJid);
    if (prevD == null)
      return;
    // same owner, new jid
    if (prevD.ownerId.equals(d.ownerId) && !prevD.jid.equals(d.jid)) {
      EventBus.post(new ReconnectEvent(prevD, "CalleeReloginWithNewJid"));
    }
  }

  public void onLogoutDuringCall() {
    AppLog.info("logout during a call, wait to see callee in roster again");
    startWaiting("CallerRelogin");
  }

  public void onDeviceOnline(Device d) {
    // While waiting, a device that is not in the roster falls through to the ping branch and
    // leaves the wait flag set.
    if (waitingForCallee && isDeviceInRoster(d)) {
      EventBus.post(new ReconnectEvent(d, waitReason));
      waitingForCallee = false;
    } else {
      // otherwise ping the owner's other devices
      pingOtherDevices(d);
    }
  }
}
