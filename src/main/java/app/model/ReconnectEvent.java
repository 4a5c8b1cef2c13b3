/*
 * Event pairing a device with a name, both public and mutable.
 */
package app.model;

import com.welvilia.main.devices.Device;

public class ReconnectEvent {
  public Device device;
  public String name;

  public ReconnectEvent(Device device, String name) {
    this.device = device;
    this.name = name;
  }

}
