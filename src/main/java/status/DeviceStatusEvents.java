package status;

/**
 * Events about the presence of the account's other devices.
 */
public class DeviceStatusEvents {

    /**
     * A device's presence changed; status "unavailable" means it left the relay.
     */
    public static class DeviceUnavailableEvent {
        public final String status;
        public final String jid;

        public DeviceUnavailableEvent(String status, String jid) {
            this.status = status;
            this.jid = jid;
        }
    }
}
